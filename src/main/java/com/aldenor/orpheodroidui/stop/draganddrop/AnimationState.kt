package com.aldenor.orpheodroidui.stop.draganddrop

import java.util.concurrent.atomic.AtomicBoolean

/** Whether an answer is being animated back (or the board is frozen). */
class AnimationState {
    val isAnimated = AtomicBoolean(false)
}

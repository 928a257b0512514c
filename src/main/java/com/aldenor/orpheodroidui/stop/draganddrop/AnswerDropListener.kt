package com.aldenor.orpheodroidui.stop.draganddrop

import android.view.DragEvent
import android.view.View

/**
 * Makes the view (the target at [index], -1 for none) a drop target for dragged answers, whose
 * drag's local state is the answer index. A target takes part in a drag while it is free; the
 * drop's result tells whether the answer was right.
 */
class AnswerDropListener(view: View, val index: Int, private val consumer: AnswerConsumer) : View.OnDragListener {

    init {
        view.setOnDragListener(this)
    }

    override fun onDrag(view: View, event: DragEvent): Boolean = when (event.action) {
        DragEvent.ACTION_DRAG_STARTED -> consumer.isFree()
        DragEvent.ACTION_DROP -> {
            val answerIndex = event.localState as Int
            consumer.isRightAnswer(answerIndex).also { consumer.consumeAnswer(answerIndex) }
        }
        else -> true
    }
}

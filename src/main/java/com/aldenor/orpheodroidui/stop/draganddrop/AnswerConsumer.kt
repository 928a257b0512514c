package com.aldenor.orpheodroidui.stop.draganddrop

/** A drop target for answers. */
interface AnswerConsumer {
    /** Takes the dropped answer. */
    fun consumeAnswer(index: Int)

    fun isRightAnswer(answerIndex: Int): Boolean

    /** Whether the target accepts an answer now. */
    fun isFree(): Boolean

    /** The dragged answer was dropped on no target. */
    fun dragEndedWithoutDrop(index: Int) {}
}

package com.aldenor.orpheodroidui.stop.draganddrop

import android.view.DragEvent
import android.view.View

/**
 * Makes the view a drop target for dragged answers, whose drag's local state is the answer index.
 * A target takes part in a drag while it is free; the drop's result tells whether the answer was
 * right. A drag that ends with no drop on any target is handed to [AnswerConsumer.dragEndedWithoutDrop].
 */
class AnswerDropListener(view: View, private val consumer: AnswerConsumer) : View.OnDragListener {

    companion object {
        /** Whether the current drag was dropped on a target, so that its end hands nothing back. */
        private var dropped = false
    }

    init {
        view.setOnDragListener(this)
    }

    override fun onDrag(view: View, event: DragEvent): Boolean = when (event.action) {
        DragEvent.ACTION_DRAG_STARTED -> consumer.isFree().also { dropped = false }
        DragEvent.ACTION_DROP -> {
            dropped = true
            val answerIndex = event.localState as Int
            consumer.isRightAnswer(answerIndex).also { consumer.consumeAnswer(answerIndex) }
        }
        DragEvent.ACTION_DRAG_ENDED -> true.also { if (!dropped) consumer.dragEndedWithoutDrop(event.localState as Int) }
        else -> true
    }
}

package com.aldenor.orpheodroidui.stop.draganddrop.adapter

import com.aldenor.orpheodroidui.stop.draganddrop.model.OptionRaw
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageOption

/** The board's saved state. */
object GameHelper {

    /** The indexes of the answers taken out of the answers list. */
    fun getDetachedAnswers(answers: List<ImageAnswer>): ArrayList<Int> =
        answers.filter { it.isDetached }.mapTo(ArrayList()) { it.index }

    /** Each option's answer and result, in order. */
    fun getOptionsState(options: List<ImageOption>): ArrayList<OptionRaw> =
        options.mapTo(ArrayList()) { OptionRaw(it.answer?.index ?: -1, it.result == true) }
}

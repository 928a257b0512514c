package com.aldenor.orpheodroidui.stop.draganddrop.adapter

import android.widget.ImageView
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageOption

/** Judges the answers dropped on the options. */
interface AnswerGameListener {
    /** An answer was dropped on the option, shown in the image view. */
    fun processAnswer(option: ImageOption, imageView: ImageView)

    fun checkAnswer(option: ImageOption, answer: ImageAnswer): Boolean
}

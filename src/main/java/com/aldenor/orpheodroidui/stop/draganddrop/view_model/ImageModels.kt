package com.aldenor.orpheodroidui.stop.draganddrop.view_model

import android.graphics.Bitmap

/**
 * An option, numbered [index]: the answer placed on it and the result of that answer (null while
 * none is judged).
 */
class ImageOption(val index: Int, val image: Bitmap?) {
    var answer: ImageAnswer? = null
    var result: Boolean? = null
}

/** An answer at [index] in the answers list, right on the option numbered [optionIndex]. */
class ImageAnswer(val index: Int, val optionIndex: Int, val image: Bitmap?) {
    /** Taken out of the answers list (dragged or placed). */
    var isDetached = false
}

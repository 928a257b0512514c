package com.aldenor.orpheodroidui.stop.draganddrop.view.answer

import android.content.Context
import android.graphics.Bitmap
import com.aldenor.orpheodroidui.stop.draganddrop.Optional

/** The matching answer screen, driven by [MatchingAnswerPresenter]. */
interface MatchingAnswerView {
    fun context(): Context?

    /** The stop property key for this outcome. */
    fun getPropKey(suffix: String): String

    fun renderImage(bitmapOptional: Optional<Bitmap>)
}

/*
 * A TextView whose size can be set from a FontSize style.
 */
package com.aldenor.orpheodroidui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class OrpheoTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    fun setTextSize(fontSize: FontSize) {
        // The textSize setter takes sp.
        textSize = fontSize.size
    }
}

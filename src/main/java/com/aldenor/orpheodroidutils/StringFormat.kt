package com.aldenor.orpheodroidutils

import android.content.Context

object StringFormat {

    /** The HTML in a page whose body has this font size and padding, in pixels. */
    @JvmStatic
    fun embbedHTMLString(html: String?, fontSize: Int, padding: Int, context: Context?): String =
        "<html><head><meta charset=\"utf-8\"></head><body style=\"font-size:${fontSize}px;padding:${padding}px\">$html</body></html>"
}

package com.aldenor.orpheodroidui

/** Text styles, with their size in sp. */
enum class FontSize(val size: Float) {
    body1(16f),
    H5(24f),
    H6(20f),
    subtitle1(16f);

    /** The style's description: its name and size. */
    override fun toString() = "$name ${size}sp"
}

package com.aldenor.orpheodroidui.stop.list;

/**
 * Where a list item shows its thumbnail: beside the text, or above it at full width (the item's
 * own height, or the fixed list height).
 */
public enum ListThumbnailFormat {
    LeftAlign,
    FullWidthAutoHeight,
    FullWidthFixedHeight
}

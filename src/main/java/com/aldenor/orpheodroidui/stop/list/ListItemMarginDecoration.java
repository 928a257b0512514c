/*
 * Puts a fixed gap of margin pixels below every list item.
 */
package com.aldenor.orpheodroidui.stop.list;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidui.stop.list.base.MarginItemDecoration;

/**
 * The margin below each item.
 */
public class ListItemMarginDecoration extends MarginItemDecoration {

    public ListItemMarginDecoration(int margin) {
        super(margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so each item, the last included, has the gap below it.
        outRect.bottom = margin;
    }
}

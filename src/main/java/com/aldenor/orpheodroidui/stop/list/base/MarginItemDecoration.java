package com.aldenor.orpheodroidui.stop.list.base;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between the items of a list of stops.
 */
public abstract class MarginItemDecoration extends RecyclerView.ItemDecoration {

    protected final int margin;

    protected MarginItemDecoration(int margin) {
        this.margin = margin;
    }
}

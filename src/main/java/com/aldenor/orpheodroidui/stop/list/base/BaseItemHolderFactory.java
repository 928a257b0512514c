package com.aldenor.orpheodroidui.stop.list.base;

import android.view.ViewGroup;

import com.aldenor.orpheodroidui.stop.list.viewholder.BaseItemViewHolder;

/** Makes the view holder of a list item for its view type. */
public interface BaseItemHolderFactory {
    BaseItemViewHolder makeItem(ViewGroup parent, int viewType);
}

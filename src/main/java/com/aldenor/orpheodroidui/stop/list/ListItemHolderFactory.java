/*
 * Inflates a list item's layout by its view type and wraps it in a BaseItemViewHolder.
 */
package com.aldenor.orpheodroidui.stop.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.list.base.BaseItemHolderFactory;
import com.aldenor.orpheodroidui.stop.list.viewholder.BaseItemViewHolder;

/**
 * List items: the thumbnail beside the text (VIEW_TYPE_LEFT_ALIGN) or above it.
 */
public class ListItemHolderFactory implements BaseItemHolderFactory {

    @Override
    public BaseItemViewHolder makeItem(ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_LEFT_ALIGN gets the full-width layout.
        int layout = viewType == ListAdapter.VIEW_TYPE_LEFT_ALIGN ? R.layout.list_item_left_align : R.layout.list_item_full_width;
        // attachToRoot is false, so the item takes the parent's layout params but RecyclerView
        // attaches it.
        return new BaseItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }
}

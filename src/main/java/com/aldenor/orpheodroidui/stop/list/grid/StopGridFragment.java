/*
 * Lays out StopListFragment's list of stops as a grid.
 */
package com.aldenor.orpheodroidui.stop.list.grid;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidui.stop.list.StopListFragment;

/**
 * The list of stops in a grid.
 */
public class StopGridFragment extends StopListFragment {

    @Override
    protected RecyclerView.LayoutManager buildLayoutManager() {
        // Two spans, so items fill rows of two, left to right.
        return new GridLayoutManager(getContext(), 2);
    }
}

/*
 * Configures the base stop-list screen as a vertical linear list. Items are spaced by a margin
 * decoration, and the adapter is a ListAdapter backed by the inherited dataPersistence.
 */
package com.aldenor.orpheodroidui.stop.list;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.list.base.BaseStopListFragment;
import com.aldenor.orpheodroidui.stop.list.base.MarginItemDecoration;

public class StopListFragment extends BaseStopListFragment {

    @Override
    protected MarginItemDecoration buildMarginItemDecoration() {
        int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.list_item_divider_height);
        return new ListItemMarginDecoration(horizontalMargin);
    }

    @Override
    protected ListAdapter buildAdapter() {
        Context context = getContext();
        if (context == null) {
            // Before the fragment is attached there is no context, so no adapter is built.
            return null;
        }
        return new ListAdapter(context, dataPersistence);
    }

    @Override
    protected RecyclerView.LayoutManager buildLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }
}

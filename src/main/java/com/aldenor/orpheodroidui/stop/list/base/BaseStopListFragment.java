/*
 * Lists the stops that follow the current one in a RecyclerView, and a tap opens that stop's own
 * screen. onViewCreated asks the subclass for the layout manager, item decoration and adapter. It
 * then fills the adapter from the tour's next stops, the resource flags and the theme colours, and
 * attaches it.
 */
package com.aldenor.orpheodroidui.stop.list.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.list.ListAdapter;
import com.aldenor.orpheodroidui.stop.list.ListThumbnailFormat;
import com.aldenor.orpheodroidui.stop.unknown.StopUnknownFragment;

/**
 * A stop that lists its next stops; a tap opens one. Subclasses give the layout manager, the
 * decoration and the adapter.
 */
public abstract class BaseStopListFragment extends StopUnknownFragment {

    /**
     * Set in onViewCreated; null before that.
     */
    protected RecyclerView recyclerView;

    protected abstract MarginItemDecoration buildMarginItemDecoration();

    protected abstract ListAdapter buildAdapter();

    protected abstract RecyclerView.LayoutManager buildLayoutManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stop_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.stop_list_recyclerview);
        recyclerView.setLayoutManager(buildLayoutManager());
        // Each view creation finds a fresh RecyclerView, so decorations don't stack across views.
        recyclerView.addItemDecoration(buildMarginItemDecoration());

        ListAdapter adapter = buildAdapter();
        ThemeManager theme = ThemeManager.getInstance();
        // Theme colours take precedence, and the resource colours are the fallback.
        // list_thumbnail_format must name a ListThumbnailFormat constant exactly, such as
        // "LeftAlign"; otherwise valueOf throws IllegalArgumentException.
        adapter.initWith(TourMLManager.getInstance().getNextStops(mTour, mStop),
                getResources().getBoolean(R.bool.list_display_keycode),
                getResources().getBoolean(R.bool.list_center_text),
                theme.getColor("theme_list_item_bg_color", getResources().getColor(R.color.list_item_bg)),
                theme.getColor("theme_list_item_text_color", getResources().getColor(R.color.list_item_text)),
                ListThumbnailFormat.valueOf(getString(R.string.list_thumbnail_format)));
        // Each tap starts a new activity for the tapped stop, and the current screen stays below
        // it.
        adapter.setOnItemClickListener(stop -> startActivity(StopFactory.stopActivityIntent(getActivity(), stop)));
        // The adapter is attached only after it is filled and has its click listener.
        recyclerView.setAdapter(adapter);
    }
}

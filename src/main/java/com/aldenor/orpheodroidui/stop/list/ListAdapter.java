/*
 * Feeds a list of stops into a RecyclerView, building holders through a replaceable factory.
 * initWith supplies the stops and display options, and notifies the view. Each stop's thumbnail
 * format (the list default, unless a tour property overrides it) decides both its view type and
 * its item height. Display options reach a holder only when it is created; binding just calls
 * updateUi.
 */
package com.aldenor.orpheodroidui.stop.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.list.base.BaseItemHolderFactory;
import com.aldenor.orpheodroidui.stop.list.viewholder.BaseItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {

    public static final int VIEW_TYPE_LEFT_ALIGN = 0;
    public static final int VIEW_TYPE_FULL_WIDTH = 1;

    /**
     * Properties
     */

    private IDataPersistence dataPersistence;

    private List<Stop> stops = new ArrayList<>();
    private BaseItemHolderFactory itemHolderFactory;
    /**
     * Pixel height for FullWidthFixedHeight items. It starts from the dimension resource, and
     * updateItemSize replaces it.
     */
    private int itemSize;

    // Cached values
    private BaseItemViewHolder.OnItemClickListener clickListener;
    private boolean itemDisplayKeycode;
    private int itemBGColor;
    private int itemTextColor;
    private ListThumbnailFormat thumbnailFormat;
    private boolean centerText;

    /**
     * Constructor
     */

    public ListAdapter(Context context, IDataPersistence dataPersistence) {
        itemSize = context.getResources().getDimensionPixelSize(R.dimen.stop_list_full_width_fixed_height);
        this.dataPersistence = dataPersistence;
        itemHolderFactory = new ListItemHolderFactory();
    }

    @Override
    public int getItemCount() {
        return stops.size();
    }

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseItemViewHolder holder = itemHolderFactory.makeItem(parent, viewType);
        // Options from initWith are applied once per holder here, so holders already created keep
        // the values they were built with.
        holder.initWith(itemDisplayKeycode, centerText, itemBGColor, itemTextColor, thumbnailFormat);
        // Clicks go through onClicked, so a listener set or replaced later still takes effect and
        // a null listener is ignored.
        holder.setOnClickListener(this::onClicked);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        Stop stop = stops.get(position);
        holder.updateUi(stop, dataPersistence);
        ListThumbnailFormat thumbnailFormat = getThumbnailFormat(stop);
        switch (thumbnailFormat) {
            case FullWidthFixedHeight:
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                params.height = itemSize;
                holder.itemView.setLayoutParams(params);
                break;
            case FullWidthAutoHeight:
            case LeftAlign:
                // Full-width auto and fixed items share a view type, so a recycled holder may
                // carry a fixed height from an earlier bind; fresh params reset it to wrap
                // content.
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            default:
        }
    }

    @Override
    public int getItemViewType(int position) {
        ListThumbnailFormat format = getThumbnailFormat(stops.get(position));
        // Only LeftAlign gets its own type; every other format maps to VIEW_TYPE_FULL_WIDTH.
        return format == ListThumbnailFormat.LeftAlign ? VIEW_TYPE_LEFT_ALIGN : VIEW_TYPE_FULL_WIDTH;
    }

    // Customization

    public void initWith(List<Stop> stops,
                  boolean displayKeyCode,
                  boolean centerText,
                  int bgColor,
                  int textColor,
                  ListThumbnailFormat thumbnailFormat) {
        // The list is kept as given, not copied; getStops returns this same instance.
        this.stops = stops;
        this.itemDisplayKeycode = displayKeyCode;
        this.itemBGColor = bgColor;
        this.itemTextColor = textColor;
        this.thumbnailFormat = thumbnailFormat;
        this.centerText = centerText;
        notifyDataSetChanged();
    }

    public List<Stop> getStops() {
        return stops;
    }

    public void setOnItemClickListener(BaseItemViewHolder.OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void updateItemSize(int newFixedSavedHeight) {
        this.itemSize = newFixedSavedHeight;
        // Rebinding applies the new height to visible FullWidthFixedHeight items.
        notifyDataSetChanged();
    }

    public void setItemHolderFactory(BaseItemHolderFactory factory) {
        // Only affects holders created after the swap.
        itemHolderFactory = factory;
    }

    /**
     * Private method
     */

    private void onClicked(Stop stop) {
        if (clickListener != null) {
            clickListener.onItemClicked(stop);
        }
    }

    private ListThumbnailFormat getThumbnailFormat(Stop stop) {
        ListThumbnailFormat thumbnailFormat = this.thumbnailFormat;
        // Override the thumbnail format by tour custom property if necessary
        String overriddenThumbFormat = TourMLManager.getInstance().getProperty(stop, "poi_list_thumbnail_type");
        if (!TextUtils.isEmpty(overriddenThumbFormat)) {
            // Any case matches; an unknown format keeps the list's own.
            for (ListThumbnailFormat format : ListThumbnailFormat.values()) {
                // For example, a property value of "leftalign" selects LeftAlign; enum names are
                // unique, so at most one format matches.
                if (format.name().equalsIgnoreCase(overriddenThumbFormat)) {
                    thumbnailFormat = format;
                }
            }
        }
        return thumbnailFormat;
    }
}

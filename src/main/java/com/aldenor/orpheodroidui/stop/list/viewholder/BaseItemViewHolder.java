/*
 * Binds one stop to a list row: its title, optionally prefixed by the keycode, and a thumbnail
 * loaded from the stored file with Picasso. initWith sets the row's look, setOnClickListener hooks
 * taps, and updateUi runs for each bind. The click handler reads the stop stored by the latest
 * updateUi, so a recycled row reports the stop it shows now.
 */
package com.aldenor.orpheodroidui.stop.list.viewholder;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.list.ListThumbnailFormat;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;

/**
 * A list item: the stop's title (after its keycode when set to) and its stored thumbnail.
 */
public class BaseItemViewHolder extends RecyclerView.ViewHolder {

    public interface OnItemClickListener {
        void onItemClicked(Stop stop);
    }

    private final TextView titleView;
    private final ImageView thumbnailView;
    /**
     * Read by updateUi, so initWith must run before it.
     */
    private boolean displayKeycode;
    /**
     * Null until the first updateUi; a tap before that passes null to the listener.
     */
    private Stop stop;

    public BaseItemViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.list_item_title);
        thumbnailView = itemView.findViewById(R.id.list_item_thumbnail);
    }

    public void initWith(boolean displayKeycode, boolean centerText, int bgColor, int textColor, ListThumbnailFormat thumbnailFormat) {
        this.displayKeycode = displayKeycode;
        itemView.setBackgroundColor(bgColor);
        titleView.setTextColor(textColor);
        // Gravity is set only when true; false leaves the layout's gravity.
        if (centerText) {
            titleView.setGravity(Gravity.CENTER);
        }
    }

    public void setOnClickListener(OnItemClickListener listener) {
        itemView.setOnClickListener(v -> listener.onItemClicked(stop));
    }

    public void updateUi(Stop stop, IDataPersistence dataPersistence) {
        this.stop = stop;
        TourMLManager manager = TourMLManager.getInstance();
        String keycode = manager.getProperty(stop, Arrays.asList("keycode", "poi_keycode"));
        // For example, keycode "12" and title "Chapel" give "12 - Chapel". With no keycode, or
        // with the flag off, the title appears alone.
        titleView.setText(displayKeycode && keycode != null ? keycode + " - " + stop.getTitle() : stop.getTitle());

        // The thumbnail is looked up in the manager's current tour.
        SourceDB thumbnail = dataPersistence.getSource(manager.getAsset(manager.getCurrentTour(), stop, "thumbnail"));
        // Visibility is reset on every bind, because a recycled row may have shown another stop's
        // thumbnail.
        thumbnailView.setVisibility(thumbnail != null ? View.VISIBLE : View.GONE);
        if (thumbnail != null) {
            // Picasso loads the file asynchronously into the view.
            Picasso.get().load(new File(thumbnail.getFilePath())).into(thumbnailView);
        }
    }
}

/*
 * Shows one button leading to the stop after this one. onCreate picks the first of the tour's next
 * stops, onViewCreated labels and colours the button, and a tap opens that stop's screen. With no
 * next stop, the button keeps its layout text and a tap does nothing.
 */
package com.aldenor.orpheodroidui.stop.next;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.unknown.StopUnknownFragment;

/**
 * Stop whose button opens the next stop (the first one its connections lead to).
 */
public class StopNextFragment extends StopUnknownFragment {

    protected Stop nextStop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findFirst gives the list's first element; an empty list leaves nextStop null.
        nextStop = TourMLManager.getInstance().getNextStops(mTour, mStop).stream().findFirst().orElse(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stop_next, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button next = view.findViewById(R.id.stop_next_next);
        if (nextStop != null) {
            next.setText(nextStop.getTitle());
        }
        // The colour property is optional; without it, the layout's text colour stays.
        Integer textColor = TourMLManager.getInstance().getColorProperty(mStop, "poi_next_text_color");
        if (textColor != null) {
            next.setTextColor(textColor);
        }
        next.setOnClickListener(v -> openNext());
    }

    /** Opens the next stop, when there is one. */
    protected void openNext() {
        // Without this check, a stop with no connections would try to open a null stop.
        if (nextStop != null) {
            startActivity(StopFactory.stopActivityIntent(getActivity(), nextStop));
        }
    }
}

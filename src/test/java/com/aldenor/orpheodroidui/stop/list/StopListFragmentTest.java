/*
 * Robolectric tests of the list and grid stop screens, which show a stop's connected next stops in
 * a RecyclerView. A shared tour links the stop "list" to three children with given orders and
 * thumbnail formats. The tests check the order, the titles, the view types and heights of the
 * rows, the layout manager used for the grid, that a tap starts the chosen stop, and the empty
 * case.
 */
package com.aldenor.orpheodroidui.stop.list;

import static com.aldenor.orpheodroidui.TestTours.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.*;
import android.os.*;
import android.widget.*;
import androidx.recyclerview.widget.*;
import com.aldenor.orpheodroidui.*;
import com.aldenor.orpheodroidui.stop.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class StopListFragmentTest {

    /**
     * The connections are given in the order c, a, b with ranks 3, 1, 2, and the rows come out a,
     * b, c, so the rank decides the order. The keycode of "a" adds the "1 - " prefix to its title.
     */
    private static final String CHILDREN = stop("a", "Poi HTML", "Hall", "keycode=1", "poi_list_thumbnail_type=leftalign")
            + stop("b", "Poi HTML", "Garden", "poi_list_thumbnail_type=FullWidthFixedHeight")
            + stop("c", "Poi HTML", "Shop", "poi_list_thumbnail_type=FullWidthAutoHeight")
            + connection("list", "c", 3) + connection("list", "a", 1) + connection("list", "b", 2);

    private StopActivity start(String view) {
        load("", stop("list", view, "Rooms") + CHILDREN);
        StopActivity activity = Robolectric.buildActivity(StopActivity.class, stopIntent("list")).setup().get();
        // The idle lets the RecyclerView lay out its rows before the tests read its children.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String text(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.list_item_title)).getText().toString();
    }

    @Test
    public void listShowsTheNextStopsInOrderAndATapOpensOne() {
        StopActivity activity = start("Poi List");
        RecyclerView list = activity.findViewById(R.id.stop_list_recyclerview);
        assertEquals(3, list.getChildCount());
        assertEquals("1 - Hall", text(list, 0));
        assertEquals("Garden", text(list, 1));
        assertEquals("Shop", text(list, 2));

        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StopActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("b", started.getStringExtra(StopFragment.ARG_STOP_ID));
    }

    @Test
    public void thumbnailFormatsGiveViewTypeAndHeight() {
        RecyclerView list = start("Poi List").findViewById(R.id.stop_list_recyclerview);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // leftalign gives the left-aligned type, and both full-width formats share one type; they
        // differ only in row height.
        assertEquals(ListAdapter.VIEW_TYPE_LEFT_ALIGN, adapter.getItemViewType(0));
        assertEquals(ListAdapter.VIEW_TYPE_FULL_WIDTH, adapter.getItemViewType(1));
        assertEquals(ListAdapter.VIEW_TYPE_FULL_WIDTH, adapter.getItemViewType(2));
        int fixed = list.getResources().getDimensionPixelSize(R.dimen.stop_list_full_width_fixed_height);
        assertEquals(fixed, list.getChildAt(1).getLayoutParams().height);
        // FullWidthFixedHeight takes the fixed dimension, while FullWidthAutoHeight wraps its
        // content.
        assertEquals(RecyclerView.LayoutParams.WRAP_CONTENT, list.getChildAt(2).getLayoutParams().height);
    }

    @Test
    public void gridShowsTheNextStopsInAGrid() {
        RecyclerView grid = start("Poi Grid").findViewById(R.id.stop_list_recyclerview);
        assertTrue(grid.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(3, grid.getChildCount());
        assertEquals("Shop", text(grid, 2));
    }

    @Test
    public void aListWithoutChildrenIsEmpty() {
        load("", stop("list", "Poi List", "Rooms"));
        StopActivity activity = Robolectric.buildActivity(StopActivity.class, stopIntent("list")).setup().get();
        // Only the adapter's count is read here, so no layout pass is needed.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.stop_list_recyclerview)).getAdapter().getItemCount());
    }
}

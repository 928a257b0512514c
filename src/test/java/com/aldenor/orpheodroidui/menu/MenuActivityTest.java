/*
 * Tests how the menu screen picks and shows a tab, and how StopFactory.menuFragment turns a tab
 * stop into the fragment to show. Each test loads its own TourML through TestTours, where a tab is
 * a Group stop with a tab_type property, connected to one first stop whose own connections are the
 * tab's children; shown reads the fragment held in the stop_content container.
 */
package com.aldenor.orpheodroidui.menu;

import static com.aldenor.orpheodroidui.TestTours.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.*;
import android.widget.*;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.*;
import com.aldenor.orpheodroidcontroller.managers.tourml.*;
import com.aldenor.orpheodroidui.*;
import com.aldenor.orpheodroidui.stop.*;
import com.aldenor.orpheodroidui.stop.html.*;
import com.aldenor.orpheodroidui.stop.list.*;
import com.aldenor.orpheodroidui.stop.map.mapbox.*;
import com.aldenor.orpheodroidui.stop.news.*;
import com.aldenor.orpheodroidui.stop.unknown.*;
import com.mapbox.mapboxsdk.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.io.*;
import java.nio.file.*;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    private Fragment shown(MenuActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.stop_content);
    }

    @Test
    public void startShowsTheShippedTourFirstTabAndListsTheTabs() {
        // With no application set, the menu falls back to the tour shipped with the app; the
        // titles and counts below are that tour's.
        TourMLManager.getInstance().setApplication(null);
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();

        assertTrue(shown(activity) instanceof StopListFragment);
        assertEquals("Rooms", activity.getOrpheoActionBar().getTitleView().getText().toString());
        RecyclerView list = activity.findViewById(R.id.stop_list_recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        ListView drawer = activity.findViewById(R.id.navigation_view);
        assertEquals(2, drawer.getCount());
        assertEquals("News", drawer.getItemAtPosition(1));

        shadowOf(drawer).performItemClick(1);
        assertTrue(shown(activity) instanceof StopNewsFragment);
        assertEquals("Opening hours", activity.getOrpheoActionBar().getTitleView().getText().toString());
        // A new fragment that was never added is not reported as the current one.
        assertFalse(activity.isCurrentFragment(new StopUnknownFragment()));
    }

    @Test
    public void theStartFetchesTheAssetsThenOpensTheTab() throws Exception {
        File dir = Files.createTempDirectory("start").toFile();
        // The theme background image is an application-level asset and goes in the application
        // part of load, while the thumbnail belongs to stop c0.
        String[] thumbnail = asset(dir, "t", "thumbnail"), theme = asset(dir, "theme_html_bg_image", "");
        // Asset x points at a missing file, so the start is expected to open the tab even when one
        // fetch fails.
        load(theme[1], "", stop("tab", "Group", "Tab", "tab_type=list") + stop("first", "Poi List", "L") + connection("tab", "first", 1)
                        + "<Asset id=\"x\"><Source uri=\"file:///no/such.png\"/></Asset>"
                        + "<Stop id=\"c0\" view=\"Poi HTML\"><Title>A</Title>" + thumbnail[0] + "</Stop>" + thumbnail[1]
                        + stop("c1", "Poi HTML", "B") + connection("first", "c0", 0) + connection("first", "c1", 1));
        // Picasso's content provider is made to exist before the activity loads any image.
        picasso();
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        waitFor(() -> shown(activity) instanceof StopListFragment);
        ImageView image = ((RecyclerView) activity.findViewById(R.id.stop_list_recyclerview)).getChildAt(0).findViewById(R.id.list_item_thumbnail);
        waitFor(() -> image.getDrawable() != null);
        // Stop c1 has no image of its own; its background comes from the theme asset fetched at
        // start.
        ImageView background = Robolectric.buildActivity(StopActivity.class, stopIntent("c1")).setup().get()
                .findViewById(R.id.stop_html_background_imageview);
        waitFor(() -> background.getDrawable() != null);
    }

    @Test
    public void drawerChoiceFromAStopOpensTheMenuOnThatTab() {
        load("", stop("tab", "Group", "Tab", "tab_type=poi html") + stop("s", "Poi HTML", "S") + connection("tab", "s", 1));
        StopActivity activity = Robolectric.buildActivity(StopActivity.class, stopIntent("s")).setup().get();
        // Item 0 is the only tab; choosing it from a stop screen hands over to the menu rather
        // than swapping the content in place.
        shadowOf((ListView) activity.findViewById(R.id.navigation_view)).performItemClick(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra(MenuActivity.EXTRA_TAB, -1));
    }

    /**
     * Children must be passed in the order of their ids c0, c1, and so on, because each is
     * connected from first under the id built from its index, with that index as priority. The
     * started menu activity serves as the host the factory is given.
     */
    private StopFragment menuFragment(String tabType, String first, String... children) {
        StringBuilder tour = new StringBuilder(stop("tab", "Group", "Tab", "tab_type=" + tabType) + first + connection("tab", "first", 1));
        for (int i = 0; i < children.length; i++) {
            tour.append(children[i]).append(connection("first", "c" + i, i));
        }
        load("", tour.toString());
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        TourMLManager manager = TourMLManager.getInstance();
        return StopFactory.menuFragment(activity, manager.getStopById(manager.getCurrentTour(), "tab"));
    }

    @Test
    public void listTabWithOneChildOpensItDirectly() {
        // With exactly one child the list is skipped and the child's own fragment is returned,
        // holding the child's id; with two children the list for first is returned.
        StopFragment fragment = menuFragment("list", stop("first", "Poi List", "L"), stop("c0", "Poi HTML", "Child"));
        assertTrue(fragment instanceof StopHTMLFragment);
        assertEquals("c0", fragment.getArguments().getString(StopFragment.ARG_STOP_ID));

        fragment = menuFragment("list", stop("first", "Poi List", "L"), stop("c0", "Poi HTML", "A"), stop("c1", "Poi HTML", "B"));
        assertTrue(fragment instanceof StopListFragment);
        assertEquals("first", fragment.getArguments().getString(StopFragment.ARG_STOP_ID));
    }

    @Test
    public void mapTabSetsTheMapboxTokenWhenTheStopHasAMapboxId() {
        // The access token comes from the application's PropertySet, not the tour's, and the first
        // stop's mapbox_uuid is what makes the tab set it on the Mapbox singleton.
        load("<PropertySet><Property name=\"settings_mapbox_access_token\">theme-token</Property></PropertySet>", "",
                stop("tab", "Group", "Tab", "tab_type=map") + stop("first", "Poi MAP", "M", "mapbox_uuid=abc") + connection("tab", "first", 1));
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertTrue(shown(activity) instanceof StopMapBoxFragment);
        assertEquals("theme-token", Mapbox.getInstance().getAccessToken());

        // Without mapbox_uuid the map tab still gets a StopMapBoxFragment; the token is not
        // checked here, as the singleton keeps the value set above.
        assertTrue(menuFragment("map", stop("first", "Poi MAP", "M")) instanceof StopMapBoxFragment);
    }
}

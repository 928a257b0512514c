/*
 * Tests the guided-tour behaviour of stop screens: chaining one stop to the next, close versus
 * back buttons, resuming at the last visited stop, map stops announced by a notification, and
 * stacked screens. setUp loads one tour for every test, with chaining on and intro as the intro
 * stop; startedStop reads the stop id of the activity a screen asked to start, or null when none
 * was started.
 */
package com.aldenor.orpheodroidui.stop;

import static com.aldenor.orpheodroidui.TestTours.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import com.aldenor.orpheodroidui.*;
import com.aldenor.orpheodroidui.navigation.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ScenarioTest {

    @Before
    public void setUp() {
        // The chain runs intro, s2, s3; s3 has a geoposition, and bag is a bag item outside the
        // chain.
        load("<Property name=\"chaining\">true</Property><Property name=\"intro_ref\">intro</Property>",
                stop("intro", "Poi HTML", "Intro", "chaining_ref=s2", "chaining_label=Go on")
                        + stop("s2", "Poi HTML", "Second", "chaining_ref=s3")
                        + stop("s3", "Poi HTML", "Third", "geoposition_latitude=45.0", "geoposition_longitude=5.0")
                        + stop("bag", "Poi HTML", "Bag", "bag_item=true"));
    }

    private StopActivity start(String id) {
        return Robolectric.buildActivity(StopActivity.class, stopIntent(id)).setup().get();
    }

    private String startedStop(StopActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getStringExtra(StopFragment.ARG_STOP_ID);
    }

    @Test
    public void chainingButtonOpensTheChainedStopAndClosesThisOne() {
        StopActivity activity = start("intro");
        Button button = activity.findViewById(R.id.stop_chaining_next);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Go on", button.getText().toString());
        button.performClick();
        assertEquals("s2", startedStop(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void introAndChainedStopsShowCloseInsteadOfBack() {
        OrpheoActionBar bar = start("intro").getOrpheoActionBar();
        // The intro stop shows a close button in place of back, while bag, a bag item, keeps back.
        assertEquals(View.GONE, bar.getBackButton().getVisibility());
        assertEquals(View.VISIBLE, bar.getCloseButton().getVisibility());

        bar = start("bag").getOrpheoActionBar();
        assertEquals(View.VISIBLE, bar.getBackButton().getVisibility());
        assertEquals(View.GONE, bar.getCloseButton().getVisibility());
    }

    @Test
    public void aVisitedStopJumpsToTheLastVisitedOne() {
        // Visiting intro and then s2 leaves s2 as the last visited; reopening intro then redirects
        // there and finishes, while bag, outside the chain, opens without any redirect.
        assertNull(startedStop(start("intro")));
        assertNull(startedStop(start("s2")));
        StopActivity again = start("intro");
        assertEquals("s2", startedStop(again));
        assertTrue(again.isFinishing());
        assertNull(startedStop(start("bag")));
    }

    @Test
    public void aNewlyReachedMapMarkerIsAnnouncedAndClosed() {
        StopActivity activity = start("s3");
        // s3, which has a geoposition, finishes at once and posts a notification whose tap reopens
        // it.
        assertTrue(activity.isFinishing());
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification bubble = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("A new stop is unlocked", shadowOf(bubble).getContentText().toString());
        Intent reopen = shadowOf(bubble.contentIntent).getSavedIntent();
        assertEquals("s3", reopen.getStringExtra(StopFragment.ARG_STOP_ID));

        StopActivity reopened = Robolectric.buildActivity(StopActivity.class, reopen).setup().get();
        // Opened again from that notification, the stop stays open and no second notification is
        // posted.
        assertFalse(reopened.isFinishing());
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void stackedScreensAreNotFinished() {
        StopActivity activity = start("bag");
        StopFragment fragment = (StopFragment) activity.getSupportFragmentManager().findFragmentById(R.id.stop_content);
        // With the "stack" extra the new screen opens above this one; without it the current
        // screen finishes.
        fragment.startActivity(stopIntent("intro").putExtra("stack", true));
        assertFalse(activity.isFinishing());
        fragment.startActivity(stopIntent("intro"));
        assertTrue(activity.isFinishing());
    }
}

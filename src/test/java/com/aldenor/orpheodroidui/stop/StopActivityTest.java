/*
 * Tests how StopActivity turns an intent into a shown stop, and how StopFactory routes stops to
 * activities and fragments. start builds a fully set-up StopActivity for an intent, shown reads
 * the fragment in stop_content and title reads the action bar text; the factory tests instead use
 * a plain Activity, kept in the activity field, as the context the factory needs.
 */
package com.aldenor.orpheodroidui.stop;

import static com.aldenor.orpheodroidui.TestTours.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import androidx.fragment.app.*;
import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.content.res.*;
import android.preference.*;
import android.view.*;
import com.aldenor.orpheodroidcontroller.managers.tourml.*;
import com.aldenor.orpheodroidmodel.tourml.*;
import com.aldenor.orpheodroidui.*;
import com.aldenor.orpheodroidui.languages.*;
import com.aldenor.orpheodroidui.stop.alarm.*;
import com.aldenor.orpheodroidui.stop.html.*;
import com.aldenor.orpheodroidui.stop.next.*;
import com.aldenor.orpheodroidui.stop.unity.*;
import com.aldenor.orpheodroidui.stop.unknown.*;
import com.aldenor.orpheodroidui.stop.video360.*;
import com.aldenor.orpheodroidui.usermanual.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;

@RunWith(RobolectricTestRunner.class)
public class StopActivityTest {

    private StopActivity start(Intent intent) {
        return Robolectric.buildActivity(StopActivity.class, intent).setup().get();
    }

    private Fragment shown(StopActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.stop_content);
    }

    private String title(StopActivity activity) {
        return activity.getOrpheoActionBar().getTitleView().getText().toString();
    }

    @Test
    public void opensTheStopInTheFragmentOfItsViewType() {
        load("", stop("s1", "Poi HTML", "Hall", "html=<b>hi</b>") + stop("s2", "Poi Custom Page", "Custom")
                + stop("s3", "Poi Nothing", "Unmapped"));
        // Extras of the starting intent are expected among the fragment's arguments, here
        // extra_value.
        StopActivity activity = start(stopIntent("s1").putExtra("extra_value", 5));
        assertTrue(shown(activity) instanceof StopHTMLFragment);
        assertEquals("Hall", title(activity));
        assertEquals(5, shown(activity).getArguments().getInt("extra_value"));

        // forced type, custom view name (mapped in resources), unmapped type
        assertTrue(shown(start(stopIntent("s1").putExtra(StopActivity.EXTRA_STOP_TYPE, "Poi NEXT"))) instanceof StopNextFragment);
        assertTrue(shown(start(stopIntent("s2"))) instanceof StopHTMLFragment);
        // A view type with no mapping leaves the content container empty rather than failing.
        assertNull(shown(start(stopIntent("s3"))));
    }

    @Test
    public void withoutStopIdNothingIsShownAndAnUnknownIdThrows() {
        load("", stop("s1", "Poi HTML", "Hall"));
        // An intent without a stop id still builds the layout but adds no fragment, while an id
        // absent from the tour ends the start in a NullPointerException.
        StopActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), StopActivity.class));
        assertNotNull(activity.findViewById(R.id.stop_content));
        assertNull(shown(activity));
        assertThrows(NullPointerException.class, () -> start(stopIntent("nope")));
    }

    @Test
    public void titleKeycodeRules() {
        // Either keycode or poi_keycode supplies the number, which is shown only when
        // poi_display_keycode is true: a gives the title alone, b gives "12 - Hall", and c, whose
        // title is empty, gives just "12" with no separator.
        load("", stop("a", "Poi Card", "Hall", "keycode=12") + stop("b", "Poi Card", "Hall", "poi_keycode=12", "poi_display_keycode=true")
                + stop("c", "Poi Card", "", "keycode=12", "poi_display_keycode=true"));
        assertEquals("Hall", title(start(stopIntent("a"))));
        assertEquals("12 - Hall", title(start(stopIntent("b"))));
        assertEquals("12", title(start(stopIntent("c"))));
    }

    @Test
    public void phonesLockUserOrientedStopsToPortrait() {
        load("", stop("s", "Poi HTML", "S"));
        // On a phone-sized screen the stop is locked to portrait; under sw600dp, in the next test,
        // the same stop keeps full user rotation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, start(stopIntent("s")).getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsKeepTheStopOrientation() {
        load("", stop("s", "Poi HTML", "S"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, start(stopIntent("s")).getRequestedOrientation());
    }

    @Test
    public void activityThemeExtraIsApplied() {
        load("", stop("s", "Poi VIDEO", "V"));
        // The theme passed as an extra is expected to reach the activity's theme, seen here as a
        // translucent window.
        StopActivity activity = start(stopIntent("s").putExtra(StopActivity.EXTRA_ACTIVITY_THEME, R.style.AppThemeOverlay));
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        assertTrue(a.getBoolean(0, false));
    }

    @Test
    public void keyEventsGoToTheFragmentFirst() {
        load("", stop("s", "Poi Card", "S"));
        var controller = Robolectric.buildActivity(KeyStopActivity.class, stopIntent(KeyStopActivity.class, "s")).setup();
        // KEYCODE_1 is taken by the fragment even with a null event, so the activity asks the
        // fragment before it reads the event; KEYCODE_2 is refused by the fragment and the
        // activity returns false.
        assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_1, null));
        assertFalse(controller.get().onKeyDown(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2)));
        // After recreate, the restored fragment still receives the keys.
        assertTrue(controller.recreate().get().onKeyDown(KeyEvent.KEYCODE_1, null));
    }

    /**
     * Puts KeyFragment, bound to stop s, in place of the usual content fragment through the
     * activity's override point.
     */
    public static class KeyStopActivity extends StopActivity {
        @Override
        protected StopFragment instantiateContentFragment() {
            return StopFragment.newInstance(new KeyFragment(), "s");
        }
    }

    public static class KeyFragment extends StopUnknownFragment {
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_1;
        }
    }

    @Test
    public void visioguideClosesSystemDialogsWhenFocusIsLost() {
        load("", stop("s", "Poi HTML", "S"));
        StopActivity activity = start(stopIntent("s"));
        // While the visioguide preference is off, losing focus sends no close-dialogs broadcast.
        activity.onWindowFocusChanged(false);
        assertFalse(closeDialogsSent());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("visioguide", true).commit();
        // With visioguide on, only losing focus, not gaining it, broadcasts
        // ACTION_CLOSE_SYSTEM_DIALOGS.
        activity.onWindowFocusChanged(true);
        assertFalse(closeDialogsSent());
        activity.onWindowFocusChanged(false);
        assertTrue(closeDialogsSent());
    }

    private boolean closeDialogsSent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(i.getAction()));
    }

    @Test
    public void controlBroadcastsReachOnlyTheStopWithThatId() {
        load("", stop("s", "Poi HTML", "S"));
        StopActivity activity = start(stopIntent("s"));
        // Addressed to id "t", which is not this stop, so the finish request is expected to be
        // ignored.
        Intent other = new Intent(StopFragment.BROADCAST_ACTION_STOP)
                .putExtra(StopFragment.BROADCAST_EXTRA_STOP_ID, "t").putExtra(StopFragment.BROADCAST_ACTION_STOP_FINISH, true);
        activity.sendBroadcast(other);
        // The receiver runs on the main looper, so the looper is idled before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // Readdressed to "S", which the screen of stop s (title "S") takes as its own; it finishes
        // even though pause and resume are set in the same intent.
        activity.sendBroadcast(other.putExtra(StopFragment.BROADCAST_EXTRA_STOP_ID, "S")
                .putExtra(StopFragment.BROADCAST_ACTION_STOP_PAUSE, true).putExtra(StopFragment.BROADCAST_ACTION_STOP_RESUME, true));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openingAStopSendsThePauseBroadcastUnlessToldNotTo() {
        load("", stop("s", "Poi HTML", "S"));
        start(stopIntent("s"));
        // Opening a stop broadcasts one pause with no stop id; ARG_STOP_PAUSE_AUDIO set to false
        // suppresses it, so the count stays at 1.
        assertEquals(1, pauseBroadcasts());
        start(stopIntent("s").putExtra(StopFragment.ARG_STOP_PAUSE_AUDIO, false));
        assertEquals(1, pauseBroadcasts());
    }

    private long pauseBroadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> StopFragment.BROADCAST_ACTION_STOP.equals(i.getAction())
                        && i.getBooleanExtra(StopFragment.BROADCAST_ACTION_STOP_PAUSE, false)
                        && !i.hasExtra(StopFragment.BROADCAST_EXTRA_STOP_ID)).count();
    }

    private Activity activity;

    private void factory() {
        // One stop for each routing case: the custom stops differ only in custom_poi_uuid, and
        // their view names are in lower case.
        load("", stop("alarm", "Poi ALARM", "A") + stop("manual", "poi custom", "M", "custom_poi_uuid=poi_redirect_user_manual")
                + stop("languages", "poi custom", "L", "custom_poi_uuid=poi_redirect_languages")
                + stop("unity", "poi custom", "U", "custom_poi_uuid=123456789") + stop("other", "poi custom", "O", "custom_poi_uuid=x")
                + stop("v360", "Poi VIDEO 360", "V") + stop("krpano", "Poi KRPANO", "K") + stop("html", "Poi HTML", "H"));
        // A bare Activity is enough as the factory's context, and it lets the test see whether the
        // factory finishes it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Stop byId(String id) {
        return TourMLManager.getInstance().getStopById(TourMLManager.getInstance().getCurrentTour(), id);
    }

    private Intent intent(String id, String forcedType) {
        return StopFactory.stopActivityIntent(activity, byId(id), forcedType);
    }

    private void assertTarget(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "tr")
    public void stopIntentsPickTheirActivity() {
        factory();
        Intent alarm = intent("alarm", null);
        assertTarget(AlarmActivity.class, alarm);
        // The alarm intent carries exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, alarm.getFlags());

        assertTarget(UserManualActivity.class, intent("manual", null));
        Intent languages = intent("languages", null);
        assertTarget(LanguagesActivity.class, languages);
        assertTrue(languages.getBooleanExtra("languages_force_display", false));
        // Building the languages intent also finishes the calling activity.
        assertTrue(activity.isFinishing());

        assertTarget(StopActivity.class, intent("other", null));

        Intent video360 = intent("v360", null);
        assertTarget(StopVideo360Activity.class, video360);
        assertEquals(R.style.AppThemeOverlay, video360.getIntExtra(StopActivity.EXTRA_ACTIVITY_THEME, 0));

        assertTarget(StopConfigChangesActivity.class, intent("krpano", null));

        // A forced type overrides the stop's own HTML view: it picks the activity, is passed on as
        // EXTRA_STOP_TYPE and brings the overlay theme.
        Intent forced = intent("html", "Poi VIDEO");
        assertTarget(StopConfigChangesActivity.class, forced);
        assertEquals("Poi VIDEO", forced.getStringExtra(StopActivity.EXTRA_STOP_TYPE));
        assertEquals(R.style.AppThemeOverlay, forced.getIntExtra(StopActivity.EXTRA_ACTIVITY_THEME, 0));

        assertTarget(StopActivity.class, intent("html", null));
    }

    @Test
    public void customAndAlarmStopsFragments() {
        factory();
        // Only the unity uuid maps to a fragment; another custom uuid, and the alarm stop, which
        // opens its own activity, give null.
        assertTrue(StopFactory.stopFragment(activity, byId("unity")) instanceof StopUnityFragment);
        assertNull(StopFactory.stopFragment(activity, byId("other")));
        assertNull(StopFactory.stopFragment(activity, byId("alarm")));
    }
}

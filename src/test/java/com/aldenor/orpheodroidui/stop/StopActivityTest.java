package com.aldenor.orpheodroidui.stop;

import static com.aldenor.orpheodroidui.TestTours.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.html.StopHTMLFragment;
import com.aldenor.orpheodroidui.stop.next.StopNextFragment;
import com.aldenor.orpheodroidui.stop.unknown.StopUnknownFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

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
        StopActivity activity = start(stopIntent("s1").putExtra("extra_value", 5));
        assertTrue(shown(activity) instanceof StopHTMLFragment);
        assertEquals("Hall", title(activity));
        assertEquals(5, shown(activity).getArguments().getInt("extra_value"));

        // forced type, custom view name (mapped in resources), unmapped type
        assertTrue(shown(start(stopIntent("s1").putExtra(StopActivity.EXTRA_STOP_TYPE, "Poi NEXT"))) instanceof StopNextFragment);
        assertTrue(shown(start(stopIntent("s2"))) instanceof StopHTMLFragment);
        assertNull(shown(start(stopIntent("s3"))));
    }

    @Test
    public void withoutStopIdNothingIsShownAndAnUnknownIdThrows() {
        load("", stop("s1", "Poi HTML", "Hall"));
        StopActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), StopActivity.class));
        assertNotNull(activity.findViewById(R.id.stop_content));
        assertNull(shown(activity));
        assertThrows(NullPointerException.class, () -> start(stopIntent("nope")));
    }

    @Test
    public void titleKeycodeRules() {
        load("", stop("a", "Poi Card", "Hall", "keycode=12") + stop("b", "Poi Card", "Hall", "poi_keycode=12", "poi_display_keycode=true")
                + stop("c", "Poi Card", "", "keycode=12", "poi_display_keycode=true"));
        assertEquals("Hall", title(start(stopIntent("a"))));
        assertEquals("12 - Hall", title(start(stopIntent("b"))));
        assertEquals("12", title(start(stopIntent("c"))));
    }

    @Test
    public void phonesLockUserOrientedStopsToPortrait() {
        load("", stop("s", "Poi HTML", "S"));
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
        StopActivity activity = start(stopIntent("s").putExtra(StopActivity.EXTRA_ACTIVITY_THEME, R.style.AppThemeOverlay));
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        assertTrue(a.getBoolean(0, false));
    }

    @Test
    public void keyEventsGoToTheFragmentFirst() {
        load("", stop("s", "Poi Card", "S"));
        StopActivity activity = Robolectric.buildActivity(KeyStopActivity.class, stopIntent(KeyStopActivity.class, "s")).setup().get();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_1, null));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2)));
    }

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
        activity.onWindowFocusChanged(false);
        assertFalse(closeDialogsSent());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("visioguide", true).commit();
        activity.onWindowFocusChanged(true);
        assertFalse(closeDialogsSent());
        activity.onWindowFocusChanged(false);
        assertTrue(closeDialogsSent());
    }

    private boolean closeDialogsSent() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.stream().anyMatch(i -> Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(i.getAction()));
    }

    @Test
    public void controlBroadcastsReachOnlyTheStopWithThatId() {
        load("", stop("s", "Poi HTML", "S"));
        StopActivity activity = start(stopIntent("s"));
        Intent other = new Intent(StopFragment.BROADCAST_ACTION_STOP)
                .putExtra(StopFragment.BROADCAST_EXTRA_STOP_ID, "t").putExtra(StopFragment.BROADCAST_ACTION_STOP_FINISH, true);
        activity.sendBroadcast(other);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.sendBroadcast(other.putExtra(StopFragment.BROADCAST_EXTRA_STOP_ID, "S")
                .putExtra(StopFragment.BROADCAST_ACTION_STOP_PAUSE, true).putExtra(StopFragment.BROADCAST_ACTION_STOP_RESUME, true));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openingAStopSendsThePauseBroadcastUnlessToldNotTo() {
        load("", stop("s", "Poi HTML", "S"));
        start(stopIntent("s"));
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

    @Test
    public void backButtonShowsOutsideScenarios() {
        load("", stop("s", "Poi HTML", "S"));
        StopActivity activity = start(stopIntent("s"));
        assertEquals(View.VISIBLE, activity.getOrpheoActionBar().getBackButton().getVisibility());
        assertEquals(View.GONE, activity.getOrpheoActionBar().getCloseButton().getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.stop_chaining_next).getVisibility());
    }
}

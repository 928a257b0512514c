package com.aldenor.orpheodroidui.stop;

import static com.aldenor.orpheodroidui.TestTours.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.languages.LanguagesActivity;
import com.aldenor.orpheodroidui.stop.alarm.AlarmActivity;
import com.aldenor.orpheodroidui.stop.unity.StopUnityFragment;
import com.aldenor.orpheodroidui.stop.video360.StopVideo360Activity;
import com.aldenor.orpheodroidui.usermanual.UserManualActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StopFactoryTest {

    private Activity activity;

    @Before
    public void setUp() {
        load("", stop("alarm", "Poi ALARM", "A") + stop("manual", "poi custom", "M", "custom_poi_uuid=poi_redirect_user_manual")
                + stop("languages", "poi custom", "L", "custom_poi_uuid=poi_redirect_languages")
                + stop("unity", "poi custom", "U", "custom_poi_uuid=123456789") + stop("other", "poi custom", "O", "custom_poi_uuid=x")
                + stop("v360", "Poi VIDEO 360", "V") + stop("krpano", "Poi KRPANO", "K") + stop("html", "Poi HTML", "H"));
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
    public void stopIntentsPickTheirActivity() {
        Intent alarm = intent("alarm", null);
        assertTarget(AlarmActivity.class, alarm);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, alarm.getFlags());
        assertFalse(alarm.hasExtra("ARG_STOP_ID"));

        assertTarget(UserManualActivity.class, intent("manual", null));
        assertFalse(activity.isFinishing());
        Intent languages = intent("languages", null);
        assertTarget(LanguagesActivity.class, languages);
        assertTrue(languages.getBooleanExtra("languages_force_display", false));
        assertTrue(activity.isFinishing());

        assertTarget(StopActivity.class, intent("other", null));

        Intent video360 = intent("v360", null);
        assertTarget(StopVideo360Activity.class, video360);
        assertEquals(R.style.AppThemeOverlay, video360.getIntExtra(StopActivity.EXTRA_ACTIVITY_THEME, 0));
        assertEquals("v360", video360.getStringExtra(StopFragment.ARG_STOP_ID));

        Intent krpano = intent("krpano", null);
        assertTarget(StopConfigChangesActivity.class, krpano);
        assertFalse(krpano.hasExtra(StopActivity.EXTRA_ACTIVITY_THEME));

        Intent forced = intent("html", "Poi VIDEO");
        assertTarget(StopConfigChangesActivity.class, forced);
        assertEquals("Poi VIDEO", forced.getStringExtra(StopActivity.EXTRA_STOP_TYPE));
        assertEquals(R.style.AppThemeOverlay, forced.getIntExtra(StopActivity.EXTRA_ACTIVITY_THEME, 0));

        Intent html = intent("html", null);
        assertTarget(StopActivity.class, html);
        assertNull(html.getStringExtra(StopActivity.EXTRA_STOP_TYPE));
    }

    @Test
    public void customAndAlarmStopsFragments() {
        assertTrue(StopFactory.stopFragment(activity, byId("unity")) instanceof StopUnityFragment);
        assertNull(StopFactory.stopFragment(activity, byId("other")));
        assertNull(StopFactory.stopFragment(activity, byId("alarm")));
    }
}

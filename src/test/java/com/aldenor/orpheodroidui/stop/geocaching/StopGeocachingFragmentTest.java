/*
 * Robolectric tests of the geocaching stop screen, which shows the distance to its target stop and
 * opens that stop once the device is inside the target's radius. Each test loads a tour in which
 * the geocaching stop "g" is connected to a target "t", then sets the location permission and
 * enabled providers through shadows before the activity is built. Simulated fixes pass through the
 * main looper, and the assertions read the distance text and the next started activity. Further
 * cases cover a target without full coordinates, a denied permission and disabled location.
 */
package com.aldenor.orpheodroidui.stop.geocaching;

import static com.aldenor.orpheodroidui.TestTours.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.location.*;
import android.os.*;
import android.provider.*;
import android.view.*;
import android.widget.*;
import com.aldenor.orpheodroidui.*;
import com.aldenor.orpheodroidui.stop.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.time.*;

@RunWith(RobolectricTestRunner.class)
public class StopGeocachingFragmentTest {

    /**
     * The target sits at 45.0, 5.0 with an outer radius of 10 m, and moveTo keeps longitude at
     * 5.0, so the distance depends on latitude alone.
     */
    private static final String TARGET = stop("t", "Poi HTML", "Target", "geoposition_latitude=45.0", "geoposition_longitude=5.0",
            "geoposition_outer_radius=10");

    /**
     * Permission and provider state are set before setup() because the screen checks them while it
     * starts: the permission request and the settings resolution are both asserted straight after
     * start.
     */
    private StopActivity start(boolean permission, boolean gps, String target) {
        load("", stop("g", "Poi GEOCACHING", "Find it") + target + connection("g", "t", 1));
        if (permission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        return Robolectric.buildActivity(StopActivity.class, stopIntent("g")).setup().get();
    }

    private static LocationManager locationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }

    /**
     * Moving the main looper clock ahead 2 seconds before stamping elapsed realtime gives each fix
     * a later timestamp than the previous one. The final idle() runs the posted callbacks so the
     * text is updated before any assertion.
     */
    private static void moveTo(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(5.0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String distance(Activity activity) {
        return ((TextView) activity.findViewById(R.id.stop_geocaching_distance)).getText().toString();
    }

    @Test
    public void nextStopButtonOpensTheNextStop() {
        load("", stop("n", "Poi NEXT", "Go", "poi_next_text_color=#FF0000") + stop("t", "Poi HTML", "Target") + connection("n", "t", 1));
        StopActivity activity = Robolectric.buildActivity(StopActivity.class, stopIntent("n")).setup().get();
        TextView next = activity.findViewById(R.id.stop_next_next);
        assertEquals("Target", next.getText().toString());
        // "#FF0000" has no alpha part, so the colour is read as opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000, next.getCurrentTextColor());
        next.performClick();
        assertEquals("t", shadowOf(activity).getNextStartedActivity().getStringExtra(StopFragment.ARG_STOP_ID));
    }

    @Test
    public void showsTheDistanceAndOpensTheTargetInsideItsRadius() {
        StopActivity activity = start(true, true, TARGET);
        // No fix has arrived yet, so the placeholder shows.
        assertEquals("...", distance(activity));
        moveTo(LocationManager.GPS_PROVIDER, 45.001);
        // 0.001 degrees of latitude is about 111 m, well outside the 10 m radius, so the target is
        // not opened.
        assertEquals("111 m", distance(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // 0.00005 degrees is about 5.6 m, shown as "5 m"; this is inside the radius, so the target
        // stop opens.
        moveTo(LocationManager.GPS_PROVIDER, 45.00005);
        assertEquals("5 m", distance(activity));
        assertEquals("t", shadowOf(activity).getNextStartedActivity().getStringExtra(StopFragment.ARG_STOP_ID));
    }

    @Test
    public void theNetworkProviderAloneLocates() {
        // Only the network provider is enabled, because start is given gps=false; updates are
        // requested from every enabled locating provider.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        StopActivity activity = start(true, false, TARGET);
        moveTo(LocationManager.NETWORK_PROVIDER, 45.001);
        assertEquals("111 m", distance(activity));
    }

    @Test
    public void withoutTargetTheNextButtonShows() {
        // The target has no longitude and no radius, so the distance view is hidden and the
        // next-stop button shows instead.
        StopActivity activity = start(true, true, stop("t", "Poi HTML", "Target", "geoposition_latitude=45.0"));
        assertEquals(View.GONE, activity.findViewById(R.id.stop_geocaching_distance).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_next_next).getVisibility());
    }

    @Test
    public void deniedPermissionLeadsToTheAppSettings() {
        StopActivity activity = start(false, true, TARGET);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed straight to the activity, as Robolectric does not answer the
        // permission dialog.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Location access is denied. Tap to open the settings.", distance(activity));
        activity.findViewById(R.id.stop_geocaching_distance).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // A "package:" URI for this app opens its own details page in the settings.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void disabledLocationAsksForTheSettingsAndATapChecksAgain() {
        StopActivity activity = start(true, false, TARGET);
        // With no locating provider enabled, checkLocationSettings fails with a
        // ResolvableApiException, whose resolution starts the location source settings screen for
        // a result.
        ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.intent.getAction());
        shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Location is disabled. Tap to check again.", distance(activity));

        // Tapping the message after GPS has been enabled checks the settings again, and the
        // placeholder returns while the screen waits for a fix.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.findViewById(R.id.stop_geocaching_distance).performClick();
        assertEquals("...", distance(activity));
    }
}

package com.aldenor.orpheodroidui.stop.geocaching;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.OrpheoTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.next.StopNextFragment;

/**
 * Stop to find geolocated objects in the real world.
 <p>
 * The user should use the phone's location process to find an object in its
 * target radius.
 */
public class StopGeocachingFragment extends StopNextFragment {

    // Logging
    private static final String LOG_TAG = StopGeocachingFragment.class.getSimpleName();

    // Guidance info
    private static final long INTERVAL = 1000; // milliseconds
    /**
     * Fallback in metres when the next stop has coordinates but no geoposition_outer_radius
     * property.
     */
    private static final float DEFAULT_RADIUS = 3.0f; // metres

    // Widgets
    private OrpheoTextView distanceView;

    // Location
    private LocationRequest locationRequest;
    private FusedLocationProviderClient locationProviderClient;
    private Location targetLocation;
    /**
     * Set only together with targetLocation and compared against a whole-metre distance, so a
     * radius of 3.0 accepts readings of 0 to 2 m.
     */
    private float targetRadius;

    // --------------------------------------------------------------------------------------------
    // Lifecycle
    // --------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stop_geocaching, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Set up location service
        locationRequest = new LocationRequest();
        locationRequest.setInterval(INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationProviderClient = LocationServices.getFusedLocationProviderClient(rootView.getContext());

        // Set up views
        distanceView = rootView.findViewById(R.id.stop_geocaching_distance);
        distanceView.setTextSize(FontSize.H6);

        // Get target information and check if it's valid
        initTargetLocation();
        // Without target coordinates the guidance is hidden and the next button is shown, so the
        // user can still move on; onStart then does no location work.
        if (targetLocation == null) {
            distanceView.setVisibility(View.GONE);
            rootView.findViewById(R.id.stop_next_next).setVisibility(View.VISIBLE);
        }

        // Update title color
        Integer titleColor = TourMLManager
                .getInstance()
                .getColorProperty(mStop, "poi_next_text_color");
        if (titleColor != null) {
            distanceView.setTextColor(titleColor);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // No permission request or location lookup happens for a stop that has no target.
        if (targetLocation != null) {
            // Request permission if not already granted
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                checkDeviceSettings();
            }
            else { // permission not granted
                Log.w(LOG_TAG, "Permission ACCESS_FINE_LOCATION not granted");
                // The result handler checks the permission again itself rather than reading
                // grantResults or this request code.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        0 /* request code */);
            }

            // Set last known location (may be outdated)
            locationProviderClient.getLastLocation().addOnSuccessListener(this::processLocation);
        }
    }

    @Override
    public void onStop() {
        // Updates are removed before the superclass stops, so no callback reaches the view after
        // the fragment stops.
        stopUpdates();
        super.onStop();
    }

    // --------------------------------------------------------------------------------------------
    // Permission results
    // --------------------------------------------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Check if user granted permission
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            checkDeviceSettings();
        }
        else { // permission not granted
            Log.w(LOG_TAG, "User did not grant permission");
            onGpsDenied();
        }
    }

    // --------------------------------------------------------------------------------------------
    // Device settings check
    // --------------------------------------------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");

        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, including a cancelled dialog, shows the GPS-disabled
        // message with a tap-to-retry action.
        if (resultCode == Activity.RESULT_OK) {
            startUpdates();
        }
        else { // GPS cannot be enabled
            onGpsDisabled();
        }
    }

    /**
     * Check if user's device setting are compatible with the current request.
     */
    private void checkDeviceSettings() {
        Log.d(LOG_TAG, "Check device settings");

        // Create location settings check (if there is no location available with
        // the current settings we need to prompt the user)
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Check location settings
        SettingsClient client = LocationServices.getSettingsClient(getContext());
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // Process result
        // 1. Device setting are okay, go with it
        // 2. Device setting are not okay, propose settings resolution
        // 3. Device setting are not okay and there is no resolution
        // Bound to the activity, so a check that ends after the screen stops starts no updates.
        task.addOnSuccessListener(getActivity(), (LocationSettingsResponse response) -> startUpdates());
        // A failure that cannot be resolved leaves the text unchanged and starts no updates.
        task.addOnFailureListener(exception -> {
            Log.w(LOG_TAG, "Location settings are not okay");

            if (exception instanceof ResolvableApiException) {
                ResolvableApiException resolvable = (ResolvableApiException) exception;
                try {
                    // This opens the system dialog for changing location settings; request code 1
                    // is not checked anywhere in this class.
                    resolvable.startResolutionForResult(getActivity(), 1);
                }
                catch (IntentSender.SendIntentException sendEx) {
                    // Can't fix the problem => nothing more is done
                }
            }
        });
    }

    // --------------------------------------------------------------------------------------------
    // Location updates management
    // --------------------------------------------------------------------------------------------

    /**
     * Start listening for location updates.
     */
    private void startUpdates() {
        Log.d(LOG_TAG, "Start listening for location updates");

        // The placeholder stays until the first fix arrives, and the tap action from an earlier
        // denied or disabled state is cleared.
        distanceView.setText("...");
        distanceView.setOnClickListener(null);
        // A null looper delivers callbacks on the calling thread's looper, here the main thread,
        // so the callback can touch the view directly.
        locationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * Stop listening for location updates.
     */
    private void stopUpdates() {
        Log.d(LOG_TAG, "Stop listening for location updates");
        locationProviderClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Location callback.
     */
    private final LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult result) {
            // A null result is ignored, and only the newest location in a batch is used.
            if (result != null) {
                Log.d(LOG_TAG, "onLocationResult()");
                processLocation(result.getLastLocation());
            }
        }
    };

    /**
     * Process given location results.
     */
    private void processLocation(Location location) {
        // Also guards the last-known-location lookup, which can succeed with a null location.
        if (targetLocation == null || location == null) {
            return;
        }

        Log.d(LOG_TAG, "processLocation: accuracy=" + location.getAccuracy() + ", provider=" + location.getProvider());

        // Calculate distance to target
        int distance = (int) location.distanceTo(targetLocation);

        // Display distance to target
        String distanceFormat = TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(), "geocaching_distance");
        // The translated format must take a single int argument such as %d.
        distanceView.setText(String.format(distanceFormat, distance));

        // Check if user is near enough
        if (distance < targetRadius) {
            Log.d(LOG_TAG, "processLocation: target in proximity => go to next stop");
            // Entering the radius moves to the next stop without any user action.
            openNext();
        }
    }

    // --------------------------------------------------------------------------------------------
    // Helpers
    // --------------------------------------------------------------------------------------------

    /**
     * Init target location data if possible.
     */
    private void initTargetLocation() {
        // Check for a valid stop
        if (nextStop == null) {
            return;
        }

        // Get target location
        String latitude = TourMLManager.getInstance().getProperty(nextStop, "geoposition_latitude");
        String longitude = TourMLManager.getInstance().getProperty(nextStop, "geoposition_longitude");

        // Check if latitude and longitude are set
        if (latitude != null && longitude != null) {
            targetLocation = new Location("target");
            // Both coordinates must be present, since one alone leaves no target; a value that is
            // not a number makes parseDouble throw.
            targetLocation.setLatitude(Double.parseDouble(latitude));
            targetLocation.setLongitude(Double.parseDouble(longitude));

            // Get target radius
            String radiusProperty = TourMLManager
                    .getInstance()
                    .getProperty(nextStop, "geoposition_outer_radius");

            // The radius is in metres; a value that is not a number makes parseFloat throw.
            targetRadius = (radiusProperty != null)
                    ? Float.parseFloat(radiusProperty)
                    : DEFAULT_RADIUS;
        }
        else { // location is not set
            Log.w(LOG_TAG, "'" + nextStop.getTitle() + "' has no geoposition");
        }
    }

    /**
     * Update UI when GPS is disabled on the device.
     */
    private void onGpsDisabled() {
        distanceView.setText(
                TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(),
                        "ui_gps_disabled"));

        // Tapping runs the settings check again, which can show the resolution dialog once more.
        distanceView.setOnClickListener(view -> checkDeviceSettings());
    }

    /**
     * Update UI when GPS is denied by the user.
     */
    private void onGpsDenied() {
        distanceView.setText(
                TranslationManager.getInstance().getTranslationForDefaultLocale(getContext(),
                        "ui_gps_denied"));

        // When permission was denied, the app's system settings page is opened so the user can
        // grant it there.
        distanceView.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
            startActivity(intent);
        });
    }
}

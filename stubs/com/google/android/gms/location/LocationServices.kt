// Stand-in for Play services location (part of Google Play services, a device service not
// available here): only the members this app calls, backed by android.location.LocationManager.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Task

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)

    @JvmStatic
    fun getSettingsClient(context: Context) = SettingsClient(context)
}

class LocationRequest {
    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
    }

    var interval = 0L
    var priority = PRIORITY_HIGH_ACCURACY
}

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location?
        get() = locations.lastOrNull()
}

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
}

class LocationSettingsRequest(val requests: List<LocationRequest>) {
    class Builder {
        private val requests = mutableListOf<LocationRequest>()

        fun addLocationRequest(request: LocationRequest) = apply { requests.add(request) }

        fun build() = LocationSettingsRequest(requests)
    }
}

class LocationSettingsResponse

/** Settings are fine when a location provider is enabled; otherwise the location settings screen resolves them. */
class SettingsClient(context: Context) {
    private val manager = context.getSystemService(LocationManager::class.java)

    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> =
        if (manager.locatingProviders().isNotEmpty()) {
            Task.forResult(LocationSettingsResponse())
        } else {
            Task.forException(ResolvableApiException(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
        }
}

/** The enabled providers that locate the device: the settings check and the updates both use these. */
private fun LocationManager.locatingProviders() = getProviders(true) - LocationManager.PASSIVE_PROVIDER

/** Locations from the enabled providers (GPS, network). */
@SuppressLint("MissingPermission")
class FusedLocationProviderClient(context: Context) {
    private val manager = context.getSystemService(LocationManager::class.java)
    private val listeners = mutableMapOf<LocationCallback, LocationListener>()

    /** The newest of the providers' last known locations. */
    fun getLastLocation(): Task<Location?> =
        Task.forResult(manager.locatingProviders().mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.elapsedRealtimeNanos })

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void?> {
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        listeners[callback] = listener
        manager.locatingProviders().forEach {
            manager.requestLocationUpdates(it, request.interval, 0f, listener, looper ?: Looper.myLooper()!!)
        }
        return Task.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        listeners.remove(callback)?.let { manager.removeUpdates(it) }
        return Task.forResult(null)
    }
}

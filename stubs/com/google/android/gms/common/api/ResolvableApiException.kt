// Stand-in for Play services' ResolvableApiException (part of Google Play services, a device
// service not available here): a failure that an activity started for a result can resolve.
package com.google.android.gms.common.api

import android.app.Activity
import android.content.Intent
import android.content.IntentSender

class ResolvableApiException(private val resolution: Intent) : Exception("Resolution required") {

    @Throws(IntentSender.SendIntentException::class)
    fun startResolutionForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(resolution, requestCode)
    }
}

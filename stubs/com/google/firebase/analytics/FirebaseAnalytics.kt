// Stand-in for Firebase Analytics (an analytics service, not available here): only the members
// this app calls. Screens are logged.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.util.Log

class FirebaseAnalytics private constructor() {

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context?) = instance
    }

    fun setCurrentScreen(activity: Activity?, screenName: String?, screenClassOverride: String?) {
        Log.i("FirebaseAnalytics", "screen: $screenName ($screenClassOverride)")
    }
}

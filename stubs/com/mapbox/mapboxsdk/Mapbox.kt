// Stand-in for the Mapbox Maps SDK (a map SDK backed by Mapbox's servers, not available here):
// only the member this app calls. It keeps the access token.
package com.mapbox.mapboxsdk

import android.content.Context

class Mapbox private constructor(val accessToken: String) {

    companion object {
        @JvmStatic
        var instance: Mapbox? = null
            private set

        @JvmStatic
        fun getInstance(context: Context, accessToken: String): Mapbox = Mapbox(accessToken).also { instance = it }
    }
}

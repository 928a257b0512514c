package com.aldenor.orpheodroidui.managers

import android.content.Context
import android.preference.PreferenceManager

object VisioguideManager {

    /** A visioguide device has visioguide=true in the default shared preferences. */
    fun isVisioguide(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("visioguide", false)
}

/*
 * Holds app-wide flags and gives every screen the TourML data, loading it once from the bundled
 * application.xml.
 */
package com.aldenor.orpheodroidui

import android.app.Application
import android.content.Context
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.extended.Application as TourApplication

class OrpheoApplication : Application() {

    companion object {
        @JvmField
        var isDebugModeEnabled = false

        /** The loaded TourML data; at first use, the app's `application.xml` asset. */
        @JvmStatic
        fun getTourApplication(context: Context): TourApplication {
            val manager = TourMLManager.getInstance()
            // Cached in TourMLManager, so later calls and other TourMLManager users see the same
            // parsed data.
            return manager.application
                ?: context.assets.open("application.xml").use { TourApplication.load(it) }.also { manager.application = it }
        }
    }
}

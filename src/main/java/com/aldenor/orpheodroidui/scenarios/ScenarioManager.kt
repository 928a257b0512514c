package com.aldenor.orpheodroidui.scenarios

import android.content.Context
import android.content.SharedPreferences
import android.widget.Button
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour

/**
 * Scenario rules: chaining, bag items, intro, map markers, and per tour the visited stops, the last
 * visited stop and the score (kept in shared preferences).
 */
object ScenarioManager {

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences("scenarios", Context.MODE_PRIVATE)

    /** A tour chains its stops when its property `chaining` is "true". */
    @JvmStatic
    fun hasChaining(tour: Tour?): Boolean = tour?.propertySet?.get("chaining") == "true"

    @JvmStatic
    fun isBagItem(stop: Stop?): Boolean = TourMLManager.getInstance().isProperty(stop, "bag_item")

    /** The intro stop is named by the tour's `intro_ref`. */
    @JvmStatic
    fun isIntro(tour: Tour?, stopId: String): Boolean = tour?.propertySet?.get("intro_ref") == stopId

    /** A map marker is a stop with a geoposition. */
    @JvmStatic
    fun hasMapMarker(tour: Tour?, stop: Stop?): Boolean {
        val manager = TourMLManager.getInstance()
        return manager.getProperty(stop, "geoposition_latitude") != null && manager.getProperty(stop, "geoposition_longitude") != null
    }

    @JvmStatic
    fun isVisited(context: Context?, tourId: String, stopId: String): Boolean =
        context != null && preferences(context).getStringSet("visited_$tourId", emptySet())!!.contains(stopId)

    /** Marks the stop visited; a stop not visited before becomes the last visited one. */
    @JvmStatic
    fun visitStop(context: Context, tour: Tour, stop: Stop) {
        if (isVisited(context, tour.id, stop.id)) return
        val visited = preferences(context).getStringSet("visited_${tour.id}", emptySet())!! + stop.id
        preferences(context).edit()
            .putStringSet("visited_${tour.id}", visited)
            .putString("last_visited_${tour.id}", stop.id)
            .apply()
    }

    @JvmStatic
    fun getLastVisitedStopId(context: Context, tourId: String): String? =
        preferences(context).getString("last_visited_$tourId", null)

    @JvmStatic
    fun getScore(context: Context, tourId: String): Int = preferences(context).getInt("score_$tourId", 0)

    @JvmStatic
    fun addToScore(context: Context, tour: Tour, points: Int) {
        preferences(context).edit().putInt("score_${tour.id}", getScore(context, tour.id) + points).apply()
    }

    /** Applies the theme's chaining button colours when they are set. */
    @JvmStatic
    fun styleChainingButton(context: Context, tour: Tour?, stop: Stop?, button: Button) {
        ThemeManager.getInstance().getProperty("theme_chaining_button_bg_color")?.let { button.setBackgroundColor(it) }
        ThemeManager.getInstance().getProperty("theme_chaining_button_text_color")?.let { button.setTextColor(it) }
    }
}

package com.aldenor.orpheodroidcontroller.managers.tourml

import android.graphics.Color
import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidmodel.tourml.extended.Application

/**
 * Access to the loaded TourML data: tours, stops, their properties and assets.
 */
class TourMLManager private constructor() {

    companion object {
        private val instance = TourMLManager()

        @JvmStatic
        fun getInstance() = instance

        /** A colour value: a decimal ARGB integer or a colour string such as "#FF0000". */
        @JvmStatic
        fun parseColor(value: String): Int = value.toIntOrNull() ?: Color.parseColor(value)
    }

    /** The loaded application data. */
    var application: Application? = null

    private var currentStop: Stop? = null

    /** The current tour: the application's first one. */
    val currentTour: Tour?
        get() = application?.tourList?.firstOrNull()

    fun setCurrentStop(stop: Stop?) {
        currentStop = stop
    }

    fun getStopById(tour: Tour?, id: String): Stop? = tour?.stopList?.firstOrNull { it.id == id }

    /** The stops that the stop's connections lead to, by ascending priority. */
    fun getNextStops(tour: Tour?, stop: Stop?): List<Stop> {
        if (tour == null || stop == null) return emptyList()
        return tour.connectionList.filter { it.srcId == stop.id }.sortedBy { it.priority }
            .mapNotNull { getStopById(tour, it.destId) }
    }

    fun getProperty(stop: Stop?, name: String): String? = stop?.propertySet?.get(name)

    @JvmName("getPropertyAs")
    @Suppress("UNCHECKED_CAST")
    fun <T> getProperty(stop: Stop?, name: String): T? = getProperty(stop, name) as T?

    /** The first of the given properties that the stop holds. */
    fun getProperty(stop: Stop?, names: List<String>): String? = names.firstNotNullOfOrNull { getProperty(stop, it) }

    fun isProperty(stop: Stop?, name: String): Boolean = getProperty(stop, name) == "true"

    fun getColorProperty(stop: Stop?, name: String): Int? = getProperty(stop, name)?.let { parseColor(it) }

    /** The tour's asset that the stop refers to with this usage. */
    fun getAsset(tour: Tour?, stop: Stop?, usage: String): Asset? {
        val ref = stop?.assetRefList?.firstOrNull { it.usage == usage } ?: return null
        return tour?.assetList?.firstOrNull { it.id == ref.id }
    }
}

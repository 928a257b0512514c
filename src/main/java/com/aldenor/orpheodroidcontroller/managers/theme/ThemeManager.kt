package com.aldenor.orpheodroidcontroller.managers.theme

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager

/**
 * The application's theme: its properties and assets. Properties whose name holds "color" are
 * parsed colours (Int); the others are strings.
 */
class ThemeManager private constructor() {

    companion object {
        private val instance = ThemeManager()

        @JvmStatic
        fun getInstance() = instance
    }

    fun getPropertyString(name: String): String? = TourMLManager.getInstance().application?.propertySet?.get(name)

    fun getProperty(name: String): Int? = getProperty<Any>(name) as? Int

    @JvmName("getPropertyAs")
    @Suppress("UNCHECKED_CAST")
    fun <T> getProperty(name: String): T? {
        val value = getPropertyString(name) ?: return null
        return (if (name.contains("color", ignoreCase = true)) TourMLManager.parseColor(value) else value) as T?
    }

    fun getColor(name: String, defaultColor: Int): Int = getProperty(name) ?: defaultColor

    /** URI of the first source of the theme asset with this id. */
    fun getAssetUri(name: String): String? =
        TourMLManager.getInstance().application?.assetList?.firstOrNull { it.id == name }?.sourceList?.firstOrNull()?.uri
}

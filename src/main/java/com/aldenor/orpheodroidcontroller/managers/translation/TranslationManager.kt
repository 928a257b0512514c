package com.aldenor.orpheodroidcontroller.managers.translation

import android.content.Context

/**
 * Translations: the app's string resource named by the key, in the default locale.
 */
class TranslationManager private constructor() {

    companion object {
        private val instance = TranslationManager()

        @JvmStatic
        fun getInstance() = instance
    }

    /** The translation, or the key itself when there is none. */
    fun getTranslationForDefaultLocale(context: Context?, key: String): String {
        val id = context?.resources?.getIdentifier(key, "string", context.packageName) ?: 0
        return if (id != 0) context!!.getString(id) else key
    }
}

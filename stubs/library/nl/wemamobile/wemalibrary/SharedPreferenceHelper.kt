// Stand-in for the in-house library (nl.wemamobile): strings in the app's default preferences.
package nl.wemamobile.wemalibrary

import android.content.Context
import android.content.SharedPreferences

object SharedPreferenceHelper {
    private fun preferences(): SharedPreferences {
        val context = globalContext.applicationContext
        return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    fun savePreferenceString(key: String, value: String) {
        preferences().edit().putString(key, value).apply()
    }

    fun getPreferenceString(key: String, default: String): String =
        preferences().getString(key, default) ?: default
}

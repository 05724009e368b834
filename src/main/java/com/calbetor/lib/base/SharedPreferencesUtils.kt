package com.calbetor.lib.base

import android.content.Context
import android.content.SharedPreferences

/**
 * String values in the private preferences file [name]. put returns the editor, so the caller
 * decides when to apply.
 */
class SharedPreferencesUtils(context: Context, name: String) {

    private val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun get(key: String, default: String?): String? {
        return prefs.getString(key, default)
    }

    fun put(key: String, value: String?): SharedPreferences.Editor {
        // A null value removes the key.
        return prefs.edit().putString(key, value)
    }
}

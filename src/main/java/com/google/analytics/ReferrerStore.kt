package com.google.analytics

import android.content.Context
import com.calbetor.lib.base.appContext

/** Each install referrer parameter, saved under its own key. */
object ReferrerStore {

    fun record(key: String, value: String) {
        appContext.getSharedPreferences("install_referrer", Context.MODE_PRIVATE)
            .edit().putString(key, value).apply()
    }
}

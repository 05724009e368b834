package com.google.vending

import android.app.Activity

/** Told by AppWatcher when the app comes to the foreground or goes to the background. */
interface AppVisibilityListener {
    fun onAppForeground(activity: Activity)

    fun onAppBackground(activity: Activity)
}

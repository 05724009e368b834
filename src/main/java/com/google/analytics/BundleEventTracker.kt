/*
 * Sends each event and user property to one FirebaseAnalytics instance behind a lazy singleton.
 * The Firebase instance is fetched on the first call, so appContext must be set by then. Every
 * event is also written to the debug log.
 */
package com.google.analytics

import android.os.Bundle
import com.calbetor.lib.base.SDKInfo
import com.calbetor.lib.base.appContext
import com.google.firebase.analytics.FirebaseAnalytics

/** Events and user properties sent to Firebase Analytics. */
class BundleEventTracker private constructor() {

    private val analytics by lazy { FirebaseAnalytics.getInstance(appContext) }

    fun logEvent(eventName: String, parameters: Bundle?) {
        SDKInfo.d("FA", "key=$eventName,bundle=$parameters")
        analytics.logEvent(eventName, parameters)
    }

    fun setUserProperty(name: String, value: String?) {
        analytics.setUserProperty(name, value)
    }

    companion object {
        @JvmStatic
        val instance: BundleEventTracker by lazy { BundleEventTracker() }
    }
}

/*
 * Wraps Firebase app setup, push-topic subscription and Remote Config reads so that they do
 * nothing when the Firebase classes are absent. Each feature's presence is checked once through
 * AppUtil.canGetClass and cached in a lazy property; push and Remote Config calls also need the
 * core FirebaseApp class. Remote Config values come in through fetchRemoteConfig, which activates
 * them on the ThreadPool once the fetch completes. The typed getters then read the active values,
 * or fall back to false, "", 0 or 0.0 when Remote Config cannot be used.
 */
package com.plugin.analytics

import android.content.Context

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.calbetor.lib.base.OnCallBackListener
import com.calbetor.lib.base.ThreadPool
import com.calbetor.lib.base.kotlin.AppUtil

import java.util.Calendar

object FirebaseHelper {
    private fun canLoadFirebaseApp(): Boolean =
        AppUtil.canGetClass("com.google.firebase.FirebaseApp")

    /**
     * Evaluated only on first access, so the class check is never repeated and the result stays
     * fixed for the life of the process.
     */
    private val appAvailable by lazy { canLoadFirebaseApp() }

    internal fun hasFirebaseApp() = appAvailable
    fun initFirebaseApp(context: Context) {
        if (hasFirebaseApp()) {
            FirebaseApp.initializeApp(context)
        }
    }

    private fun canLoadMessaging(): Boolean =
        AppUtil.canGetClass("com.google.firebase.messaging.FirebaseMessaging")

    private val messagingAvailable by lazy { canLoadMessaging() }
    internal fun hasMessaging() = messagingAvailable
    @Deprecated("for test")
    @JvmStatic
    fun getToken(callBackListener: OnCallBackListener) {
        if (!hasMessaging()) {
            // Without the messaging class the callback still fires, with null, so the caller is
            // not left waiting.
            callBackListener.onCallBack(null)
            return
        }
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                callBackListener.onCallBack(
                    if (task.isSuccessful) {
                        task.result
                    } else {
                        null
                    }
                )
            }
    }

    private fun updatePushTopic(subscribe: Boolean, topic: String) {
        if (subscribe) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
        }
    }

    private fun canManagePush() = hasFirebaseApp() && hasMessaging()

    @JvmStatic
    @JvmOverloads
    fun setPushStatus(open: Boolean, channel: String = "daily1_${getGMT()}") {
        if (!canManagePush()) {
            return
        }
        // The subscribe or unsubscribe call runs on ThreadPool rather than on the caller's thread,
        // and nothing reports whether it succeeded.
        ThreadPool.addTask {
            updatePushTopic(open, channel)
        }
    }

    @JvmStatic
    fun getGMT(): Int {
        return try {
            val timeZone = Calendar.getInstance().timeZone
            // getOffset(0) reads the zone's offset at epoch instant 0. Integer division truncates
            // toward zero, so +5:30 (19800 s) gives 5 and -3:30 (-12600 s) gives -3.
            val rawOffsetInMillis = timeZone.getOffset(0).toLong()
            val offsetInSeconds = rawOffsetInMillis / 1000
            (offsetInSeconds / 3600).toInt()
        } catch (e: Exception) {
            0
        }
    }

    private fun canLoadRemoteConfig(): Boolean =
        AppUtil.canGetClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig")

    private val remoteConfigAvailable by lazy { canLoadRemoteConfig() }

    internal fun hasRemoteConfig() = remoteConfigAvailable
    fun fetchRemoteConfig() {
        if (!hasRemoteConfig()) {
            return
        }
        // The argument is the minimum fetch interval in seconds, so a fetch within 60 s of the
        // last successful one is served from cache.
        FirebaseRemoteConfig.getInstance().fetch(60).addOnCompleteListener {
            onRemoteFetchComplete(it)
        }
    }

    private fun canUseRemoteConfig() = hasFirebaseApp() && hasRemoteConfig()

    private fun onRemoteFetchComplete(task: Task<*>) {
        // Activation is queued whether or not the fetch succeeded, because the task is never
        // inspected.
        ThreadPool.addTask {
            activateRemoteConfig()
        }
    }

    private fun activateRemoteConfig() {
        FirebaseRemoteConfig.getInstance().activate()
    }

    @JvmStatic
    fun getRemoteBoolean(key: String): Boolean {
        // These getters read only activated values, so values that were fetched but not yet
        // activated are not visible here.
        if (!canUseRemoteConfig()) {
            return false
        }
        return FirebaseRemoteConfig.getInstance().getBoolean(key)
    }

    @JvmStatic
    fun getRemoteString(key: String): String {
        if (!canUseRemoteConfig()) {
            return ""
        }
        return FirebaseRemoteConfig.getInstance().getString(key)
    }
    @JvmStatic
    fun getRemoteLong(key: String): Long {
        if (!canUseRemoteConfig()) {
            return 0L
        }
        return FirebaseRemoteConfig.getInstance().getLong(key)
    }
    @JvmStatic
    fun getRemoteDouble(key: String): Double {
        if (!canUseRemoteConfig()) {
            return 0.0
        }
        return FirebaseRemoteConfig.getInstance().getDouble(key)
    }
}

/*
 * Connects app links and push tokens to the Adjust SDK and forwards each received deep link to one
 * listener set by the app. Launch intents go through resolvedDeepLink, which notifies the listener
 * with isDeferred=false before passing the URI, with the activity's referrer, to Adjust. Deferred
 * links arrive through resolvedDeferredDeeplinkListener with isDeferred=true. The listener lives
 * in one shared field, so only the latest setDeeplinkListener call receives links, and links that
 * arrive while it is null are dropped.
 */
package com.plugin.analytics

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustDeeplink
import com.adjust.sdk.Util
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage

object DeepLinkHelper {
    private var deeplinkListener: DeeplinkListener? = null

    interface DeeplinkListener {
        /**@param isDeferred true: deferred deeplink, false: deeplink from the launching intent
         * */
        fun onReceive(isDeferred: Boolean, uri: Uri)
    }
    
    private fun handlePushToken(context: Context, task: Task<*>) {
        // Only a successful task with a non-null result is used, and that result is cast to
        // String. Any other outcome leaves the Adjust push token unchanged.
        if (task.isSuccessful && task.result != null) {
            val token = task.result as String
            Adjust.setPushToken(token, context.applicationContext)
        }
    }

    @JvmStatic
    fun updateFCMToken(context: Context) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { handlePushToken(context, it) }
    }

    @JvmStatic
    fun isAdjustMessage(remoteMessage: RemoteMessage): Boolean {
        val data = remoteMessage.data
        return Util.isAdjustUninstallDetectionPayload(data)
    }

    @JvmStatic
    fun resolvedDeepLink(activity: Activity, intent: Intent?) {
        // An intent that is null or has no data URI ends the call before the listener or Adjust
        // sees anything.
        val uri = intent?.data ?: return
        deeplinkListener?.onReceive(false, uri)
        val adjustDeeplink = AdjustDeeplink(uri)
        val referrer = activity.referrer
        adjustDeeplink.setReferrer(referrer)
        Adjust.processDeeplink(adjustDeeplink, activity.applicationContext)
    }
    @JvmStatic
    internal fun resolvedDeferredDeeplinkListener(uri: Uri) {
        deeplinkListener?.onReceive(true, uri)
    }

    @JvmStatic
    fun setDeeplinkListener(listener: DeeplinkListener?) {
        deeplinkListener = listener
    }
}

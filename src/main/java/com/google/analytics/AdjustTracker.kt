/*
 * Sets up the Adjust SDK from manifest metadata and sends named, revenue and purchase events to
 * it, each one gated by a session sample check. Call init first: it reads the IAP key that
 * trackPurchase needs and registers the deferred deep link callback and the shared
 * AttributionRelay. Event names become Adjust tokens through Session.eventMap, and an empty token
 * drops the event. Each attribution change goes to the relay, which calls fetchAdid. The adid that
 * comes back is stored in Session, merged into EventParams and set as a Sentry tag.
 */
package com.google.analytics

import android.app.Application
import android.net.Uri
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.plugin.analytics.DeepLinkHelper
import com.plugin.analytics.InstallLink
import com.calbetor.lib.base.SDKInfo
import com.calbetor.lib.base.kotlin.AppUtil
import io.sentry.Sentry
import org.json.JSONObject

object AdjustTracker {

    private val attributionRelay = AttributionRelay()
    private var iapKey: String? = null

    fun init(application: Application) {
        iapKey = AppUtil.getMetaString("adjust_iap")
        val token = AppUtil.getMetaString("adjust_token")
        // Sandbox is used only when the "adjust_use_sandbox" flag is true; if the flag is missing,
        // production is used.
        val env = if (AppUtil.getMetaBoolean("adjust_use_sandbox", false)) {
            AdjustConfig.ENVIRONMENT_SANDBOX
        } else {
            AdjustConfig.ENVIRONMENT_PRODUCTION
        }
        val config = AdjustConfig(application, token, env).apply {
            setOnDeferredDeeplinkResponseListener(::onDeferredDeeplink)
            setOnAttributionChangedListener(attributionRelay)
            val allowedUrls = listOf("adjust.world", "adjust.com")
            setUrlStrategy(allowedUrls, true, false)
            enableSendingInBackground()
        }
        Adjust.initSdk(config)
    }

    fun getAttributionRelay(): AttributionRelay = attributionRelay

    fun trackEventByName(eventName: String?) {
        log("eventName=$eventName")
        // A name with no entry in the event map resolves to an empty string, so trackEventToken
        // returns without sending.
        trackEventToken(resolveEventToken(eventName))
    }

    fun trackEventToken(eventToken: String?) {
        log("eventToken=$eventToken")
        if (eventToken.isNullOrEmpty()) return
        trackAdjustEvent(AdjustEvent(eventToken))
    }

    private fun onAdidReceived(adid: String?) {
        // A null adid is stored as an empty string, and only a non-empty adid is merged into the
        // event params and tagged.
        Session.saveAdid(adid ?: "")
        if (!adid.isNullOrEmpty()) {
            EventParams.mergeParams(JSONObject().also { params ->
                runCatching { params.put("aj_u_id", adid) }
            })
            Sentry.setTag("sdk_aj_u_id", adid)
        }
    }

    fun fetchAdid() {
        Adjust.getAdid(::onAdidReceived)
    }

    private fun onDeferredDeeplink(uri: Uri): Boolean {
        val link = uri.toString()
        Session.saveDeeplink(link)
        InstallLink.deliverAdjustDeepLink(link)
        DeepLinkHelper.resolvedDeferredDeeplinkListener(uri)
        // Returning false tells Adjust not to open the link itself, so the link reaches the app
        // only through the three calls above.
        return false
    }

    fun trackRevenueEvent(eventName: String?, value: Double, currency: String) {
        log("eventName=$eventName,value=$value,currency=$currency")
        val eventToken = resolveEventToken(eventName)
        // resolveEventToken never returns null, so only the empty case needs a check.
        if (eventToken.isEmpty()) return
        trackAdjustEvent(AdjustEvent(eventToken).apply {
            setRevenue(value, currency)
        })
    }

    fun trackPurchase(price: Double, currency: String?) {
        log("purchase:price=$price,currency=$currency")
        // Before init the key is null, and purchases are ignored; an empty "adjust_iap" value is
        // ignored as well.
        val key = iapKey ?: return
        if (key.isEmpty()) return
        trackAdjustEvent(AdjustEvent(key).apply {
            setRevenue(price, currency)
        })
    }

    private fun trackAdjustEvent(event: AdjustEvent?) {
        if (!shouldSend()) return
        log("sendAdjustEvent=true")
        event?.let(Adjust::trackEvent)
    }

    // Events are only sent while the sample counter is within the limit
    private fun shouldSend(): Boolean {
        // For example, a counter of 5 with a limit of 5 still sends, but a counter of 6 does not.
        return Session.getSampleCounter() <= Session.getSampleLimit()
    }

    private fun resolveEventToken(eventName: String?): String {
        // optString returns an empty string when the name is null or absent.
        return Session.eventMap().optString(eventName)
    }

    private fun log(message: Any?) {
        SDKInfo.d("AJ", message)
    }
}

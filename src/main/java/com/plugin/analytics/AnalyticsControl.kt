/*
 * Turns the bridges' calls into tracker calls: ThinkingData through TDAnalytics directly; Adjust,
 * Facebook and Firebase through the com.google.analytics trackers; and two server requests through
 * NetWorkHelper. JSON that arrives as a string is parsed here, and bad JSON is logged instead of
 * being thrown back to the caller. setUserId stores the user id in this object's own preferences
 * file before passing it on, and getUserId and requestTagMessage read it back from there. Each
 * server request picks a live or debug URL key from the manifest meta-data, posts on ThreadPool,
 * and answers its callback on that worker thread.
 */
package com.plugin.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

import cn.thinkingdata.analytics.TDAnalytics
import com.adjust.sdk.OnAttributionChangedListener
import com.calbetor.lib.base.NetWorkHelper
import com.calbetor.lib.base.NetWorkListener
import com.calbetor.lib.base.OnCallBackDelegate
import com.calbetor.lib.base.OnCallBackListener
import com.calbetor.lib.base.appContext
import com.calbetor.lib.base.kotlin.AppUtil
import com.google.analytics.AdjustTracker
import com.google.analytics.BundleEventTracker
import com.google.analytics.FacebookTracker
import com.google.analytics.Session

import org.json.JSONObject

/**
 * The one entry the bridges call for analytics: events and user properties go to ThinkingData,
 * the rest to the trackers in com.google.analytics, and the server config and tag message are
 * posted to the game's server.
 */
object AnalyticsControl {
    private const val TAG = "AnalyticsControl"
    /**
     * This file holds only user_id.
     */
    private const val PREFS = "analytics.control"

    @JvmStatic
    fun setAdjustCallBack(listener: OnAttributionChangedListener?) {
        AdjustTracker.getAttributionRelay().setListener(listener)
    }

    @JvmStatic
    fun sendAdjustEventWithName(eventName: String?) = AdjustTracker.trackEventByName(eventName)

    @JvmStatic
    fun sendAdjustEventWithToken(eventToken: String?) = AdjustTracker.trackEventToken(eventToken)

    @JvmStatic
    fun sendFacebookEvent(eventName: String?, params: Bundle?) = FacebookTracker.logEvent(eventName, params)

    @JvmStatic
    fun sendFirebaseEvent(eventName: String, params: Bundle?) = BundleEventTracker.instance.logEvent(eventName, params)

    @JvmStatic
    fun setFirebaseUserProperty(name: String, value: String?) =
        BundleEventTracker.instance.setUserProperty(name, value)

    /** The Facebook deferred link; FacebookTracker saves it, "" until one has been fetched. */
    @JvmStatic
    fun requestDeepLink(callback: OnCallBackListener?) = FacebookTracker.fetchDeferredLink(callback)

    @JvmStatic
    fun getDeepLink(): String = Session.fbDeepLink()

    @JvmStatic
    fun sendPurchaseEvent(revenue: Float, currency: String?, productId: String?) {
        // Through the float's text, so 0.99f is reported as 0.99.
        val amount = revenue.toString().toDouble()
        AdjustTracker.trackPurchase(amount, currency)
        // A null productId leaves fb_content_id out, because JSONObject.put with a null value
        // removes the key.
        val params = JSONObject().apply { runCatching { put("fb_content_id", productId) } }
        FacebookTracker.logPurchase(amount, currency, params.toString())
    }

    /** Invalid or empty JSON sends the event without properties. */
    @JvmStatic
    fun sendThinkingDataEvent(eventName: String, paramsJSONStr: String?) {
        // Null or "" skips parsing; text such as "[1]" is not an object, so it is logged and the
        // event still goes out with {}.
        val properties = if (paramsJSONStr.isNullOrEmpty()) JSONObject() else try {
            JSONObject(paramsJSONStr)
        } catch (e: Exception) {
            Log.e(TAG, "event $eventName: properties are not a JSON object: $paramsJSONStr")
            JSONObject()
        }
        TDAnalytics.track(eventName, properties)
    }

    @JvmStatic
    fun setUserProperties(properties: JSONObject) = TDAnalytics.userSet(properties)

    @JvmStatic
    fun setOnceProperties(properties: JSONObject) = TDAnalytics.userSetOnce(properties)

    @JvmStatic
    fun setAddedProperty(key: String, value: Int) {
        TDAnalytics.userAdd(JSONObject().apply { runCatching { put(key, value) } })
    }

    /** Invalid JSON is logged and sets nothing. */
    @JvmStatic
    fun setTDPublicEventProperties(json: String?) {
        try {
            // Null becomes "", which JSONObject rejects, so a null argument is logged as invalid
            // and sets nothing.
            TDAnalytics.setSuperProperties(JSONObject(json ?: ""))
        } catch (e: Exception) {
            Log.e(TAG, "public event properties are not a JSON object: $json")
        }
    }

    @JvmStatic
    fun getUserDistinctId(): String = TDAnalytics.getDistinctId()

    /** The account set by setUserId, kept across launches; "" before any. */
    @JvmStatic
    fun getUserId(): String = prefs().getString("user_id", "") ?: ""

    @JvmStatic
    fun setUserId(userId: String?) {
        // With a null userId, putString removes the key, so getUserId gives "" again; null is
        // still passed to ThinkingData and Facebook.
        prefs().edit().putString("user_id", userId).apply()
        TDAnalytics.login(userId)
        FacebookTracker.setUserId(userId)
    }

    @JvmStatic
    fun sendAdSenseShow(placement: String?) =
        adSense("sdk_adsense_show", "sdk_placement" to placement)

    @JvmStatic
    fun sendAdSenseButtonShow(placement: String?, buttonName: String?) =
        adSense("sdk_adsense_button_show", "sdk_placement" to placement, "sdk_button_name" to buttonName)

    @JvmStatic
    fun sendAdSenseButtonClick(placement: String?, buttonName: String?) =
        adSense("sdk_adsense_button_click", "sdk_placement" to placement, "sdk_button_name" to buttonName)

    @JvmStatic
    fun sendAdSenseShowAd(platform: String?, adunit: String?) =
        adSense("sdk_adsense_show_ad", "sdk_platform" to platform, "sdk_adunit" to adunit)

    @JvmStatic
    fun sendAdSenseRewarded(placement: String?, adType: String?) =
        adSense("sdk_adsense_rewarded", "sdk_placement" to placement, "sdk_ad_type" to adType)

    private fun adSense(eventName: String, vararg params: Pair<String, String?>) {
        val properties = JSONObject()
        // Each pair is put on its own, and a null value leaves its key out. For example,
        // sendAdSenseShow(null) tracks sdk_adsense_show with {}.
        params.forEach { (key, value) -> runCatching { properties.put(key, value) } }
        TDAnalytics.track(eventName, properties)
    }

    /**
     * Posts the placement to url_const_config (url_const_config_debug when isTest). The listener
     * gets the server's answer, or null when the request fails.
     */
    @JvmStatic
    fun requestConstConfig(isTest: Boolean, placement: String?, listener: OnCallBackListener?) {
        val params = JSONObject().apply {
            // All three puts share one runCatching, so if one throws, the keys after it are
            // skipped; a null placement is simply absent.
            runCatching {
                put("placement", placement)
                put("packageName", appContext.packageName)
                put("version", AppUtil.appVersionName)
            }
        }
        // isTest only chooses the meta-data key; both variants take the same path.
        post(if (isTest) "url_const_config_debug" else "url_const_config", params, object : NetWorkListener {
            override fun onRequestSuccess(result: String) {
                listener?.onCallBack(result)
            }

            // The code and message are only logged, so the listener cannot tell a network error
            // from a non-200 reply.
            override fun onRequestFailed(code: Int, msg: String?) {
                Log.e(TAG, "const config failed: $code $msg")
                // Like the success call, this runs on the ThreadPool worker, not the main thread.
                listener?.onCallBack(null)
            }
        })
    }

    /** Posts the user's distinct id to url_tag_message (url_tag_message_debug when isDebug). */
    @JvmStatic
    fun requestTagMessage(isDebug: Boolean, delegate: OnCallBackDelegate?) {
        val params = JSONObject().apply {
            runCatching {
                put("distinctId", getUserDistinctId())
                // "" before any setUserId.
                put("userId", getUserId())
                put("packageName", appContext.packageName)
            }
        }
        post(if (isDebug) "url_tag_message_debug" else "url_tag_message", params, object : NetWorkListener {
            override fun onRequestSuccess(result: String) {
                // Called on the ThreadPool worker thread.
                delegate?.onSuccess(result)
            }

            override fun onRequestFailed(code: Int, msg: String?) {
                // code is -1 when no HTTP reply came, otherwise the HTTP status; msg may be null.
                delegate?.onFailure(code, msg)
            }
        })
    }

    private fun post(urlKey: String, params: JSONObject, listener: NetWorkListener) {
        val url = NetWorkHelper.log1(AppUtil.getMetaString(urlKey))
        // The flags change nothing in NetWorkHelper; the request always goes to ThreadPool.
        NetWorkHelper.makeHttpPostRequest(true, false, url, params, listener)
    }

    /**
     * Read through appContext, so it must be set before any user id call.
     */
    private fun prefs() = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}

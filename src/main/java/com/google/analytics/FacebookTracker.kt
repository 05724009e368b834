/*
 * Wraps Facebook app events. The setup calls check isAvailable and do nothing when the Facebook
 * SDK class cannot be loaded. The logging calls rely on facebookLogger instead, which stays null
 * until init runs, so any event logged before init is silently dropped. The deferred link fetch
 * stores the target URI in Session and passes it to the caller's callback. For purchases, the
 * amount is turned into a BigDecimal, the currency code into a Currency, and the JSON parameters
 * into a Bundle before logging.
 */
package com.google.analytics

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import com.facebook.applinks.AppLinkData
import com.calbetor.lib.base.OnCallBackListener
import com.calbetor.lib.base.SDKInfo
import com.calbetor.lib.base.appContext
import com.calbetor.lib.base.kotlin.AppUtil
import com.calbetor.lib.base.kotlin.asJsonToBundle
import java.math.BigDecimal
import java.util.Currency

object FacebookTracker {

    /**
     * Lazy, so the class lookup runs only on first use and its result is reused.
     */
    private val sdkAvailable by lazy { isSdkPresent() }

    private var facebookLogger: AppEventsLogger? = null

    private fun isSdkPresent(): Boolean {
        return AppUtil.canGetClass("com.facebook.FacebookSdk")
    }

    private val isAvailable: Boolean get() = sdkAvailable

    fun init(context: Context) {
        if (!isAvailable) return

        // The cast assumes the application context is an Application.
        val app = context.applicationContext as Application
        AppEventsLogger.activateApp(app)

        // Repeated init calls keep the first logger, but activateApp still runs on every call.
        if (facebookLogger == null) {
            facebookLogger = AppEventsLogger.newLogger(context)
        }
    }

    fun setUserId(id: String?) {
        if (!isAvailable) return
        AppEventsLogger.setUserID(id)
    }

    fun fetchDeferredLink(callback: OnCallBackListener?) {
        if (!isAvailable) {
            // When the SDK is absent, the callback gets null, the same as when there is no link.
            callback?.onCallBack(null)
            return
        }
        AppLinkData.fetchDeferredAppLinkData(appContext) { data ->
            handleDeferredLink(callback, data)
        }
    }

    private fun handleDeferredLink(callback: OnCallBackListener?, data: AppLinkData?) {
        val link = data?.targetUri?.toString()
        // A missing link is stored as an empty string, while the callback still receives null.
        Session.saveFbDeeplink(link ?: "")
        callback?.onCallBack(link)
    }

    fun logEvent(eventName: String?, parameters: Bundle?) {
        log("key=$eventName,bundle=$parameters")

        if (eventName.isNullOrEmpty()) return
        facebookLogger?.logEvent(eventName, parameters)

        // Also log the event under its configured alias, if any
        val alias = Session.eventAliases()[eventName]
        // An event that has an alias is logged twice, once under each name, with the same
        // parameters.
        if (!alias.isNullOrEmpty()) {
            facebookLogger?.logEvent(alias, parameters)
        }
    }

    fun logValueEvent(key: String, value: Double, parameters: Bundle?) {
        log("key=$key,valueToSum=$value,bundle=$parameters")
        if (key.isEmpty()) return
        // This overload logs the value as the event's value to sum.
        facebookLogger?.logEvent(key, value, parameters)
    }

    fun logPurchase(amount: Double, currency: String?, parameters: String?) {
        val value = BigDecimal.valueOf(amount)
        // A null or unknown currency code becomes a null Currency instead of throwing.
        val iso = runCatching { Currency.getInstance(currency) }.getOrNull()
        logPurchaseInternal(value, iso, asJsonToBundle(parameters))
    }

    private fun logPurchaseInternal(
        amount: BigDecimal,
        currency: Currency?,
        parameters: Bundle?
    ) {
        log("amount=$amount,currency=$currency,bundle=$parameters")
        facebookLogger?.logPurchase(amount, currency, parameters)
    }

    private fun log(message: String) {
        SDKInfo.d("FB", message)
    }
}

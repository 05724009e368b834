/*
 * Wraps a PubMatic POBInterstitial so it can serve as a CustomInterstitialAdapter.
 * loadCustomNetworkAd reads the slot configuration, builds the interstitial with a listener and
 * starts a load, then stores it in pobInterstitial, which isAdReady, show and destory later use.
 * SDK callbacks go to mLoadListener for load results and to mImpressListener for show, click,
 * close and show-failure events. A load must come before show; otherwise show reports an error
 * instead of displaying.
 */
package com.anythink.network.pubmatic

import android.app.Activity
import android.content.Context

import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial

import org.json.JSONObject

class PubMaticInterstitialAdapter : CustomInterstitialAdapter() {
    private var pobInterstitial: POBInterstitial? = null
    private var placementId = ""

    override fun loadCustomNetworkAd(
        context: Context,
        serverExtra: Map<String, Any?>,
        localExtra: Map<String, Any?>
    ) {
        // If slot_id is missing, is not a String or is not valid JSON, the parse falls back to an
        // empty JSONObject, so every key below takes its default.
        val jsonObject = runCatching { JSONObject(serverExtra.get("slot_id") as? String) }.getOrDefault(JSONObject())
        val publisherId = jsonObject.optString("publisher_id")
        val profileId = jsonObject.optInt("profile_id", 0)
        val adunitId = jsonObject.optString("adunit_id", "")
        // Example: publisher_id "p", profile_id 12 and adunit_id "u" give "p-12-u"; an empty
        // config gives "-0-".
        placementId = "$publisherId-$profileId-$adunitId"
        logInfo("placementId=$placementId")

        // The listener is attached inside apply, before loadAd is called below, so load callbacks
        // already have a receiver.
        val tmpPobInterstitial = POBInterstitial(context, publisherId, profileId, adunitId).apply {
            setListener(object : POBInterstitial.POBInterstitialListener() {
                override fun onAdReceived(interstitial: POBInterstitial) {
                    logInfo("onAdCacheLoaded")
                    mLoadListener.onAdCacheLoaded()
                }

                override fun onAdFailedToLoad(interstitial: POBInterstitial, error: POBError) {
                    logInfo("onAdLoadError,$error")
                    mLoadListener.onAdLoadError(
                        "onAdFailedToLoad:",
                        error.toString()
                    )
                }

                override fun onAdOpened(interstitial: POBInterstitial) {
                    logInfo("onInterstitialAdShow")
                    mImpressListener.onInterstitialAdShow()
                }

                override fun onAdFailedToShow(interstitial: POBInterstitial, error: POBError) {
                    logInfo("onInterstitialAdVideoError,$error")
                    mImpressListener.onInterstitialAdVideoError(
                        "onAdFailedToShow",
                        error.toString()
                    )
                }

                override fun onAdClicked(interstitial: POBInterstitial) {
                    logInfo("onInterstitialAdClicked")
                    mImpressListener.onInterstitialAdClicked()
                }

                override fun onAdClosed(interstitial: POBInterstitial) {
                    logInfo("onInterstitialAdClose")
                    mImpressListener.onInterstitialAdClose()
                }
            })
        }

        tmpPobInterstitial.setVideoListener(object : POBInterstitial.POBVideoListener() {})
        tmpPobInterstitial.loadAd()
        // Each load replaces the stored instance, and isAdReady, show and destory act on whichever
        // one the latest load stored.
        pobInterstitial = tmpPobInterstitial

    }

    override fun isAdReady(): Boolean {
        // Returns false before any load and after destory, because the field is null then.
        return pobInterstitial?.isReady ?: false
    }

    override fun show(activity: Activity?) {
        logInfo("show")
        // When show is called before a load or after destory, the failure goes through
        // mImpressListener instead of an exception.
        if (pobInterstitial == null) {
            mImpressListener.onInterstitialAdVideoError(
                "onAdFailedToShow",
                "pobInterstitial is null",
            )
            return
        }
        pobInterstitial?.show()
    }

    override fun destory() {
        // Setting the field to null after destroy makes isAdReady return false and sends later
        // show calls down the error path.
        pobInterstitial?.destroy()
        pobInterstitial = null
    }

    override fun getNetworkPlacementId(): String {
        // Stays empty until the first load sets it.
        return placementId
    }

    override fun getNetworkSDKVersion(): String {
        return PubMaticManager.networkSDKVersion()
    }

    override fun getNetworkName(): String {
        return PubMaticManager.networkName()
    }

    // Logging is disabled.
    private fun logInfo(info: Any) {}
}

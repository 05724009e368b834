/*
 * Wraps a PubMatic POBRewardedAd so it can serve as a CustomRewardVideoAdapter, following the same
 * load, store and show flow as the interstitial adapter. Unlike that adapter, it gets the ad from
 * the getRewardedAd factory, which may return null; a null result is reported at once as a load
 * error. Load results go to mLoadListener. Play start, clicks, rewards, close and show failures go
 * to mImpressionListener. show and destory act only on the instance stored by the latest load.
 */
package com.anythink.network.pubmatic

import android.app.Activity
import android.content.Context

import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.openwrap.core.POBReward
import com.pubmatic.sdk.rewardedad.POBRewardedAd

import org.json.JSONObject

class PubMaticRewardedVideoAdapter : CustomRewardVideoAdapter() {
    private var rewardedAd: POBRewardedAd? = null
    private var placementId = ""

    override fun isAdReady(): Boolean {
        // Returns false before a load, after destory, or when getRewardedAd returned null.
        return rewardedAd?.isReady ?: false
    }

    override fun loadCustomNetworkAd(
        context: Context,
        serverExtra: Map<String, Any?>,
        localExtra: Map<String, Any?>
    ) {
        // A missing, non-String or malformed slot_id leaves an empty object, so the ids fall back
        // to "", 0 and "".
        val jsonObject = runCatching { JSONObject(serverExtra.get("slot_id") as? String) }.getOrDefault(JSONObject())
        val publisherId = jsonObject.optString("publisher_id")
        val profileId = jsonObject.optInt("profile_id", 0)
        val adunitId = jsonObject.optString("adunit_id", "")
        // Example: publisher_id "p", profile_id 12 and adunit_id "u" give "p-12-u".
        placementId = "$publisherId-$profileId-$adunitId"
        logInfo("placementId=$placementId")

        // getRewardedAd may return null. In that case no listener is set and no load starts, so
        // the load error is reported below. rewardedAd stays null, so isAdReady is false and show
        // reports a failure.
        rewardedAd =
            POBRewardedAd.getRewardedAd(context, publisherId, profileId, adunitId)?.apply {
                // The listener is set inside apply before loadAd on the same instance, so no load
                // callback arrives without a receiver.
                setListener(object : POBRewardedAd.POBRewardedAdListener() {
                    override fun onAdReceived(pobRewardedAd: POBRewardedAd) {
                        logInfo("onAdCacheLoaded")
                        mLoadListener.onAdCacheLoaded()
                    }

                    override fun onAdFailedToLoad(pobRewardedAd: POBRewardedAd, error: POBError) {
                        logInfo("onAdLoadError,$error")
                        mLoadListener.onAdLoadError(
                            "onAdFailedToLoad",
                            error.toString()
                        )
                    }

                    override fun onAdFailedToShow(pobRewardedAd: POBRewardedAd, error: POBError) {
                        logInfo("onAdLoadError,$error")
                        mImpressionListener.onRewardedVideoAdPlayFailed(
                            "onAdFailedToShow",
                            error.toString()
                        )
                    }

                    override fun onAdOpened(pobRewardedAd: POBRewardedAd) {
                        logInfo("onRewardedVideoAdPlayStart")
                        mImpressionListener.onRewardedVideoAdPlayStart()
                    }

                    override fun onAdClicked(pobRewardedAd: POBRewardedAd) {
                        logInfo("onRewardedVideoAdPlayClicked")
                        mImpressionListener.onRewardedVideoAdPlayClicked()
                    }

                    // Only the fact of a reward is forwarded; the POBReward contents are not
                    // passed to onReward.
                    override fun onReceiveReward(pobRewardedAd: POBRewardedAd, reward: POBReward) {
                        logInfo("onReward")
                        mImpressionListener.onReward()
                    }

                    override fun onAdClosed(pobRewardedAd: POBRewardedAd) {
                        logInfo("onRewardedVideoAdClosed")
                        mImpressionListener.onRewardedVideoAdClosed()
                    }

                })
                loadAd()
            }
        if (rewardedAd == null) {
            mLoadListener.onAdLoadError("getRewardedAd", "rewardedAd is null")
        }
    }

    override fun show(activity: Activity?) {
        logInfo("show")
        // This path runs before any load, after destory, or when getRewardedAd gave null.
        if (rewardedAd == null) {
            mImpressionListener.onRewardedVideoAdPlayFailed(
                "onAdFailedToShow",
                "pobInterstitial is null",
            )
            return
        }
        rewardedAd?.show()
    }

    override fun destory() {
        // Clearing the field after destroy makes isAdReady false and sends later show calls to the
        // failure report.
        rewardedAd?.destroy()
        rewardedAd = null
    }

    override fun getNetworkPlacementId(): String {
        // Stays empty until a load sets it; it is set even when getRewardedAd returns null.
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

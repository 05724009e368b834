// Stand-in for PubMatic OpenWrap's rewarded ad: loads (fails when an id is empty) and shows (opens, rewards, closes) through its listener; logs one line per call.
package com.pubmatic.sdk.rewardedad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBReward;

public class POBRewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String publisherId, adUnitId;
    private POBRewardedAdListener listener;
    private boolean ready;

    private POBRewardedAd(String publisherId, String adUnitId) {
        this.publisherId = publisherId;
        this.adUnitId = adUnitId;
    }

    public static POBRewardedAd getRewardedAd(Context context, String publisherId, int profileId, String adUnitId) {
        System.out.println("PubMaticStub: getRewardedAd " + publisherId + "/" + profileId + "/" + adUnitId);
        return new POBRewardedAd(publisherId, adUnitId);
    }

    public void setListener(POBRewardedAdListener listener) {
        this.listener = listener;
        System.out.println("PubMaticStub: rewarded setListener");
    }

    public void loadAd() {
        System.out.println("PubMaticStub: rewarded loadAd");
        // Answers on a later main-loop turn without any ad request, where the OpenWrap SDK fetches
        // a real ad first.
        main.post(() -> {
            if (publisherId.isEmpty() || adUnitId.isEmpty()) {
                listener.onAdFailedToLoad(this, new POBError(POBError.INVALID_REQUEST, "publisher id and ad unit id are required"));
            } else {
                ready = true;
                listener.onAdReceived(this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        System.out.println("PubMaticStub: rewarded show ready=" + ready);
        main.post(() -> {
            if (!ready) {
                listener.onAdFailedToShow(this, new POBError(POBError.AD_NOT_READY, "no ad loaded"));
                return;
            }
            ready = false;
            listener.onAdOpened(this);
            // Rewards and closes at once with nothing on screen; in the SDK, these follow the user
            // watching and then dismissing the ad.
            listener.onReceiveReward(this, new POBReward());
            listener.onAdClosed(this);
        });
    }

    public void destroy() {
        ready = false;
        System.out.println("PubMaticStub: rewarded destroy");
    }

    public abstract static class POBRewardedAdListener {
        public void onAdReceived(POBRewardedAd ad) {}

        public void onAdFailedToLoad(POBRewardedAd ad, POBError error) {}

        public void onAdFailedToShow(POBRewardedAd ad, POBError error) {}

        public void onAdOpened(POBRewardedAd ad) {}

        public void onAdClicked(POBRewardedAd ad) {}

        public void onReceiveReward(POBRewardedAd ad, POBReward reward) {}

        public void onAdClosed(POBRewardedAd ad) {}
    }
}

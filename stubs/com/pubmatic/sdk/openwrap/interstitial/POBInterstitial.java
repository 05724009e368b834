// Stand-in for PubMatic OpenWrap's interstitial: loads (fails when an id is empty) and shows (opens, closes) through its listener, until destroyed; logs one line per call.
package com.pubmatic.sdk.openwrap.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pubmatic.sdk.common.POBError;

public class POBInterstitial {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String publisherId, adUnitId;
    private final int profileId;
    private POBInterstitialListener listener;
    private POBVideoListener videoListener;
    private boolean ready;

    public POBInterstitial(Context context, String publisherId, int profileId, String adUnitId) {
        this.publisherId = publisherId;
        this.profileId = profileId;
        this.adUnitId = adUnitId;
        System.out.println("PubMaticStub: POBInterstitial " + publisherId + "/" + profileId + "/" + adUnitId);
    }

    public void setListener(POBInterstitialListener listener) {
        this.listener = listener;
        System.out.println("PubMaticStub: interstitial setListener");
    }

    public void setVideoListener(POBVideoListener videoListener) {
        this.videoListener = videoListener;
        System.out.println("PubMaticStub: interstitial setVideoListener");
    }

    public void loadAd() {
        System.out.println("PubMaticStub: interstitial loadAd");
        // The listener answers on a later main-loop turn without any ad request being made; the
        // OpenWrap SDK fetches a real ad over the network first.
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
        System.out.println("PubMaticStub: interstitial show ready=" + ready);
        main.post(() -> {
            if (!ready) {
                listener.onAdFailedToShow(this, new POBError(POBError.AD_NOT_READY, "no ad loaded"));
                return;
            }
            ready = false;
            listener.onAdOpened(this);
            // Closes at once with nothing on screen; in the SDK, onAdClosed comes only when the
            // user dismisses the ad.
            listener.onAdClosed(this);
        });
    }

    public void destroy() {
        ready = false;
        System.out.println("PubMaticStub: interstitial destroy");
    }

    public abstract static class POBInterstitialListener {
        public void onAdReceived(POBInterstitial ad) {}

        public void onAdFailedToLoad(POBInterstitial ad, POBError error) {}

        public void onAdOpened(POBInterstitial ad) {}

        public void onAdFailedToShow(POBInterstitial ad, POBError error) {}

        public void onAdClicked(POBInterstitial ad) {}

        public void onAdClosed(POBInterstitial ad) {}
    }

    public abstract static class POBVideoListener {
    }
}

// Stand-in for the AnyThink mediation SDK's interstitial impression listener handed to a custom adapter.
package com.anythink.interstitial.unitgroup.api;

public interface CustomInterstitialEventListener {
    void onInterstitialAdShow();

    void onInterstitialAdVideoError(String code, String message);

    void onInterstitialAdClicked();

    void onInterstitialAdClose();
}

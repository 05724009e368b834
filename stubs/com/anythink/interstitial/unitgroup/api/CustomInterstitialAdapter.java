// Stand-in for the AnyThink mediation SDK's custom interstitial adapter base.
package com.anythink.interstitial.unitgroup.api;

import android.app.Activity;

import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomInterstitialAdapter extends ATBaseAdAdapter {
    /** Set by the SDK before it shows the ad. */
    public CustomInterstitialEventListener mImpressListener;

    public abstract void show(Activity activity);
}

// Stand-in for the AnyThink mediation SDK's custom rewarded-video adapter base.
package com.anythink.rewardvideo.unitgroup.api;

import android.app.Activity;

import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomRewardVideoAdapter extends ATBaseAdAdapter {
    /** Set by the SDK before it shows the ad. */
    public CustomRewardedVideoEventListener mImpressionListener;

    public abstract void show(Activity activity);
}

// Stand-in for the AnyThink mediation SDK's load listener handed to a custom adapter.
package com.anythink.core.api;

public interface ATCustomLoadListener {
    void onAdCacheLoaded();

    void onAdLoadError(String code, String message);
}

// Stand-in for the Adjust SDK's configuration: keeps the settings and listeners it is given.
package com.adjust.sdk;

import android.content.Context;

import java.util.List;

/**
 * Keeps settings for the stub Adjust; the context and setUrlStrategy's two flags are ignored,
 * since nothing here sends traffic.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;
    OnAttributionChangedListener attributionListener;
    OnDeferredDeeplinkResponseListener deferredDeeplinkListener;
    List<String> urlStrategyDomains;
    boolean sendInBackground;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionListener = listener;
    }

    public void setOnDeferredDeeplinkResponseListener(OnDeferredDeeplinkResponseListener listener) {
        deferredDeeplinkListener = listener;
    }

    public void setUrlStrategy(List<String> domains, boolean useSubdomains, boolean isDataResidency) {
        urlStrategyDomains = domains;
    }

    public void enableSendingInBackground() {
        sendInBackground = true;
    }
}

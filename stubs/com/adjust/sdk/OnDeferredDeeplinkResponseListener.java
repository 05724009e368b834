// Stand-in for the Adjust SDK listener OnDeferredDeeplinkResponseListener.
package com.adjust.sdk;

public interface OnDeferredDeeplinkResponseListener {
    boolean launchReceivedDeeplink(android.net.Uri deeplink);
}

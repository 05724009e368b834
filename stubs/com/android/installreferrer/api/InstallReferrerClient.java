// Stand-in for the Play Install Referrer library: answers the referrer the Play Store was given (setStoreReferrer), unavailable until one is set; logs one line per call.
package com.android.installreferrer.api;

import android.content.Context;

public class InstallReferrerClient {
    /** The referrer of the link the app was installed from, as the Play Store keeps it. */
    private static String storeReferrer;

    public static final class InstallReferrerResponse {
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int OK = 0;
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static void setStoreReferrer(String referrer) {
        storeReferrer = referrer;
    }

    public void startConnection(InstallReferrerStateListener listener) {
        log("startConnection referrer=" + storeReferrer);
        listener.onInstallReferrerSetupFinished(storeReferrer == null
                ? InstallReferrerResponse.SERVICE_UNAVAILABLE : InstallReferrerResponse.OK);
    }

    public ReferrerDetails getInstallReferrer() {
        return new ReferrerDetails(storeReferrer);
    }

    public void endConnection() {
        log("endConnection");
    }

    private static void log(String line) {
        System.out.println("InstallReferrerStub: " + line);
    }
}

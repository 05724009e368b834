// Stand-in for the AppLovin SDK: keeps what it is given and logs one line per call.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinEventService eventService = new AppLovinEventService();
    public String sdkKey;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public void initializeSdk(String sdkKey) {
        this.sdkKey = sdkKey;
        System.out.println("AppLovinStub: initializeSdk key=" + sdkKey);
    }

    public AppLovinEventService getEventService() {
        return eventService;
    }
}

// Stand-in for the Adjust SDK: keeps what it is given and logs one line per call; deliverAttribution and deliverDeferredDeeplink play Adjust's server.
package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Adjust {
    public static AdjustConfig config;
    public static final List<AdjustEvent> events = new ArrayList<>();
    public static final List<String> pushTokens = new ArrayList<>();
    public static final List<AdjustDeeplink> deeplinks = new ArrayList<>();
    private static String adid;
    private static AdjustAttribution attribution;

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        // The id the server would assign; drawn once per process.
        if (adid == null) adid = UUID.randomUUID().toString().replace("-", "");
        log("initSdk token=" + adjustConfig.appToken + " environment=" + adjustConfig.environment);
    }

    /** What Adjust's server does when it attributes the install: the registered listener hears it. */
    public static void deliverAttribution(String network, String campaign) {
        AdjustAttribution a = new AdjustAttribution();
        a.network = network;
        a.campaign = campaign;
        attribution = a;
        log("deliverAttribution network=" + network + " campaign=" + campaign);
        if (config != null && config.attributionListener != null) config.attributionListener.onAttributionChanged(a);
    }

    /** What Adjust's server does when the install came through a deep link: the registered listener hears it. */
    public static void deliverDeferredDeeplink(String url) {
        log("deliverDeferredDeeplink url=" + url);
        if (config != null && config.deferredDeeplinkListener != null) {
            config.deferredDeeplinkListener.launchReceivedDeeplink(android.net.Uri.parse(url));
        }
    }

    public static void getAttribution(OnAttributionReadListener listener) {
        log("getAttribution " + (attribution == null ? "none" : attribution.network));
        listener.onAttributionRead(attribution);
    }

    public static void getAdid(OnAdidReadListener listener) {
        log("getAdid " + adid);
        listener.onAdidRead(adid);
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
        log("trackEvent token=" + event.eventToken + (event.currency == null ? "" : " revenue=" + event.revenue + " " + event.currency));
    }

    public static void setPushToken(String token, Context context) {
        pushTokens.add(token);
        log("setPushToken token=" + token);
    }

    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
        deeplinks.add(deeplink);
        log("processDeeplink url=" + deeplink.url + " referrer=" + deeplink.referrer);
    }

    static void log(String line) {
        System.out.println("AdjustStub: " + line);
    }
}

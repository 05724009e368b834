package com.plugin.test;

import android.content.Intent;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.calbetor.lib.base.BaseKt;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Event tracking over AppLovin's SDK.
 */
public class ApplovinEvent {

    public static void initSdk(String sdkKey) {
        AppLovinSdk.getInstance(BaseKt.getAppContext()).initializeSdk(sdkKey);
    }

    /** A launching or new intent that carries a link is tracked as a "deeplink" event with its url. */
    public static void processDeepLink(Intent intent) {
        if (intent == null || intent.getData() == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("url", intent.getData().toString());
        AppLovinSdk.getInstance(BaseKt.getAppContext()).getEventService().trackEvent("deeplink", params);
    }

    public static void trackEvent(String eventName) {
        AppLovinSdk.getInstance(BaseKt.getAppContext()).getEventService().trackEvent(eventName, new HashMap<String, String>());
    }

    /** paramsStr is a flat JSON object; values are sent as text. Invalid JSON sends the keys read so far. */
    public static void trackEvent(String eventName, String paramsStr) {
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject object = new JSONObject(paramsStr);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            Log.e("ApplovinEvent", "trackEvent params are not a JSON object: " + paramsStr);
        }
        AppLovinSdk.getInstance(BaseKt.getAppContext()).getEventService().trackEvent(eventName, params);
    }
}

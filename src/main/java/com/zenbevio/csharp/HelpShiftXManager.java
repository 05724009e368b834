package com.zenbevio.csharp;

import android.app.Activity;
import android.util.Log;

import com.helpshift.Helpshift;
import com.helpshift.HelpshiftEventsListener;

import java.util.HashMap;

/**
 * The help centre over the Helpshift SDK: NativeManager hands on Unity's parsed config maps.
 */
public class HelpShiftXManager {
    private static final String TAG = "HelpShiftXManager";

    public static void initHelpShift(Activity activity, String appId, String domain) {
        try {
            Helpshift.install(activity.getApplication(), appId, domain, new HashMap<String, Object>());
        } catch (Exception e) {
            Log.e(TAG, "initHelpShift: " + e);
        }
    }

    public static void showFAQs(Activity activity, HashMap<String, Object> config) {
        Helpshift.showFAQs(activity, config);
    }

    public static void showConversation(Activity activity, HashMap<String, Object> config) {
        Helpshift.showConversation(activity, config);
    }

    /** The count comes back through listener as a "receivedUnreadMessageCount" event. */
    public static void updateAppBadgeCount(HelpshiftEventsListener listener) {
        Helpshift.setHelpshiftEventsListener(listener);
        Helpshift.requestUnreadMessageCount(true);
    }
}

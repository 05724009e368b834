// Stand-in for the Adjust SDK's Util: tells Adjust's uninstall-detection push from other pushes.
package com.adjust.sdk;

import java.util.Map;

public class Util {
    public static boolean isAdjustUninstallDetectionPayload(Map<String, String> payload) {
        return payload != null && "uninstall detection".equals(payload.get("adjust_purpose"));
    }
}

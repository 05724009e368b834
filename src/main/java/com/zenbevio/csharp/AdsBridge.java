/*
 * Static ad and config entry points whose real work is fetching the server constant config. start
 * asks AnalyticsControl for it, keeps the result in s_configConstant and pushes it to the Unity
 * object "SDKMessenger" through "SetServerConfig". getConfigConstant returns that stored string
 * later. useCNServer only changes the flag passed to start, so it must be called before start to
 * matter. The ad readiness and show methods return fixed values: false for readiness, true for
 * showForm and 0 for eCPM. GetAdsState resolves a class by name and reports its superclass.
 */
package com.zenbevio.csharp;

import android.app.Activity;

import com.plugin.analytics.AnalyticsControl;
import com.calbetor.lib.base.OnCallBackListener;
import com.unity3d.player.UnityPlayer;

public class AdsBridge {
    public static int EVENT_TYPE_START = 1;
    public static int EVENT_TYPE_STOP = 2;
    public static int EVENT_TYPE_RESUME = 3;
    public static int EVENT_TYPE_PAUSE = 4;
    public static int EVENT_TYPE_DESTROY = 5;
    public static boolean s_isStart = false;
    /**
     * Passed as the first argument of requestConstConfig; only useCNServer sets it, and nothing
     * resets it to false.
     */
    private static boolean s_isTestServer = false;
    private static String rewardVideoValue = "";

    /**
     * Empty until the config callback runs, then holds whatever string that callback delivered,
     * including null.
     */
    private static String s_configConstant = "";

    static Activity mContext;
    private static int mFormLoadStatus;


    public static void init(Activity context) {}
    public static void onLifeCycleEvent(int eventType) {}

    public static void start(String placementID){
        AnalyticsControl.requestConstConfig(s_isTestServer, placementID, new OnCallBackListener() {
            @Override
            public void onCallBack(String s) {
                s_configConstant = s;
                // A null config is sent to Unity as "{}" so the receiver always gets JSON object
                // text, while the field itself still holds null.
                UnityPlayer.UnitySendMessage("SDKMessenger", "SetServerConfig", s_configConstant == null ? "{}" : s_configConstant);
            }
        });
    }
    public static void useCNServer() {
        s_isTestServer = true;
    }

    public static void setRewardVideoListener() {}
    public static void showRewardVideo(String adScene) {
        rewardVideoValue = adScene;
    }
    public static boolean isRewardVideoReady() { return false; }
    public static void showRewardVideoByScene(String adType) {}

    public static void setConfigConstantListener() {}

    public static void loadForm(Activity context) {}
    public static boolean isInterstitialReady() { return false; }
    public static void showInterstitialAD(String adScene) {}
    public static boolean isInGameADready() { return false; }
    public static void showInGameAD(String offset, String showType) {}
    public static void hiddenInGameAD() {}
    public static boolean isBannerReady() { return false; }
    public static void showBottomADBannar(String adScene) {}
    public static void hiddenBottomADBannar() {}
    public static boolean isNativeBannerReady() { return false; }
    public static void showNativeADBannar(String adScene) {}
    public static void hiddenNativeADBannar() {}

    public static boolean showForm() { return true; }

    public static float getAdEcpmFromUser() { return 0; }

    /**
     * 返回指定类的父类名
     */
    public static String GetAdsState(String con) {
        return _getAdsState(con);
    }

    /**
     * 返回指定类的父类名，无父类时返回空字符串
     */
    private static String _getAdsState(String con) {
        try {
            // An unknown name makes forName throw ClassNotFoundException, which is rethrown
            // unchecked, so callers get a RuntimeException rather than an empty string.
            Class adClass = Class.forName(con);
            if (adClass != null) {
                Class superClass = adClass.getSuperclass();
                if (superClass != null) {
                    // For example, "java.lang.Integer" yields "java.lang.Number"; for
                    // java.lang.Object or an interface getSuperclass returns null and the method
                    // falls through to "".
                    return superClass.getName();
                }
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        return "";
    }

    public static String getConfigConstant() {
        return s_configConstant;
    }
}

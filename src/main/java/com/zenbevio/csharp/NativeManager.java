/*
 * Static bridge methods that Unity calls to reach Android services: package and device queries,
 * locale, crash reporting, sharing, mail, help-desk screens and vibration. Nearly every method
 * reads the activity held in UnityPlayerActivity.app, so that field must be set before Unity calls
 * in. Methods that touch views move onto its UI thread with runOnUiThread. Results go back either
 * as return values or through UnityPlayer.UnitySendMessage to the SDKMessenger object. The
 * vibration methods share a static cache of per-effect support answers, and JSON from Unity is
 * turned into nested HashMaps by jsonToMap before it reaches the help-desk manager.
 */
package com.zenbevio.csharp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.HelpshiftEventsListener;
import com.plugin.analytics.FirebaseHelper;
import com.calbetor.lib.base.DisplayMarginSize;
import com.calbetor.lib.base.HookInspect;
import com.calbetor.lib.base.NotchUtils;
import com.calbetor.lib.base.SharedPreferencesUtils;
import com.calbetor.lib.base.Tools;
import com.zenbevio.utils.PSNative;
import com.zenbevio.utils.PSNetwork;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native interface for Unity call
 */
public class NativeManager {
    /**
     * Holds the last id returned by getDeviceID. Each call reloads it from preferences, so keeping
     * it here does not save the lookup.
     */
    private static String device_id;
    /**
     * Read by getBatteryLevel. This class never assigns it, so it reads 0 unless another class
     * writes the public field.
     */
    public static int batteryLevel;
    /**
     * Per-effect-id support answers, filled lazily by IsVibrationSupported, DeviceVibrator and
     * DebugDeviceVibrator and never cleared, so the first answer for an id holds for the life of
     * the process. Keys are whatever ids callers pass, not only the two in vEffectUseTypes.
     */
    private static Map<Integer, Boolean> vEffectSupports = new HashMap<>();
    /**
     * The effect ids IsVibrationSupported requires. The device counts as supported only if every
     * id here maps to true in vEffectSupports.
     */
    private static int[] vEffectUseTypes = new int[]{VibrationEffect.EFFECT_TICK, VibrationEffect.EFFECT_HEAVY_CLICK};
    /**
     * When true, DeviceVibrator passes a null effect on API 29 and up, and skips vibrating below
     * that.
     */
    public static boolean IsSetVibrateEffectNull = false;

    public NativeManager() {

    }

    /**
     * Shows a one-button dialog on the activity's UI thread, so it may be called from Unity's
     * thread. The OK listener does nothing extra because a dialog button dismisses the dialog by
     * default.
     */
    public static void showAlertDialog(final String title, final String message) {
        UnityPlayerActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayerActivity.app);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                AlertDialog dlg = builder.create();
                dlg.show();
            }
        });
    }

    public static String getAppPackageName() {
        return UnityPlayerActivity.app.getPackageName();
    }

    /**
     * Loads the application label through the package manager, returning an empty string if
     * anything throws.
     */
    public static String getAppName() {
        try {
            PackageManager packageManager = UnityPlayerActivity.app.getPackageManager();
            return UnityPlayerActivity.app.getApplicationInfo().loadLabel(packageManager).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Below API 28 the margins come from the vendor probes in getDisplayMarginSize. From API 28
     * on, NotchUtils.getDisplayMargin supplies the string instead.
     */
    public static String getDispalyMarginMethod() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            return getDisplayMarginSize(UnityPlayerActivity.app);
        else
            return NotchUtils.getDisplayMargin(UnityPlayerActivity.app);
    }

    /**
     * Picks a vendor probe from Build.BRAND lowercased, so "HUAWEI" and "Huawei" both hit the
     * first case. Other brands, and a brand whose probe finds no notch, keep the freshly built
     * DisplayMarginSize. The result is "top/left/bottom/right", e.g. a top margin of 80 with the
     * other sides 0 gives "80/0/0/0".
     */
    private static String getDisplayMarginSize(Activity activity) {
        DisplayMarginSize displayMarginSize = new DisplayMarginSize();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            String manufacturer = Build.BRAND;
            switch (manufacturer.toLowerCase()) {
                case "huawei":
                    if (NotchUtils.hasNotchAtEMUI(activity))
                        displayMarginSize = NotchUtils.getNotchSizeAtEMUI(activity);
                    break;

                case "xiaomi":
                    if (NotchUtils.hasNotchAtMIUI(activity))
                        displayMarginSize = NotchUtils.getNotchSizeAtMIUI(activity);
                    break;

                case "oppo":
                    if (NotchUtils.hasNotchAtOPPO(activity))
                        displayMarginSize = NotchUtils.getNotchSizeAtOPPO(activity);
                    break;

                case "vivo":
                    if (NotchUtils.hasNotchAtVIVO(activity))
                        displayMarginSize = NotchUtils.getNotchSizeAtVIVO(activity);
                    break;

                default:
                    break;

            }
        }
        return displayMarginSize.getTop() + "/" + displayMarginSize.getLeft() + "/" + displayMarginSize.getBottom() + "/" + displayMarginSize.getRight();
    }


    /**
     * Returns PackageInfo.versionName, the display string rather than the numeric code, or an
     * empty string if the app's own package cannot be found.
     */
    public static String getVersionCode() {
        String versionCode = "";
        try {
            PackageManager packageManager = UnityPlayerActivity.app.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(UnityPlayerActivity.app.getPackageName(), 0);
            versionCode = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getOSSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static void openURL(String url) {
        PSNative.openURL(url);
    }

    /**
     * Reads the id stored under ANDROID_ID in the app_data preferences. When that is empty, it
     * tries Settings.Secure.ANDROID_ID and stores that value unless it equals the excluded
     * constant. Once anything is stored, later calls return it unchanged until app data is
     * cleared.
     */
    public static String getDeviceID() {
        SharedPreferencesUtils sp = new SharedPreferencesUtils(UnityPlayerActivity.app, "app_data");
        device_id = sp.get("ANDROID_ID", "");
        if (TextUtils.isEmpty(device_id)) {
            String aid = Settings.Secure.getString(UnityPlayerActivity.app.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.equals(aid, "9774d56d682e549c")) {//跳过多台设备共用的已知ANDROID_ID
                device_id = aid;
                sp.put("ANDROID_ID", device_id).apply();
            }
        }
        // Reached when the system id was null, empty or the excluded value. The random UUID is
        // persisted, so the same value comes back on the next call.
        if (TextUtils.isEmpty(device_id)) {
            device_id = UUID.randomUUID().toString();
            sp.put("ANDROID_ID", device_id).apply();
        }
        return device_id;
    }

    /**
     * Returns the same value as getDeviceID. getUserID below goes to PSNative.getOpenUDID instead,
     * so the two need not agree.
     */
    public static String getOpenUDID() {
        return getDeviceID();
    }

    public static String getUserID() {
        return PSNative.getOpenUDID();
    }

    /**
     * Sets the Crashlytics user id, then echoes it to Unity's SDKMessenger.TestCallback.
     * setCrashBool sends no such echo.
     */
    public static void setCrashUserId(String userId) {
        FirebaseCrashlytics.getInstance().setUserId(userId);
        UnityPlayer.UnitySendMessage("SDKMessenger", "TestCallback", "abc--setCrashUserId:" + userId);
    }

    public static void setCrashBool(String key, boolean value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);

    }

    public static void setCrashString(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        UnityPlayer.UnitySendMessage("SDKMessenger", "TestCallback", "abc--setCrashString:" + key + ":" + value);
    }

    /**
     * Turns a script stack text into a Java Throwable for Crashlytics. The leading header is
     * removed, and each remaining line becomes one frame whose file name is that line, with empty
     * class and method names. The line number is the length of the whole original text, so a
     * 40-character stack with two lines after the header gives two frames, both with line number
     * 40. A null stack throws inside the try and is only logged.
     */
    public static void reportCrash(String reason, String stack) {
        try {
            int line = stack.length();
            stack = stack.replace("stack traceback:\n", "");
            String[] stacks = stack.split("\n");
            StackTraceElement[] es = new StackTraceElement[Math.max(1, stacks.length)];

            for (int i = 0; i < stacks.length; ++i) {
                es[i] = new StackTraceElement("", "", stacks[i], line);
            }

            Throwable t = new Throwable(reason);
            t.setStackTrace(es);
            // recordException files a non-fatal report, so the app keeps running.
            FirebaseCrashlytics.getInstance().recordException(t);
        } catch (Exception e) {
            Log.e("reportCrash", e.toString());
        }
    }

    /**
     * Opens a mailto chooser with subject and body extras. Any failure is swallowed, and nothing
     * is reported back to the caller.
     */
    public static void sendMail(String mailAddress, String title, String content) {
        try {
            Uri uri = Uri.parse("mailto:" + mailAddress);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            UnityPlayerActivity.app.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
        }

    }

    /**
     * Returns HookInspect.isHooked for the activity unchanged.
     */
    public static boolean isVertical() {
        return HookInspect.isHooked(UnityPlayerActivity.app);
    }

    /**
     * Hashes the character form of the first signing signature, with the suffix "getVertical"
     * appended, through Tools.getMD5. The value therefore changes only when the signing key
     * changes. An unknown package name yields an empty string.
     */
    public static String getVertical() {
        try {
            PackageInfo packageInfo = UnityPlayerActivity.app.getPackageManager().getPackageInfo(UnityPlayerActivity.app.getPackageName(), PackageManager.GET_SIGNATURES);
            String mSign = packageInfo.signatures[0].toCharsString();
            return Tools.getMD5(mSign + "getVertical");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * Copies in 1444-byte chunks. A missing source file does nothing and reports nothing, and an
     * existing target is overwritten. try-with-resources closes both streams even when a read or
     * write fails, and the failure is only printed.
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }

    }

    /**
     * Builds an ACTION_SEND intent on the UI thread, with url as the text and text as the subject,
     * and opens a chooser titled dialogTitle. Any exception is printed rather than passed back to
     * Unity.
     */
    public static void shareToFriends(final String url, final String text, final String dialogTitle, final String imgPath) {
        UnityPlayerActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent share_intent = new Intent();
                    share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                    share_intent.putExtra(Intent.EXTRA_TEXT, url);
                    share_intent.putExtra(Intent.EXTRA_SUBJECT, text);
                    share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // A given image is copied to share.png in the external storage root,
                    // overwriting any earlier copy. image/png is set only if that copy exists, and
                    // the copy goes out as a content:// URI that the chosen app may read.
                    if (imgPath != null && !imgPath.equals("")) {
                        copyFile(imgPath, Environment.getExternalStorageDirectory() + "/share.png");
                        File f = new File(Environment.getExternalStorageDirectory() + "/share.png");
                        if (f.exists() && f.isFile()) {
                            share_intent.setType("image/png");
                            Uri uri = FileProvider.getUriForFile(UnityPlayerActivity.app, UnityPlayerActivity.app.getPackageName() + ".fileprovider", f);
                            share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                    } else {
                        share_intent.setType("text/plain");//设置分享内容的类型
                    }
                    UnityPlayerActivity.app.startActivity(Intent.createChooser(share_intent, dialogTitle));
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

    }

    /**
     * Maps the default locale to the game's language keys: en_US gives "us" and zh_CN gives "zhs".
     * Any other locale returns the bare language code, so en_GB gives "en" and zh_TW gives "zh".
     */
    public static String getSysLanguage() {
        String lan = Locale.getDefault().getLanguage();
        if (lan.equals("en")) {
            String country = Locale.getDefault().getCountry();
            System.out.println("getLanguage:country::" + country);
            if (country.equals("US")) {
                lan = "us";
            }
        } else if (lan.equals("zh")) {
            String country = Locale.getDefault().getCountry();
            System.out.println("getLanguage:country:zh:" + country);
            if (country.equals("CN")) {
                lan = "zhs";
            }
        }
        System.out.println("getLanguage:lan::" + lan);
        return lan;
    }

    /**
     * Returns the bare language code, without the en_US and zh_CN remapping done by
     * getSysLanguage.
     */
    public static String GetRealSysLanguage() {
        String lan = Locale.getDefault().getLanguage();
        System.out.println("getLanguage:lan::" + lan);
        return lan;
    }

    /**
     * firstInstallTime is in epoch milliseconds and is returned as a decimal string, or empty on
     * any failure.
     */
    public static String getAppInstallTime() {
        try {
            PackageManager packageManager = UnityPlayerActivity.app.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(UnityPlayerActivity.app.getPackageName(), 0);
            return String.valueOf(packageInfo.firstInstallTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppChannel() {
        return "";
    }

    /**
     * Joins brand and model with a hyphen, e.g. brand "acme" and model "X1" give "acme-X1".
     */
    public static String getDeviceModel() {
        try {
            return Build.BRAND + "-" + Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the same release string as getOSVersion, with an empty string if reading it throws.
     */
    public static String getDeviceOSVersion() {
        try {
            return String.valueOf(Build.VERSION.RELEASE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getNetworkCountryIso() {
        try {
            return String.valueOf(Tools.getSysCountry());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setPushStatus(boolean isopen) {
        FirebaseHelper.setPushStatus(isopen);
    }

    public static String getPushOpenValue() {
        return Notification.getPushOpenValue();
    }

    public static void logToNative(String str) {
        Log.e("logToNative", str);
    }

    /**
     * The key is appended to an already URL-encoded inner link, so it is sent exactly as given.
     * Returns true once startActivity accepts the intent, and false if it throws, as it does when
     * no installed app handles this scheme.
     */
    public static boolean joinQQGroup(String key) {
        Intent i = new Intent();
        i.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));

        try {
            UnityPlayerActivity.app.startActivity(i);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void vibrate(int duration) {
        PSNative.vibrate(duration);
    }

    public static int getInternetConnectionStatus() {
        return PSNetwork.getInternetConnectionStatus();
    }

    /**
     * Test hook: notifies Unity's TestCallback, then throws an unchecked exception out to the
     * caller.
     */
    public static void DebugCode1(String str) {
        UnityPlayer.UnitySendMessage("SDKMessenger", "TestCallback", "abc--DebugCode1");
        int value = new int[]{1, 2, 3}[10];
        throw new RuntimeException("Test Crash");
    }

    /**
     * Only notifies Unity's TestCallback and returns an empty string.
     */
    public static String DebugCode2(String str) {
        UnityPlayer.UnitySendMessage("SDKMessenger", "TestCallback", "abc--DebugCode2");
        return "";
    }

    public static int getBatteryLevel() {
        return batteryLevel;
    }

    public static void CopyClipboardByText(String Text) {
        PSNative.copyClipboardByText(Text);
    }

    //展示FAQs
    public static void ShowFAQs(String data) {
        // Parses data with jsonToMap and hands the map to HelpShiftXManager.showFAQs. Exceptions
        // are logged, not rethrown. Null, blank or malformed JSON gives a null map, which is
        // passed on as is.
        try {
            Log.i("abc", "ShowFAQs: 1:" + data);
            HashMap<String, Object> dataMap = jsonToMap(data);
            Log.i("abc", "ShowFAQs: 2:" + dataMap);
            HelpShiftXManager.showFAQs(UnityPlayerActivity.app, dataMap);
        } catch (Exception e) {
            Log.i("abc", "ShowFAQs: 异常:", e);
        }
    }

    //展示Conversation
    public static void ShowConversation(String data) {
        // Follows the same flow as ShowFAQs, ending in HelpShiftXManager.showConversation.
        try {
            Log.i("abc", "ShowConversation: 1:" + data);
            HashMap<String, Object> dataMap = jsonToMap(data);
            Log.i("abc", "ShowConversation: 2:" + dataMap);
            HelpShiftXManager.showConversation(UnityPlayerActivity.app, dataMap);
        } catch (Exception e) {
            Log.i("abc", "ShowConversation: 异常:", e);
        }
    }

    //刷新有多少个未读消息
    public static void RequestUpdateUnreadConversationNum() {
        // Registers a listener with updateAppBadgeCount and handles only the
        // receivedUnreadMessageCount event. That event's count goes to Unity's
        // SDKMessenger.UpdateUnreadConversationNum as a decimal string, e.g. 3 becomes "3". Other
        // events and authentication failures are ignored.
        HelpShiftXManager.updateAppBadgeCount(new HelpshiftEventsListener() {
            @Override
            public void onEventOccurred(String eventName, Map<String, Object> data) {
                switch (eventName) {
                    case "receivedUnreadMessageCount":
                        int unReadCount = (Integer) data.get("count");
                        Log.i("abc-UpdateAppBadgeCount", "RequestUpdateUnreadConversationNum-server:" + unReadCount);
                        UnityPlayer.UnitySendMessage("SDKMessenger", "UpdateUnreadConversationNum", unReadCount + "");
                        break;
                }
            }


            @Override
            public void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason) {

            }
        });
    }

    /**
     * Returns "width/height" from Tools.getWindowSize, which is queried once for each dimension.
     */
    public static String getWindowSize() {
        return Tools.getWindowSize(UnityPlayerActivity.app).width + "/" + Tools.getWindowSize(UnityPlayerActivity.app).height;
    }

    /**
     * Converts the pixel height to density-independent units, rounded to nearest. For example,
     * 2400 px at density 2.75 gives 872.7, plus 0.5 is 873.2, truncated to 873.
     */
    public static String getDeviceScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        UnityPlayerActivity.app.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenHeight = (int) (dm.heightPixels / dm.density + 0.5f);
        return screenHeight + "";
    }

    public static boolean isNetWorkAvailable() {
        return Tools.isNetworkAvailable(UnityPlayerActivity.app);
    }

    /**
     * Returns whole seconds since boot, sleep included, truncated, so 125999 ms gives 125.
     * Wall-clock changes do not affect it.
     */
    public static long getSystemTickCount() {
        return SystemClock.elapsedRealtime() / 1000;
    }

    //判断硬件是否支持对应档位振动
    public static boolean IsVibrationSupported() {
        // Fills the support cache for each id in vEffectUseTypes not yet seen, but only when a
        // vibrator exists. Below API 30 areAllEffectsSupported is unavailable, so false is cached.
        // The second loop returns false at the first id that is missing or false, so true requires
        // every id to be cached as true. With no vibrator and an empty cache, the first lookup
        // misses and the result is false.
        Vibrator vibrator = (Vibrator) UnityPlayerActivity.app.getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            for (int i = 0; i < vEffectUseTypes.length; i++) {
                if (!vEffectSupports.containsKey(vEffectUseTypes[i])) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Both YES and UNKNOWN count as supported, so only an explicit NO caches
                        // false.
                        boolean result = vibrator.areAllEffectsSupported(vEffectUseTypes[i]) == Vibrator.VIBRATION_EFFECT_SUPPORT_YES || vibrator.areAllEffectsSupported(vEffectUseTypes[i]) == Vibrator.VIBRATION_EFFECT_SUPPORT_UNKNOWN;
                        Log.i("mno", " 震动支持预查询返回结果：" + result);
                        vEffectSupports.put(vEffectUseTypes[i], result);
                    } else
                        vEffectSupports.put(vEffectUseTypes[i], false);
                }
            }
        }

        boolean hasPermission = false;
        for (int i = 0; i < vEffectUseTypes.length; ++i) {
            if (vEffectSupports.containsKey(vEffectUseTypes[i]) && Boolean.TRUE.equals(vEffectSupports.get(vEffectUseTypes[i]))) {
                // hasPermission is set only when the last id passes, because any failing id has
                // already returned early.
                if (i == vEffectUseTypes.length - 1) {
                    hasPermission = true;
                    Log.i("mno", " 震动支持预查询档位全部支持");
                }
            } else {
                Log.i("mno", " 震动支持预查询该档位不支持：" + vEffectUseTypes[i]);
                return false;
            }
        }

        return hasPermission;
    }

    //设置Unity写入到原版震动接口时，VibrationEffect 为 NULL(或默认值）
    public static void SetVibrateEffectNull(boolean SetNull) {
        // Stores the flag read by DeviceVibrator. The Debug vibration methods do not read it.
        IsSetVibrateEffectNull = SetNull;
        Log.i("mno", " 设置震动效果为NULL：" + IsSetVibrateEffectNull);
    }

    //新的安卓震动接口 添加震动档位
    public static void DeviceVibrator(int allDuration) {
        // Records support for allDuration in the shared cache with the same YES-or-UNKNOWN rule as
        // IsVibrationSupported, then vibrates. On API 29 and up, allDuration is used as a
        // predefined effect id. Below that, it picks an amplitude band and fires a 1 ms one-shot.
        Vibrator vibrator = (Vibrator) UnityPlayerActivity.app.getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        Log.i("mno", " 震动支持查询返回结果  档位：" + allDuration + " 结果： " + vibrator.hasVibrator());
        if (vibrator != null && vibrator.hasVibrator()) {
            if (!vEffectSupports.containsKey(allDuration)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Log.i("mno", " 震动支持查询返回结果2： 档位：" + allDuration + " 结果： " + vibrator.areAllEffectsSupported(allDuration));
                    boolean result = vibrator.areAllEffectsSupported(allDuration) == Vibrator.VIBRATION_EFFECT_SUPPORT_YES || vibrator.areAllEffectsSupported(allDuration) == Vibrator.VIBRATION_EFFECT_SUPPORT_UNKNOWN;
                    Log.i("mno", " 震动支持查询返回结果3：" + result);
                    vEffectSupports.put(allDuration, result);
                } else
                    vEffectSupports.put(allDuration, false);
            }

            // createPredefined exists only from API 29, which is why the two paths split here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                VibrationEffect vibrationEffect = IsSetVibrateEffectNull ? null : VibrationEffect.createPredefined(allDuration);
                vibrator.vibrate(vibrationEffect);
            } else {
                int amplitude;
                // Amplitude bands: 0 or 1 gives 100, 2 or 3 gives 200, and anything else,
                // negatives included, gives the full 255. For example, allDuration 2 yields a 1 ms
                // pulse at 200.
                if (allDuration == 0 ||
                        allDuration == 1) {
                    amplitude = 100;
                } else if (allDuration == 2 ||
                        allDuration == 3) {
                    amplitude = 200;
                } else {
                    amplitude = 255;
                }
                // 空值检查
                VibrationEffect vibrationEffect = IsSetVibrateEffectNull ? null : VibrationEffect.createOneShot(1, amplitude);
                // When IsSetVibrateEffectNull is true the effect is null, so nothing vibrates on
                // this path. A vibrate failure is only logged as a warning.
                if (vibrationEffect != null) {
                    try {
                        vibrator.vibrate(vibrationEffect);
                    } catch (Exception e) {
                        Log.w("Vibration", "震动失败: " + e.getMessage());
                    }
                }    
            }
        }
    }

    //调试震动
    public static void DebugDeviceVibrator(int effectId, float duration, float iOsEventIntensity) {
        // Uses the predefined effect only on API 29 and up, and only when the cache holds true for
        // effectId. Below API 30 the cache stores false, so API 29 devices always take the
        // one-shot path. The one-shot scales intensity to 0..255 and converts duration from
        // seconds, so intensity 0.5 and duration 0.05 give amplitude 127 and 50 ms.
        Vibrator vibrator = (Vibrator) UnityPlayerActivity.app.getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        Log.i("mno", " 震动支持查询返回结果  档位：" + effectId + " 结果： " + vibrator.hasVibrator());
        if (vibrator != null && vibrator.hasVibrator()) {
            if (!vEffectSupports.containsKey(effectId)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Log.i("mno", " 震动支持查询返回结果2： 档位：" + effectId + " 结果： " + vibrator.areAllEffectsSupported(effectId));
                    boolean result = vibrator.areAllEffectsSupported(effectId) == Vibrator.VIBRATION_EFFECT_SUPPORT_YES || vibrator.areAllEffectsSupported(effectId) == Vibrator.VIBRATION_EFFECT_SUPPORT_UNKNOWN;
                    Log.i("mno", " 震动支持查询返回结果3：" + result);
                    vEffectSupports.put(effectId, result);
                } else
                    vEffectSupports.put(effectId, false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Boolean.TRUE.equals(vEffectSupports.get(effectId))) {
                VibrationEffect vibrationEffect = VibrationEffect.createPredefined(effectId);
                vibrator.vibrate(vibrationEffect);
            } else {
                // createOneShot rejects an amplitude of 0 or above 255 and a non-positive
                // duration. Intensity must therefore scale to 1..255 and duration to at least 1
                // ms, or vibrate throws out of this method.
                int amplitude = (int) (255.0f * iOsEventIntensity);
                long durationMs = (long) (duration * 1000.0f);
                Log.i("mno", " 旧版震动参数：" + amplitude + " " + durationMs);
                vibrator.vibrate(VibrationEffect.createOneShot(durationMs, amplitude));
            }
        }
    }

    //调试震动::忽略效果档位
    public static void DebugDeviceVibrator_DurationAmplitude(int effectId, float duration, float iOsEventIntensity) {
        // Uses effectId only in the log and always fires the same scaled one-shot as the fallback
        // in DebugDeviceVibrator, under the same amplitude and duration limits.
        Vibrator vibrator = (Vibrator) UnityPlayerActivity.app.getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        Log.i("mno", " 震动支持查询返回结果  档位：" + effectId + " 结果： " + vibrator.hasVibrator());
        if (vibrator != null && vibrator.hasVibrator()) {
            int amplitude = (int) (255.0f * iOsEventIntensity);
            long durationMs = (long) (duration * 1000.0f);
            Log.i("mno", " 旧版震动参数：" + amplitude + " " + durationMs);
            vibrator.vibrate(VibrationEffect.createOneShot(durationMs, amplitude));
        }
    }

    /**
     * Converts JSON text into nested HashMaps: objects keep their keys, arrays become maps keyed
     * "0", "1" and so on, nested containers recurse, and scalars are stored as strings. Null or
     * blank input and malformed JSON return null. Text not starting with '[' or '{' returns an
     * empty map. Example: {"a":1,"b":[true,{}]} gives {a="1", b={0="true"}}, with the empty object
     * dropped.
     */
    static HashMap<String, Object> jsonToMap(String jsonStr) {
        if (jsonStr == null) {
            Log.i("abc", "jsonToMap: return - null");
            return null;
        }
        jsonStr = jsonStr.trim();
        if (jsonStr.isEmpty()) {
            Log.i("abc", "jsonToMap: return - isEmpty()");
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        try {
            if (jsonStr.charAt(0) == '[') {
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object val = jsonArray.get(i);
                    if (val instanceof JSONArray || val instanceof JSONObject) {
                        HashMap<String, Object> submap = jsonToMap(val.toString().trim());
                        // Empty nested containers are skipped, which leaves a gap in the index
                        // keys: [1,[],2] gives keys "0" and "2".
                        if (submap == null || submap.isEmpty()) continue;
                        map.put(i + "", submap);
                    } else
                        map.put(i + "", jsonArray.getString(i));
                }
            } else if (jsonStr.charAt(0) == '{') {
                JSONObject obj = new JSONObject(jsonStr);
                for (Iterator it = obj.keys(); it.hasNext(); ) {
                    Object keyObj = it.next();
                    String key = keyObj.toString();
                    // A JSON null comes back as JSONObject.NULL and is stored as the string
                    // "null". Object scalars are trimmed, while array scalars are stored
                    // untrimmed.
                    Object val = obj.get(key);
                    if (val instanceof JSONArray || val instanceof JSONObject) {
                        HashMap<String, Object> submap = jsonToMap(val.toString().trim());
                        if (submap == null || submap.isEmpty()) continue;
                        map.put(key, submap);
                    } else
                        map.put(key, val.toString().trim());
                }
            } else {
                Log.i("abc-异常", "json2Map: 字符串格式错误");
                // Text that is not a container is logged and returns an empty, non-null map,
                // unlike blank input, which returns null.
                return map;
            }
        } catch (JSONException e) {
            Log.i("abc-异常", "json2Map: ", e);
            // A malformed top-level string returns null, which callers such as ShowFAQs pass on
            // unchanged.
            return null;
        }
        return map;
    }

    /**
     * Returns early if the activity is missing. Otherwise it posts
     * UnityPlayerActivity.createLaunch to the UI thread, where it may run after this call has
     * returned.
     */
    public static void createLaunch() {
        if (UnityPlayerActivity.app == null) {
            Log.i("abc", "createLaunch: app is null");
            return;
        }
        UnityPlayerActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("abc", "createLaunch: executing on main thread");
                UnityPlayerActivity.app.createLaunch();
            }
        });
    }

    public static void showFirebaseADPN() {
    }

    public static void setNativeCall() {
    }

    public static void openCrossPromotion(String adJson, String userJson) {

    }

    public static void completedTutorial() {
    }

    public static void activatedApp() {
    }

    public static void rated() {
    }

    public static void removeLaunch() {
    }

    /**
     * Tries getPackageInfo, then getApplicationInfo, then a launch intent, and returns true at the
     * first one that finds the package. An empty or null name, or any other exception, gives
     * false.
     */
    public static boolean IsAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            PackageManager packageManager = UnityPlayerActivity.app.getPackageManager();

            // 先尝试直接获取包信息
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // 再尝试获取应用信息
                try {
                    packageManager.getApplicationInfo(packageName, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e2) {
                    // 最后尝试获取启动Intent
                    Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                    return intent != null;
                }
            }
        } catch (Exception e) {
            Log.e("IsAppInstalled", "Error checking if app is installed: " + e.getMessage());
            return false;
        }
    }
}

package com.zenbevio.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.zenbevio.csharp.NativeManager;

import java.util.UUID;

/**
 * Device helpers behind NativeManager: URLs, the OpenUDID, vibration, the clipboard, and the
 * battery level that NativeManager.getBatteryLevel reads.
 */
public class PSNative {
    private static final String TAG = "PSNative";
    private static Activity sActivity;

    /**
     * Called at start. Registers for ACTION_BATTERY_CHANGED so NativeManager.batteryLevel holds the
     * current level in percent; the sticky broadcast gives it at once where Android has one.
     */
    public static void init(Activity activity) {
        sActivity = activity;
        Intent sticky = activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateBatteryLevel(intent);
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) updateBatteryLevel(sticky);
    }

    private static void updateBatteryLevel(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) NativeManager.batteryLevel = level * 100 / scale;
    }

    public static void openURL(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            sActivity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "openURL: " + e);
        }
    }

    /** A random id made on first call and kept in SharedPreferences, so it stays the same. */
    public static String getOpenUDID() {
        SharedPreferences sp = sActivity.getSharedPreferences("ps_native", Context.MODE_PRIVATE);
        String udid = sp.getString("OPEN_UDID", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            sp.edit().putString("OPEN_UDID", udid).apply();
        }
        return udid;
    }

    public static void vibrate(int ms) {
        Vibrator vibrator = (Vibrator) sActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator() || ms <= 0) return;
        vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    public static void copyClipboardByText(final String text) {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("text", text));
            }
        });
    }
}

/*
 * Static helpers that ask for the notification permission once, schedule and cancel delayed local
 * notices through JobScheduler, and report or change the push switch for Unity. init must run
 * first: it stores the Activity in ctxt, which setNotice, closeNotic and setPushStatus use
 * directly. Each notice is a JobScheduler job whose id is the numeric notice ID and whose
 * component is AlarmService, so scheduling the same ID again leaves one pending job. The
 * four-argument path also saves the title and text in the NoticePushType preferences under keys
 * built from that ID.
 */
package com.zenbevio.csharp;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.plugin.analytics.FirebaseHelper;
import com.calbetor.lib.base.SharedPreferencesUtils;
import com.unity3d.player.UnityPlayer;

public class Notification {

    /**
     * Push type that opened the app, as text; stays "-1" until the activity copies a "push" extra
     * in through setPushOpenValue.
     */
    public static String pushOpenValue = "-1";

    public static void setPushOpenValue(String val){
        pushOpenValue = val;
    }

    public static String getPushOpenValue(){

        return pushOpenValue;
    }

    /**
     * Set only by init, to the launching Activity; it is used for system services and for starting
     * settings screens.
     */
    public static Context ctxt;

    private static final String PREFS_NAME = "app_prefs";
    /**
     * Read with a default of true, so a fresh install or cleared app data counts as the first run.
     */
    private static final String KEY_FIRST_RUN = "first_run";
    private static final int REQUEST_CODE_NOTIFICATION = 1001;

    // 在应用启动时调用此方法检查通知权限
    public static void init(Activity activity) {
        ctxt = activity;
        requestPermissionFirstTimes(activity);
    }

    public static void requestPermissionFirstTimes(Activity activity){
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean isFirstRun = prefs.getBoolean(KEY_FIRST_RUN, true);

        if(isFirstRun){
            // The flag is cleared before asking, so the system prompt is requested at most once
            // per install, even if the user dismisses it.
            prefs.edit().putBoolean(KEY_FIRST_RUN, false).apply();

            requestNotificationPermission(activity);
        }
    }

    // request notification permission
    public static void requestNotificationPermission(Activity activity) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; older devices need no
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasNotificationPermission(activity)) {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        REQUEST_CODE_NOTIFICATION
                );
            }
        }
    }

    // check notification has permission
    public static boolean hasNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED;
        }
        return true; // 低于Android 13默认允许
    }

    //Set push information in the background
    public static void setNotice(String time, String id) {
        // Integer.parseInt throws NumberFormatException for a non-numeric id before anything is
        // scheduled; openNotice cancels the same id again itself.
        clear(ctxt, Integer.parseInt(id));
        openNotice(ctxt, time, id);
    }

    //Set push information in the background
    public static void setNotice(String time, String id, String title, String desc) {
        clear(ctxt, Integer.parseInt(id));
        openNotice(ctxt, time, id, title, desc);
    }


    //Clear and set new push
    public static void resetNotic(Context cont, String time, String id) {
        // Takes the context from the caller, so it works before init; the old job with this ID is
        // still replaced because openNotice cancels it first.
        openNotice(cont, time, id);
    }

    //Clear push information in the background
    public static void closeNotic(String id)
    {
        clear(ctxt, Integer.parseInt(id));
    }

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, small enough to compute in int before widening to long.
     */
    public final static long NOTICE_DELAY = 24 * 60 * 60 * 1000; // 24hour

    //Set delayed push
    public static void openNotice(Context cc, String delay, String ID) {
        // delay  unit:seconds
        if (cc != null) {
            // Seconds to milliseconds: "90" gives 90,000. Both parse calls throw
            // NumberFormatException on non-numeric input.
            long delayTime = Long.parseLong(delay) * 1000;
            int noticeID = Integer.parseInt(ID);

            JobScheduler scheduler = (JobScheduler) cc.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                // Cancelling the pending job with this ID first leaves at most one job per ID.
                scheduler.cancel(noticeID);
                JobInfo.Builder builder = new JobInfo.Builder(noticeID,
                        new ComponentName(cc.getPackageName(),
                                AlarmService.class.getName()));

                // Equal minimum latency and override deadline make the job run once the delay has
                // passed, with no other constraints; a delay of 0 makes it due at once.
                builder.setMinimumLatency(delayTime);
                builder.setOverrideDeadline(delayTime);
                JobInfo jobInfo = builder.build();
                scheduler.schedule(jobInfo);
            }
        }
    }

    /**
     * Set delayed push
     * @param cc             context
     * @param delay          Push start delay time,Unit:seconds
     * @param ID             ID
     * @param title          Notification title
     * @param desc           Notification content
     */
    public static void openNotice(Context cc, String delay, String ID, String title, String desc) {
        Log.i("openNotice:", "step_1");
        // delay  unit:seconds

        if (cc != null) {
            Log.i("openNotice:", "step_2");

            long delayTime = Long.parseLong(delay) * 1000;
            int noticeID = Integer.parseInt(ID);

            Log.i("openNotice:", "SDK_INT:" + Build.VERSION.SDK_INT);
            Log.i("openNotice:", "step_1_1");

            JobScheduler scheduler = (JobScheduler) cc.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {

                Log.i("openNotice:", "step_1_2");

                SharedPreferencesUtils sp = new SharedPreferencesUtils(cc, "NoticePushType");
                // Keys are per ID, e.g. ID "7" gives "7_title" and "7_desc"; a later call with the
                // same ID overwrites both, and both are written before the job is scheduled.
                sp.put(ID + "_title", title).apply();
                sp.put(ID + "_desc", desc).apply();

                Log.i("openNotice:", "step_1_3");

                scheduler.cancel(noticeID);
                JobInfo.Builder builder = new JobInfo.Builder(noticeID,
                        new ComponentName(cc.getPackageName(),
                                AlarmService.class.getName()));


                builder.setMinimumLatency(delayTime);
                builder.setOverrideDeadline(delayTime);
                JobInfo jobInfo = builder.build();
                scheduler.schedule(jobInfo);

                Log.i("openNotice:", "step_1_4");
            }
        }
    }

    private static void clear(Context cc, int noticeID) {

        // Cancelling an ID with no pending job does nothing; a null ctxt throws
        // NullPointerException here.
        JobScheduler scheduler = (JobScheduler)cc.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if(scheduler!=null)
        {
            scheduler.cancel(noticeID);
        }
    }

    // Obtain the push switch status
    public static void getPushStatus() {
        boolean ret = getPushStatusBase();

        String result = "";
        if (ret){
            result = "true";
        }else{
            result = "false";
        }

        Log.i("mrp--推送:", "新推送结果获取：" + result);
        // UnitySendMessage carries only strings, so the flag is sent to the SDKMessenger object as
        // "true" or "false".
        UnityPlayer.UnitySendMessage("SDKMessenger", "OnGetPushStateCallback", result);
    }

    public static boolean getPushStatusBase() {

        try{
            NotificationManagerCompat notification = NotificationManagerCompat.from(ctxt);
            return notification.areNotificationsEnabled();
        }catch (Exception e){
        }

        // Any exception falls through to true, so a failed check reads as notifications allowed.
        return true;
    }


    // Set the mobile push switch status
    public static void setPushStatus(boolean state, String token) {

        // Forwarded first, whatever happens below; turning the switch off does nothing else here.
        FirebaseHelper.setPushStatus(state, token);

        if (state)
        {
            if (getPushStatusBase()) {
                return;
            }

            //Direct to app notification settings
            try
            {
                Intent intentNotification = new Intent();

                // Opens this app's notification settings page, passing the package under both the
                // standard extra key and the plain app_package key.
                intentNotification.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intentNotification.putExtra("android.provider.extra.APP_PACKAGE",ctxt.getPackageName());
                intentNotification.putExtra("android.provider.extra.CHANNEL_ID",ctxt.getApplicationInfo().uid);
                intentNotification.putExtra("app_package",ctxt.getPackageName());
                intentNotification.putExtra("app_uid",ctxt.getApplicationInfo().uid);

                ctxt.startActivity(intentNotification);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // If that screen cannot be started, falls back to the general app details screen
                // built from a package: URI; an exception from this second start is not caught.
                Intent intentNotification = new Intent();
                intentNotification.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", ctxt.getPackageName(), null);
                intentNotification.setData(uri);
                ctxt.startActivity(intentNotification);
            }
        }

    }
}

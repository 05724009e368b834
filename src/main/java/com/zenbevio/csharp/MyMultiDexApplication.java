/*
 * Sets up process-wide state in onCreate, which Android runs before any activity is created. It
 * first hands this application to BaseKt as the shared context, then registers two lifecycle
 * watchers, then starts Firebase, the attribution trackers and the install referrer, in that
 * order.
 */
package com.zenbevio.csharp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calbetor.lib.base.BaseKt;
import com.plugin.analytics.FirebaseHelper;
import com.google.analytics.AdjustTracker;
import com.google.analytics.FacebookTracker;
import com.google.analytics.InstallReferrerTracker;
import com.google.vending.AppWatcher;

/**
 * The application: gives the shared helpers their context, registers the activity watchers and
 * starts the trackers before any activity is created.
 */
public class MyMultiDexApplication extends Application {
    /** Activities now started (between onStart and onStop). */
    public static int activityNum = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that helpers reading appContext, such as SDKBridge's
        // preferences, already have a context.
        BaseKt.setAppContext(this);
        registerActivityLifecycleCallbacks(AppWatcher.INSTANCE);
        // Counts started activities: activityNum goes up on each start and down on each stop, so
        // two started and one stopped leaves 1, and it is 0 when none is visible.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(Activity activity) { activityNum++; }
            @Override public void onActivityStopped(Activity activity) { activityNum--; }
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
        FirebaseHelper.INSTANCE.initFirebaseApp(this);
        FirebaseHelper.INSTANCE.fetchRemoteConfig();
        AdjustTracker.INSTANCE.init(this);
        FacebookTracker.INSTANCE.init(this);
        InstallReferrerTracker.INSTANCE.start(this);
    }
}

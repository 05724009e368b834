package com.zenbevio.csharp;

import android.app.Activity;

/** Lets the game's activity show over the lock screen. */
public class LockScreenBride {
    public static void onActivityCreate(Activity activity) {
        activity.setShowWhenLocked(true);
    }
}

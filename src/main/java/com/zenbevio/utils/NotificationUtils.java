package com.zenbevio.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Posts a notification on the "push" channel, opening the content intent when tapped.
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "push";

    private final Context mContext;
    private PendingIntent mContentIntent;

    public NotificationUtils(Context context) {
        mContext = context;
    }

    public NotificationUtils setContentIntent(PendingIntent intent) {
        mContentIntent = intent;
        return this;
    }

    /** The id keys the notification: a later one with the same id replaces it. */
    public void sendNotification(int id, String title, String body, int icon) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(mContentIntent)
                .build();
        manager.notify(id, notification);
    }
}

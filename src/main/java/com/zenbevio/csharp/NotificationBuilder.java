/*
 * Builds and posts one local notification: the constructor picks a channel from the sound flag,
 * chainable setters copy icon, colour and text onto the builder, and showNotification attaches a
 * tap intent and posts it. Each setter applies to whichever of the two builders is non-null.
 */
package com.zenbevio.csharp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

public class NotificationBuilder
{
    private android.app.Notification.Builder mBuilder = null;
    private NotificationCompat.Builder mCompatBuilder = null;

    private NotificationChannel mChannel = null;

    private Context mContext = null;

    public NotificationBuilder(Context context, int sound)
    {
        mContext = context;
        // The channel id is the sound value as text, e.g. 1 gives "1" and 0 gives "0", and matches
        // the id of the channel created in showNotification.
        mBuilder = new android.app.Notification.Builder(context, sound + "");
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(android.app.Notification.DEFAULT_SOUND);//Default sound

        // Any non-zero sound gets a default-importance channel with the system notification sound;
        // 0 gets a low-importance channel with no sound. Once a channel id exists on the device
        // the system keeps its importance and sound, so changing these values does not alter an
        // existing channel.
        if (sound != 0) {
            mChannel = new NotificationChannel(sound + "", "notice", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);
            mChannel.setShowBadge(true);
            mChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, android.app.Notification.AUDIO_ATTRIBUTES_DEFAULT);
        } else {
            //Silence, do not ring during push
            mChannel = new NotificationChannel(sound + "", "notice", NotificationManager.IMPORTANCE_LOW);
            mChannel.enableLights(true);
            mChannel.setShowBadge(true);
            mChannel.setSound(null, null);
        }

    }

    public NotificationBuilder setIcon(int ico_id)
    {
        if (mCompatBuilder != null) {
            mCompatBuilder.setSmallIcon(ico_id);
        }
        if (mBuilder != null) {
            mBuilder.setSmallIcon(ico_id);
        }

        return this;
    }

    @SuppressWarnings("deprecation")
    public NotificationBuilder setLargeIcon(Context context, int ico_id)
    {

        if (mCompatBuilder != null) {
            // The resource is decoded into a separate bitmap for each builder.
            mCompatBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ico_id));
        }

        if (mBuilder != null) {
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ico_id));
        }

        return this;
    }

    public NotificationBuilder setColor(String color)
    {

        if (mCompatBuilder != null) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for an unknown string.
            mCompatBuilder.setColor(Color.parseColor(color));
        }

        if (mBuilder != null) {
            mBuilder.setColor(Color.parseColor(color));
        }

        return this;
    }

    public NotificationBuilder setContentTitle(String title)
    {

        if (mCompatBuilder != null) {
            mCompatBuilder.setContentTitle(title);
        }

        if (mBuilder != null) {
            mBuilder.setContentTitle(title);
        }

        return this;
    }

    public NotificationBuilder setContentText(String text)
    {

        if (mCompatBuilder != null) {
            mCompatBuilder.setContentText(text);
        }

        if (mBuilder != null) {
            mBuilder.setContentText(text);
        }

        return this;
    }

    /**
     * Notification prompt
     * @param intent   intent opened when the notification is tapped
     * @param pushtype value stored in the "push" extra
     */
    public void showNotification(Intent intent, int pushtype)
    {
        // A null intent posts nothing.
        if (intent != null)
        {
            intent.putExtra("push", pushtype);

            // pushtype doubles as the request code, so taps for different push types keep separate
            // PendingIntents; FLAG_IMMUTABLE keeps each one's extras fixed once created.
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, pushtype, intent, PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
            {
                // A fixed id means each call replaces the notification currently shown rather than
                // adding another.
                int notificationId = 0;

                mBuilder.setContentIntent(contentIntent);

                // The channel must exist before notify; creating one that already exists leaves
                // its settings as they are.
                notificationManager.createNotificationChannel(mChannel);

                android.app.Notification builderNotification = mBuilder.build();

                notificationManager.notify(notificationId, builderNotification);
            }
        }
    }

}

/*
 * Turns a broadcast into a notification. The int extra push picks the default text, and blank
 * title or description extras fall back to the app name or that text. The notification opens
 * UnityPlayerActivity when tapped, then an analytics event is sent, and push id 1 is passed on to
 * Notification.resetNotic.
 */
package com.zenbevio.csharp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class NoticeReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    int push = intent.getIntExtra("push", -1);
    String title = intent.getStringExtra("pushTitle");
    String desc = intent.getStringExtra("pushDesc");
    // Computed even when a description extra is present, since it is needed only as the fallback.
    String defaultDesc = getContentText(context, push);

    if (title == null || title.isEmpty()) {
      title = context.getString(R.string.app_name);
    }
    if (desc == null || desc.isEmpty()) {
      desc = defaultDesc;
    }
    NotificationBuilder notificationBuilder = new NotificationBuilder(context, push);
    notificationBuilder.setIcon(R.mipmap.ic_small_icon)
        .setLargeIcon(context, R.mipmap.app_icon)
        .setColor("#be6b40")
        .setContentTitle(title) // 标题
        .setContentText(desc) // 描述
        .showNotification(new Intent(context, UnityPlayerActivity.class), push);
    try {
      // Analytics failures are swallowed; the notification has already been shown by then.
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("g_push_notification", "success");
      AnalyticsBridge.onEvent("g_notification", jsonObject.toString());
    } catch (Exception e) {
    }
    if (push == 1) {
      Notification.resetNotic(context, "86400", "1");
    }
  }

  public String getContentText(Context context, int push) {
    // Ids 101 to 104 map to their own strings; any other id, including the -1 default, gets the
    // offline text.
    if (push == 101) {
      return context.getString(R.string.notification_content_cooking);
    } else if (push == 102) {
      return context.getString(R.string.notification_content_box);
    } else if (push == 103) {
      return context.getString(R.string.notification_content_energy);
    } else if (push == 104) {
      return context.getString(R.string.notification_content_creator);
    }
    return context.getString(R.string.notification_content_offline);
  }
}

package com.zenbevio.csharp;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.plugin.analytics.DeepLinkHelper;
import com.zenbevio.utils.NotificationUtils;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
  public static String MyToken;
  private static final String TAG = "消息通知日志";
  private static SharedPreferences topics;

  @Override
  public void onMessageReceived(RemoteMessage message) {
    Log.d(TAG, "From: " + message.getFrom());
    Log.d(TAG, "to: " + message.getTo());
    // Notifications are built here only for messages with a notification part, and only while
    // MyMultiDexApplication.activityNum is above zero.
    if (message.getFrom() != null && message.getNotification() != null && MyMultiDexApplication.activityNum > 0) {
      Map<String, String> data = message.getData();
      String push = data.get("push");
      // push must be numeric text, because sendNotification parses it as the notification id.
      if (push == null) {
        push = "-1";
      }
      String title = message.getNotification().getTitle();
      String content = message.getNotification().getBody();
      sendNotification(push, title, content);
    }
  }

  // 用来获取令牌更新消息
  @Override
  public void onNewToken(String token) {
    // Null until the first token callback in this process.
    MyToken = token;
    DeepLinkHelper.updateFCMToken(this);
    Log.d(TAG, "Refreshed token: " + token);
  }

  /**
   * Shows a notification for the received FCM message; tapping it opens UnityPlayerActivity.
   */
  private void sendNotification(String push, String messageTitle, String messageBody) {
    Intent intent = new Intent(this, UnityPlayerActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("push", push);
    // FLAG_IMMUTABLE is required when targeting Android 12 or later. The request code is the push id.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(push), intent,
            PendingIntent.FLAG_IMMUTABLE);
    // 发放通知
    NotificationUtils notificationUtils = new NotificationUtils(this).setContentIntent(pendingIntent);
    notificationUtils.sendNotification(Integer.parseInt(push), messageTitle, messageBody, R.mipmap.app_icon);
  }

}

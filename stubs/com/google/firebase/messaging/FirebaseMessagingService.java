// Stand-in for Firebase Cloud Messaging's service: the base that incoming messages and new tokens are handed to.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
        System.out.println("FirebaseMessagingServiceStub: onMessageReceived from=" + message.getFrom());
    }

    public void onNewToken(String token) {
        System.out.println("FirebaseMessagingServiceStub: onNewToken token=" + token);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

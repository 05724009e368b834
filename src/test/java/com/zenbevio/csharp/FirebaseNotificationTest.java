/*
 * These tests check the Firebase-facing code against stubs: topic subscriptions in
 * FirebaseNotification, push display in MyFirebaseMessagingService, and remote config through
 * FirebaseHelper. The topic test reads the stub's topics set, and the push test reads
 * Robolectric's shadow NotificationManager. The remote config test polls because the fetch
 * completes on another thread.
 */
package com.zenbevio.csharp;

import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.plugin.analytics.FirebaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseNotificationTest {

    @Test
    public void subscribesEachTopicOnceUntilUnsubscribed() {
        // The stub's topics set is shared across tests, so it is emptied first.
        Set<String> topics = FirebaseMessaging.getInstance().topics;
        topics.clear();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // After the activity starts, GetFCMTokenID returns the same token the messaging stub hands
        // out.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), FirebaseNotification.GetFCMTokenID());

        FirebaseNotification.subscribeToTopic("t", "energy");
        assertEquals(Collections.singleton("energy"), topics);
        topics.clear();
        // Subscribing the same topic under the same key again sends nothing to the stub.
        FirebaseNotification.subscribeToTopic("t", "energy");
        assertTrue(topics.isEmpty());
        FirebaseNotification.subscribeToTopic("t", "box");
        FirebaseNotification.unsubscribeFromTopic("t");
        assertTrue(topics.isEmpty());
        // After unsubscribing key "t", the same topic is sent again, so unsubscribing also clears
        // the remembered subscription.
        FirebaseNotification.subscribeToTopic("t", "energy");
        assertEquals(Collections.singleton("energy"), topics);
    }

    @Test
    public void pushNotifiesOnlyWhileAnActivityIsStarted() {
        // activityNum counts started activities; resetting it keeps activities from earlier tests
        // from counting.
        MyMultiDexApplication.activityNum = 0;
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        NotificationManager manager = controller.get().getSystemService(NotificationManager.class);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The data value "3" becomes both the notification id and the "push" extra of the intent
        // that opens UnityPlayerActivity.
        RemoteMessage message = new RemoteMessage("fcm", null, Collections.singletonMap("push", "3"), "T", "B");

        service.onMessageReceived(message);
        android.app.Notification n = shadowOf(manager).getNotification(3);
        assertEquals("T", String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3", open.getStringExtra("push"));
        service.onMessageReceived(new RemoteMessage("fcm", null, Collections.singletonMap("push", "5"), "T", "B"));
        assertEquals("5", shadowOf(shadowOf(manager).getNotification(5).contentIntent).getSavedIntent().getStringExtra("push"));
        // A data-only message has no notification part to show.
        service.onMessageReceived(new RemoteMessage("fcm", null, Collections.singletonMap("push", "6"), null, null));
        assertNull(shadowOf(manager).getNotification(6));

        manager.cancelAll();
        controller.pause().stop();
        // Once the only activity is paused and stopped, the same message shows nothing.
        service.onMessageReceived(message);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void remoteConfigValuesArriveAfterAFetch() throws InterruptedException {
        FirebaseRemoteConfig.setRemoteValue("greeting", "hello");
        FirebaseHelper.INSTANCE.fetchRemoteConfig();
        // Waits up to 40 × 50 ms, two seconds in all; an empty string means the value hasn't
        // arrived yet.
        for (int i = 0; i < 40 && FirebaseHelper.getRemoteString("greeting").isEmpty(); i++) Thread.sleep(50);
        assertEquals("hello", FirebaseHelper.getRemoteString("greeting"));
    }
}

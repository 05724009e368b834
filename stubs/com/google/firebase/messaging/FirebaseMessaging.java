// Stand-in for Firebase Cloud Messaging: keeps one registration token and the subscribed topics, logs one line per call.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    /** The topics this device is subscribed to, in the order they were added. */
    public final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());
    private String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        System.out.println("FirebaseMessagingStub: getToken token=" + token);
        return Task.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        System.out.println("FirebaseMessagingStub: subscribeToTopic topic=" + topic);
        topics.add(topic);
        return Task.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        System.out.println("FirebaseMessagingStub: unsubscribeFromTopic topic=" + topic);
        topics.remove(topic);
        return Task.forResult(null);
    }
}

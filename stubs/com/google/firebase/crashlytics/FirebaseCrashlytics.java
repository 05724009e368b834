// Stand-in for Firebase Crashlytics: keeps the user id, custom keys and recorded exceptions, and logs one line per call.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public volatile String userId;
    public final Map<String, Object> customKeys = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<Throwable> recordedExceptions = Collections.synchronizedList(new ArrayList<>());

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        userId = id;
        System.out.println("CrashlyticsStub: setUserId " + id);
    }

    public void setCustomKey(String key, boolean value) {
        customKeys.put(key, value);
        System.out.println("CrashlyticsStub: setCustomKey " + key + "=" + value);
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        System.out.println("CrashlyticsStub: setCustomKey " + key + "=" + value);
    }

    /**
     * A null throwable throws NullPointerException here, where Crashlytics logs a warning and
     * ignores it; nothing is sent, only kept.
     */
    public void recordException(Throwable t) {
        recordedExceptions.add(t);
        System.out.println("CrashlyticsStub: recordException " + t + " frames=" + t.getStackTrace().length);
    }
}

// Stand-in for Firebase Remote Config: fetch takes the values set on the console (setRemoteValue, called by
// a run or test), activate makes them the answers; unknown keys give false, "", 0. Logs one line per call.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final Map<String, String> console = new HashMap<>();
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private Map<String, String> fetched = new HashMap<>();
    private Map<String, String> active = new HashMap<>();

    /** The console's part: the value that later fetches bring to the app. */
    public static synchronized void setRemoteValue(String key, String value) {
        System.out.println("FirebaseRemoteConfigStub: setRemoteValue " + key + "=" + value);
        console.put(key, value);
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        System.out.println("FirebaseRemoteConfigStub: fetch interval=" + minimumFetchIntervalInSeconds);
        synchronized (FirebaseRemoteConfig.class) {
            fetched = new HashMap<>(console);
        }
        return Task.forResult(null);
    }

    public synchronized Task<Boolean> activate() {
        boolean changed = !fetched.equals(active);
        System.out.println("FirebaseRemoteConfigStub: activate changed=" + changed);
        active = fetched;
        return Task.forResult(changed);
    }

    private synchronized String value(String key, String call) {
        String value = active.get(key);
        System.out.println("FirebaseRemoteConfigStub: " + call + " " + key + "=" + value);
        return value;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(value(key, "getBoolean"));
    }

    public String getString(String key) {
        String value = value(key, "getString");
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(value(key, "getLong"));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(value(key, "getDouble"));
        } catch (NumberFormatException | NullPointerException e) {
            return 0.0;
        }
    }
}

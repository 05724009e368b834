// Stand-in for the ThinkingData analytics SDK: keeps what it is given and logs one line per call.
package cn.thinkingdata.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Keeps events and properties in memory and prints each call instead of sending anything; a
 * tracked event's own properties win over super properties of the same name.
 */
public class TDAnalytics {
    private static final String TAG = "ThinkingDataStub: ";
    /** Each tracked event as {"event":name,"properties":{...}}. */
    public static final List<JSONObject> events = new ArrayList<>();
    public static final JSONObject userProperties = new JSONObject();
    public static final JSONObject superProperties = new JSONObject();
    private static String distinctId;
    private static String accountId = "";

    public static synchronized void track(String eventName, JSONObject properties) {
        JSONObject all = copy(superProperties);
        merge(all, properties);
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName).put("properties", all);
        } catch (JSONException ignored) {
        }
        events.add(event);
        System.out.println(TAG + "track name=" + eventName + " properties=" + all);
    }

    public static synchronized void userSet(JSONObject properties) {
        merge(userProperties, properties);
        System.out.println(TAG + "userSet " + properties);
    }

    /** Sets only the properties not set before. */
    public static synchronized void userSetOnce(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                if (!userProperties.has(key)) userProperties.put(key, properties.opt(key));
            } catch (JSONException ignored) {
            }
        }
        System.out.println(TAG + "userSetOnce " + properties);
    }

    /** Adds each number to the property's current value. */
    public static synchronized void userAdd(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                userProperties.put(key, userProperties.optDouble(key, 0) + properties.getDouble(key));
            } catch (JSONException ignored) {
            }
        }
        System.out.println(TAG + "userAdd " + properties);
    }

    public static synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
        System.out.println(TAG + "setSuperProperties " + properties);
    }

    public static synchronized String getDistinctId() {
        // Drawn once per process, where the SDK keeps its distinct id across launches.
        if (distinctId == null) distinctId = UUID.randomUUID().toString();
        System.out.println(TAG + "getDistinctId " + distinctId);
        return distinctId;
    }

    public static synchronized void login(String id) {
        // Stored but never added to tracked events, which the SDK tags with the account id.
        accountId = id;
        System.out.println(TAG + "login accountId=" + id);
    }

    private static JSONObject copy(JSONObject from) {
        JSONObject to = new JSONObject();
        merge(to, from);
        return to;
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) return;
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                into.put(key, from.opt(key));
            } catch (JSONException ignored) {
            }
        }
    }
}

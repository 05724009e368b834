// Stand-in for the AppLovin SDK's event service: keeps what it is given and logs one line per call.
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppLovinEventService {
    /** Each tracked event as "name params". */
    public final List<String> events = new ArrayList<>();

    public void trackEvent(String eventName, Map<String, String> parameters) {
        events.add(eventName + " " + parameters);
        System.out.println("AppLovinStub: trackEvent name=" + eventName + " params=" + parameters);
    }
}

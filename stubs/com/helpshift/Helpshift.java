// Stand-in for the Helpshift help-centre SDK: keeps what it is given, logs one line per call, answers the unread count through the listener.
package com.helpshift;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Helpshift {
    public static String appId, domain;
    /** Each screen shown, as "faqs" or "conversation" with its config, oldest first. */
    public static final List<String> shown = Collections.synchronizedList(new ArrayList<>());
    /** No agent replies here, so nothing is unread unless a test sets it. */
    public static int unreadMessageCount;
    private static HelpshiftEventsListener listener;

    public static void install(Application app, String platformId, String domainName, Map<String, Object> config) {
        appId = platformId;
        domain = domainName;
        System.out.println("HelpshiftStub: install appId=" + platformId + " domain=" + domainName);
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        shown.add("faqs " + config);
        System.out.println("HelpshiftStub: showFAQs config=" + config);
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        shown.add("conversation " + config);
        System.out.println("HelpshiftStub: showConversation config=" + config);
    }

    public static void setHelpshiftEventsListener(HelpshiftEventsListener eventsListener) {
        listener = eventsListener;
        System.out.println("HelpshiftStub: setHelpshiftEventsListener");
    }

    public static void requestUnreadMessageCount(boolean fromServer) {
        System.out.println("HelpshiftStub: requestUnreadMessageCount fromServer=" + fromServer + " count=" + unreadMessageCount);
        if (listener == null) return;
        Map<String, Object> data = new HashMap<>();
        data.put("count", unreadMessageCount);
        data.put("fromCache", !fromServer);
        listener.onEventOccurred("receivedUnreadMessageCount", data);
    }
}

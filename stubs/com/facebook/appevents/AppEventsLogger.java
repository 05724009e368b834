// Stand-in for Facebook app events: keeps what it is given and logs one line per call.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** Each logged event as "name bundle" (value and purchase events included). */
    public static final List<String> events = new ArrayList<>();
    public static String userId;

    public static void activateApp(Application application) {
        log("activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        log("newLogger");
        return new AppEventsLogger();
    }

    public static void setUserID(String id) {
        userId = id;
        log("setUserID " + id);
    }

    public void logEvent(String eventName, Bundle parameters) {
        keep(eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        keep(eventName + " valueToSum=" + valueToSum + " " + parameters);
    }

    /**
     * Kept under the name purchase, while Facebook's SDK logs a purchase as the event
     * fb_mobile_purchase, with the amount as its value.
     */
    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        keep("purchase " + amount + " " + currency + " " + parameters);
    }

    private static void keep(String event) {
        events.add(event);
        log("logEvent " + event);
    }

    private static void log(String line) {
        System.out.println("FacebookEventsStub: " + line);
    }
}

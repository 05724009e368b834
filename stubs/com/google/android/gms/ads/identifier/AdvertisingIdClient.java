// Stand-in for Play services' advertising id: one random id per process, one log line per call.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    public static final class Info {
        public String getId() {
            return ID;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) {
        System.out.println("AdvertisingIdStub: getAdvertisingIdInfo " + ID);
        return new Info();
    }
}

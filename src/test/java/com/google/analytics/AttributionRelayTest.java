/*
 * Tests how Adjust attribution reaches Unity through AttributionRelay and AnalyticsBridge. An
 * attribution that arrives before AnalyticsBridge.start is held and sent at start, and later ones
 * go out at once. The relay keeps only the latest attribution and hands it over once.
 * Adjust.deliverAttribution pushes an attribution in.
 */
package com.google.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.csharp.AnalyticsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttributionRelayTest {
    @Test
    public void attributionBeforeStartReachesUnityAtStartThenDirectly() {
        // messages is static and shared between tests, so it is cleared to make the indexes below
        // start at 0.
        UnityPlayer.messages.clear();
        AnalyticsBridge.init(Robolectric.buildActivity(Activity.class).get());
        Adjust.deliverAttribution("facebook", "c1");
        assertFalse(UnityPlayer.messages.toString().contains("UpdateAttribution"));
        AnalyticsBridge.start();
        // At start the held attribution goes out twice with the same JSON, as UpdateAttribution
        // and as UpdateReAttribution.
        assertEquals(Arrays.asList("SDKMessenger.UpdateAttribution: {\"network\":\"facebook\",\"campaign\":\"c1\"}",
                "SDKMessenger.UpdateReAttribution: {\"network\":\"facebook\",\"campaign\":\"c1\"}"), UnityPlayer.messages);
        Adjust.deliverAttribution("google", "");
        // The empty campaign is left out of the JSON, so only network remains.
        assertEquals("SDKMessenger.UpdateAttribution: {\"network\":\"google\"}", UnityPlayer.messages.get(2));
        assertEquals(32, AnalyticsBridge.getAdjustId().length());
    }

    @Test
    public void relayHoldsOnlyTheLatestAttributionAndHandsItOverOnce() {
        AttributionRelay relay = new AttributionRelay();
        relay.onAttributionChanged(attribution("a"));
        relay.onAttributionChanged(attribution("b"));
        List<String> heard = new ArrayList<>();
        relay.setListener(a -> heard.add(a.network));
        // The held b is handed over only once and c is heard only once, so setting a listener
        // again neither replays b nor doubles c.
        relay.setListener(a -> heard.add(a.network));
        relay.onAttributionChanged(attribution("c"));
        assertEquals(Arrays.asList("b", "c"), heard);
    }

    @Test
    public void attributionBeforeTheAdidIsKnownIsStillHandedOn() throws Exception {
        // Clears Adjust's static adid through reflection to show the relay still hands attribution
        // on with no id. The old value goes back in finally so other tests keep it.
        Field adid = Adjust.class.getDeclaredField("adid");
        adid.setAccessible(true);
        Object kept = adid.get(null);
        adid.set(null, null);
        List<String> heard = new ArrayList<>();
        try {
            AttributionRelay relay = new AttributionRelay();
            relay.setListener(a -> heard.add(a.network));
            relay.onAttributionChanged(attribution("a"));
        } finally {
            adid.set(null, kept);
        }
        assertEquals(Arrays.asList("a"), heard);
    }

    /**
     * Only network is set; the other fields keep their defaults.
     */
    static AdjustAttribution attribution(String network) {
        AdjustAttribution a = new AdjustAttribution();
        a.network = network;
        return a;
    }
}

/*
 * Robolectric tests of the PubMatic interstitial and rewarded-video adapters. Each test swaps the
 * adapter's listeners for recorders that log every callback name into calls. It then drives load
 * and show on a built activity and idles the main looper so pending callbacks run. Finally it
 * checks the placement id, readiness and the exact order of callbacks.
 */
package com.anythink.network.pubmatic;

import android.app.Activity;

import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialEventListener;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PubMaticAdapterTest {
    /**
     * All recorders of one test share this list, so it holds the callbacks of both listeners in
     * the order they fired. JUnit makes a new instance for each test, so the list starts empty
     * every time.
     */
    final List<String> calls = new ArrayList<>();
    final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @SuppressWarnings("unchecked")
    <T> T recorder(Class<T> type) {
        // A dynamic proxy implementing type: every interface method records its name and returns
        // null, so a method with a primitive return type would fail on unboxing.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            calls.add(m.getName());
            return null;
        });
    }

    /**
     * Wraps the slot JSON under slot_id, where the adapters take the publisher, profile and ad
     * unit from.
     */
    Map<String, Object> slot(String json) {
        return Collections.singletonMap("slot_id", json);
    }

    @Test
    public void interstitialLoadsAndShows() {
        PubMaticInterstitialAdapter ad = new PubMaticInterstitialAdapter();
        ad.mLoadListener = recorder(ATCustomLoadListener.class);
        ad.mImpressListener = recorder(CustomInterstitialEventListener.class);
        ad.loadCustomNetworkAd(activity, slot("{\"publisher_id\":\"p1\",\"profile_id\":1234,\"adunit_id\":\"u1\"}"), new HashMap<>());
        // Runs what the load left queued on the main looper, so its callbacks have fired before
        // the asserts.
        shadowOf(getMainLooper()).idle();
        // The placement id joins publisher_id, profile_id and adunit_id with dashes: p1, 1234 and
        // u1 give p1-1234-u1.
        assertEquals("p1-1234-u1", ad.getNetworkPlacementId());
        assertTrue(ad.isAdReady());
        ad.show(activity);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("onAdCacheLoaded", "onInterstitialAdShow", "onInterstitialAdClose"), calls);
    }

    @Test
    public void emptySlotFailsToLoad() {
        PubMaticInterstitialAdapter ad = new PubMaticInterstitialAdapter();
        ad.mLoadListener = recorder(ATCustomLoadListener.class);
        // An empty slot still yields an id, with empty text parts and profile 0, giving -0-; the
        // load reports an error instead of caching.
        ad.loadCustomNetworkAd(activity, slot(""), new HashMap<>());
        shadowOf(getMainLooper()).idle();
        assertEquals("-0-", ad.getNetworkPlacementId());
        assertFalse(ad.isAdReady());
        assertEquals(List.of("onAdLoadError"), calls);
    }

    @Test
    public void rewardedRewardsAndShowWithoutLoadFails() {
        PubMaticRewardedVideoAdapter ad = new PubMaticRewardedVideoAdapter();
        ad.mLoadListener = recorder(ATCustomLoadListener.class);
        ad.mImpressionListener = recorder(CustomRewardedVideoEventListener.class);
        // Showing before any load must report a play failure, which is why
        // onRewardedVideoAdPlayFailed comes first below.
        ad.show(activity);
        ad.loadCustomNetworkAd(activity, slot("{\"publisher_id\":\"p1\",\"profile_id\":7,\"adunit_id\":\"r1\"}"), new HashMap<>());
        shadowOf(getMainLooper()).idle();
        ad.show(activity);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("onRewardedVideoAdPlayFailed", "onAdCacheLoaded", "onRewardedVideoAdPlayStart",
                "onReward", "onRewardedVideoAdClosed"), calls);
    }
}

/*
 * Runs both PubMatic adapters twice, once with a JSON slot_id and once with an empty one, and then
 * shows a rewarded adapter that was never loaded. Each load goes through loadAndShow, which
 * installs a printing proxy as the load listener, idles the main looper, prints placement,
 * network, SDK version and readiness, and shows only if the adapter reports ready. The impression
 * listeners are printing proxies too, so every callback an adapter makes is printed with its
 * arguments. The main looper is idled after each load and show, so that callbacks posted to it are
 * printed before the next step.
 */
package com.zenbevio.start;

import android.os.Looper;

import com.anythink.core.api.ATBaseAdAdapter;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialEventListener;
import com.anythink.network.pubmatic.PubMaticInterstitialAdapter;
import com.anythink.network.pubmatic.PubMaticRewardedVideoAdapter;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener;
import com.zenbevio.csharp.UnityPlayerActivity;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays AnyThink's part for the PubMatic adapters (calls file line
 * `com.zenbevio.start.PubMaticExample.run`): load with a slot_id, wait, ask ready, show, and print
 * each listener callback.
 */
public class PubMaticExample {
    /**
     * The slot_id holds the publisher id, a numeric profile id and the ad unit id as JSON.
     */
    static final String SLOT = "{\"publisher_id\":\"p1\",\"profile_id\":1234,\"adunit_id\":\"u1\"}";

    public static void run() {
        // The "" pass gives both adapters an empty slot_id, so the output shows how they answer a
        // slot they cannot parse.
        for (String slot : new String[]{SLOT, ""}) {
            PubMaticInterstitialAdapter interstitial = new PubMaticInterstitialAdapter();
            interstitial.mImpressListener = printer(CustomInterstitialEventListener.class, "interstitial");
            loadAndShow(interstitial, slot, "interstitial", () -> interstitial.show(UnityPlayerActivity.app));

            PubMaticRewardedVideoAdapter rewarded = new PubMaticRewardedVideoAdapter();
            rewarded.mImpressionListener = printer(CustomRewardedVideoEventListener.class, "rewarded");
            loadAndShow(rewarded, slot, "rewarded", () -> rewarded.show(UnityPlayerActivity.app));
        }
        // A show with no load first prints whatever the rewarded adapter reports when it has
        // nothing to show.
        System.out.println("  rewarded: show before any load");
        PubMaticRewardedVideoAdapter unloaded = new PubMaticRewardedVideoAdapter();
        unloaded.mImpressionListener = printer(CustomRewardedVideoEventListener.class, "rewarded");
        unloaded.show(UnityPlayerActivity.app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void loadAndShow(ATBaseAdAdapter adapter, String slot, String name, Runnable show) {
        System.out.println("  " + name + ": load slot_id=" + slot);
        adapter.mLoadListener = printer(ATCustomLoadListener.class, name);
        Map<String, Object> serverExtra = Collections.singletonMap("slot_id", slot);
        // serverExtra carries only slot_id; the local extras map passed third is empty.
        adapter.loadCustomNetworkAd(UnityPlayerActivity.app, serverExtra, new HashMap<>());
        // Idling runs the callbacks the load posted to the main looper, so isAdReady below
        // reflects a finished load.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  " + name + ": placement=" + adapter.getNetworkPlacementId() + " network="
                + adapter.getNetworkName() + " sdk=" + adapter.getNetworkSDKVersion() + " ready=" + adapter.isAdReady());
        if (adapter.isAdReady()) show.run(); // AnyThink shows only a ready ad
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T> T printer(Class<T> type, String name) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // equals compares by identity and any other Object method gets 0; only listener
            // methods reach the print below.
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : 0;
            System.out.println("  " + name + " callback " + method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
            // Listener callbacks get null back, which is all a void method can take.
            return null;
        });
    }
}

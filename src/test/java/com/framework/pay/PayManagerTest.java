/*
 * Drives GooglePayBridge on a Robolectric UnityPlayerActivity and checks what reaches the game
 * through UnityPlayer.messages, where each message reads as "SDKMessenger.Method: payload".
 * BillingClient.payNextPurchase makes the next purchase go through as paid; without it a purchase
 * is cancelled. The unity helper runs a call and waits for the named message, even one sent from
 * another thread. setUp builds the activity, starts the bridge and initialises payment before each
 * test.
 */
package com.framework.pay;

import com.android.billingclient.api.BillingClient;
import com.google.vending.ProductRequestCallback;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.csharp.GooglePayBridge;
import com.zenbevio.csharp.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
    /**
     * Three products in the JSON form requestGoogleProducts takes. Billing returns no details for
     * gems_9, so it is left out of the details and fails when bought.
     */
    static final String PRODUCTS = "[{\"name\":\"Gold\",\"iapID\":\"gold_1\",\"payId\":\"7\",\"consumable\":\"true\",\"price\":0.99},"
            + "{\"name\":\"NoAds\",\"iapID\":\"no_ads\",\"payId\":\"8\",\"consumable\":\"false\",\"price\":2.99},"
            + "{\"name\":\"Gems\",\"iapID\":\"gems_9\",\"payId\":\"9\",\"consumable\":\"true\",\"price\":1.99}]";

    @Before
    public void setUp() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        GooglePayBridge.start();
        GooglePayBridge.InitPay("false");
    }

    /** Runs call and returns the message it sent to SDKMessenger.method (waits for other threads). */
    static String unity(String method, Runnable call) throws InterruptedException {
        // Only messages added after this index count, so messages left by setUp or earlier calls
        // cannot match.
        int from = UnityPlayer.messages.size();
        call.run();
        // Polls up to 100 times with 20 ms between rounds, about two seconds in all. Each round
        // copies the new messages, since other threads may add to the list while it is read.
        for (int i = 0; i < 100; i++, Thread.sleep(20)) {
            for (String m : new ArrayList<>(UnityPlayer.messages.subList(from, UnityPlayer.messages.size()))) {
                // The payload starts after "SDKMessenger." (13 characters), the method name and ":
                // " (2 characters). For OnPurchaseComplete that is 18 + 15 = 33.
                if (m.startsWith("SDKMessenger." + method + ": ")) return m.substring(method.length() + 15);
            }
        }
        fail("no " + method + " after " + UnityPlayer.messages.subList(from, UnityPlayer.messages.size()));
        return null;
    }

    static String owned() throws InterruptedException {
        // Returns what replenishOrderLogic sends to Unity, which lists the purchases still owned.
        return unity("OnReplenishOrderLogic", GooglePayBridge::replenishOrderLogic);
    }

    @Test
    public void paidPurchaseReachesUnityWithPayloadAndIsConsumedOnComplete() throws Exception {
        String details = unity("OnRequestProductsComplete", () -> GooglePayBridge.requestGoogleProducts(PRODUCTS, "3"));
        // Prices come back formatted by billing, so 0.99 is shown as $0.99.
        assertTrue(details.contains("\"productId\":\"gold_1\"") && details.contains("\"price\":\"$0.99\""));
        assertFalse(details.contains("gems_9"));

        BillingClient.payNextPurchase();
        JSONObject purchase = new JSONObject(unity("OnPurchaseComplete",
                () -> GooglePayBridge.purchaseProductWithIndentifier("gold_1", "u1")));
        // The payload carries the shop item from payId, the group passed to requestGoogleProducts
        // and the currency.
        JSONObject payload = new JSONObject(purchase.getString("developerPayload"));
        assertEquals("7", payload.getString("shopItemId"));
        assertEquals("3", payload.getString("group"));
        assertEquals("USD", payload.getString("currency"));
        assertFalse(purchase.getString("signature").isEmpty());
        assertTrue(owned().contains("gold_1"));

        // Completing a consumable consumes it, so gold_1 drops out of the owned list.
        GooglePayBridge.setPayProcessComplete(purchase.toString());
        assertFalse(owned().contains("gold_1"));
    }

    @Test
    public void unpaidUnknownAndOwnedPurchasesDoNotComplete() throws Exception {
        unity("OnRequestProductsComplete", () -> GooglePayBridge.requestGoogleProducts(PRODUCTS, "3"));
        // With no payNextPurchase the purchase is cancelled; gems_9 has no details, so buying it
        // fails.
        unity("OnPurchaseCancel", () -> GooglePayBridge.purchaseProductWithIndentifier("gold_1", "u1"));
        unity("OnPurchaseFail", () -> GooglePayBridge.purchaseProductWithIndentifier("gems_9", "u1"));

        // A non-consumable is acknowledged, not consumed: it stays owned and cannot be bought again.
        BillingClient.payNextPurchase();
        String noAds = unity("OnPurchaseComplete", () -> GooglePayBridge.purchaseProductWithIndentifier("no_ads", "u1"));
        GooglePayBridge.setPayProcessComplete(noAds);
        assertTrue(owned().contains("no_ads"));
        BillingClient.payNextPurchase();
        unity("OnPurchaseFail", () -> GooglePayBridge.purchaseProductWithIndentifier("no_ads", "u1"));
    }

    @Test
    public void anEmptyProductAnswerIsRetriedNotReported() {
        int from = UnityPlayer.messages.size();
        GooglePayBridge.requestGoogleProducts("[{\"name\":\"Gems\",\"iapID\":\"gems_9\",\"payId\":\"9\",\"consumable\":\"true\",\"price\":1.99}]", "3");
        assertEquals(0, GooglePayBridge.repeatRequestProductsCount);
        // An answer holding only gems_9 has no details, so nothing is reported to Unity.
        assertFalse(UnityPlayer.messages.subList(from, UnityPlayer.messages.size()).toString().contains("OnRequestProductsComplete"));
    }

    @Test
    public void serverFailureHandsOnTheLastShopData() throws Exception {
        ProductRequestCallback callback = new ProductRequestCallback();
        // A server answer is passed to Unity unchanged and kept as the shop config.
        assertEquals("{\"code\":0}", unity("OnPurchaseConfigDataSucess", () -> callback.onRequestSuccess("{\"code\":0}")));
        assertEquals("{\"code\":0}", GooglePayBridge.getSeverShopConfig());
        // On failure Unity gets the config kept from the last success, not the error text.
        assertEquals("{\"code\":0}", unity("OnPurchaseConfigDataFailed", () -> callback.onRequestFailed(-1, "refused")));
    }
}

// Stand-in for Google Play Billing: answers from the catalogue file (stubs/billing-catalogue.json); a purchase flow ends unpaid unless a test's own call pays it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every listener is called on the caller's thread before the method returns, where Play Billing
 * answers later; purchases live only in this process, and a product not yet consumed gets
 * ITEM_ALREADY_OWNED.
 */
public class BillingClient {
    public @interface ProductType { String INAPP = "inapp"; String SUBS = "subs"; }

    public @interface FeatureType { String SUBSCRIPTIONS = "subscriptions"; }

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2, SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1, SERVICE_UNAVAILABLE = 2,
                BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5, ERROR = 6, ITEM_ALREADY_OWNED = 7,
                ITEM_NOT_OWNED = 8;
    }

    /** The catalogue file; the system property billing.catalogue may point elsewhere. */
    static final String CATALOGUE = System.getProperty("billing.catalogue", "stubs/billing-catalogue.json");
    /** The account's purchases not yet consumed, shared by every client as the store's are. */
    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());
    private static boolean payNext;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private Map<String, ProductDetails> catalogue;

    /** For tests only: the next purchase flow ends paid. The start and the README never call it. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = payNext;
        payNext = false;
        return paid;
    }

    BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) { this.context = context; }

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        /**
         * A no-op: no purchase made here is ever pending.
         */
        public Builder enablePendingPurchases() { return this; }

        /**
         * Checks nothing; Play Billing's builder throws when no purchases listener is set.
         */
        public BillingClient build() { return new BillingClient(context, listener); }
    }

    public boolean isReady() {
        return catalogue != null;
    }

    /**
     * Rereads the whole catalogue file at each call and reports BILLING_UNAVAILABLE with the
     * exception text when it can't be read or parsed; onBillingServiceDisconnected is never called
     * here.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        BillingResult result;
        try {
            Map<String, ProductDetails> read = new LinkedHashMap<>();
            JSONArray items = new JSONArray(new String(Files.readAllBytes(Paths.get(CATALOGUE)), StandardCharsets.UTF_8));
            for (int i = 0; i < items.length(); i++) {
                ProductDetails details = new ProductDetails(items.getJSONObject(i));
                read.put(details.getProductId(), details);
            }
            catalogue = read;
            result = new BillingResult(BillingResponseCode.OK, "");
        } catch (Exception e) {
            result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "catalogue " + CATALOGUE + ": " + e);
        }
        System.out.println("BillingStub: startConnection " + result);
        stateListener.onBillingSetupFinished(result);
    }

    public BillingResult isFeatureSupported(String feature) {
        // Once connected, only SUBSCRIPTIONS is reported as supported; every other feature gets
        // FEATURE_NOT_SUPPORTED.
        int code = !isReady() ? BillingResponseCode.SERVICE_DISCONNECTED
                : FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED;
        System.out.println("BillingStub: isFeatureSupported " + feature + " code=" + code);
        return new BillingResult(code, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = catalogue.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) found.add(details);
        }
        System.out.println("BillingStub: queryProductDetailsAsync asked=" + params.productList.size() + " found=" + found.size());
        detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        boolean paid = takePaid();
        System.out.println("BillingStub: launchBillingFlow product=" + details.getProductId() + " paid=" + paid);
        // No purchase screen is shown: an unpaid flow reports USER_CANCELED at once.
        if (!paid) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
        } else if (ownedIds(details.getProductType()).contains(details.getProductId())) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "already owned"), null);
        } else {
            try {
                JSONObject json = new JSONObject().put("orderId", "GPA.STUB-" + System.nanoTime())
                        .put("packageName", context.getPackageName()).put("productId", details.getProductId())
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("purchaseToken", UUID.randomUUID().toString()).put("quantity", 1)
                        .put("obfuscatedAccountId", params.obfuscatedAccountId).put("acknowledged", false);
                // No Play key here: the signature is the SHA-256 of the JSON, in Base64.
                String signature = Base64.getEncoder().encodeToString(
                        MessageDigest.getInstance("SHA-256").digest(json.toString().getBytes(StandardCharsets.UTF_8)));
                Purchase purchase = new Purchase(json.toString(), signature);
                owned.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
            } catch (Exception e) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR, e.toString()), null);
            }
        }
        // OK even when the flow above failed, since its outcome has already reached the listener.
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private List<String> ownedIds(String type) {
        List<String> ids = new ArrayList<>();
        for (Purchase purchase : purchases(type)) ids.addAll(purchase.getProducts());
        return ids;
    }

    private List<Purchase> purchases(String type) {
        List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned) {
                ProductDetails details = catalogue.get(purchase.getProducts().get(0));
                if (details != null && details.getProductType().equals(type)) list.add(purchase);
            }
        }
        return list;
    }

    private Purchase find(String purchaseToken) {
        synchronized (owned) {
            for (Purchase purchase : owned) if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
        }
        return null;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase purchase = find(params.purchaseToken);
        if (purchase != null) owned.remove(purchase);
        int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        System.out.println("BillingStub: consumeAsync token=" + params.purchaseToken + " code=" + code);
        consumeListener.onConsumeResponse(new BillingResult(code, ""), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        // The purchase is not marked acknowledged, so its JSON keeps acknowledged false, unlike
        // Play, which records the acknowledgement.
        int code = find(params.purchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        System.out.println("BillingStub: acknowledgePurchase token=" + params.purchaseToken + " code=" + code);
        ackListener.onAcknowledgePurchaseResponse(new BillingResult(code, ""));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> list = purchases(params.productType);
        System.out.println("BillingStub: queryPurchasesAsync type=" + params.productType + " found=" + list.size());
        purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list);
    }
}

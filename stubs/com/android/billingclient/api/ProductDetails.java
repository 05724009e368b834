// Stand-in for Google Play Billing's ProductDetails: one catalogue entry (productId, type, title, name, description, price_micros, currency).
package com.android.billingclient.api;

import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Missing JSON fields read as empty strings or 0, and a subscription's offer token is made from
 * the product id rather than issued by Play.
 */
public final class ProductDetails {
    private final JSONObject json;

    ProductDetails(JSONObject json) { this.json = json; }

    public String getProductId() { return json.optString("productId"); }

    public String getProductType() { return json.optString("type"); }

    public String getTitle() { return json.optString("title"); }

    public String getName() { return json.optString("name"); }

    public String getDescription() { return json.optString("description"); }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(getProductType()) ? new OneTimePurchaseOfferDetails(json) : null;
    }

    /** A subscription has one base plan (no offer id) with one pricing phase. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(getProductType())
                ? Collections.singletonList(new SubscriptionOfferDetails(json)) : null;
    }

    static class Price {
        private final JSONObject json;

        Price(JSONObject json) { this.json = json; }

        public long getPriceAmountMicros() { return json.optLong("price_micros"); }

        public String getPriceCurrencyCode() { return json.optString("currency"); }

        public String getFormattedPrice() {
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(Currency.getInstance(getPriceCurrencyCode()));
            // Prices are formatted for the US locale whatever the device's locale, unlike Play,
            // whose formatted price follows the user's.
            return format.format(getPriceAmountMicros() / 1_000_000.0);
        }
    }

    public static final class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(JSONObject json) { super(json); }
    }

    public static final class PricingPhase extends Price {
        PricingPhase(JSONObject json) { super(json); }
    }

    public static final class PricingPhases {
        private final JSONObject json;

        PricingPhases(JSONObject json) { this.json = json; }

        public List<PricingPhase> getPricingPhaseList() { return Collections.singletonList(new PricingPhase(json)); }
    }

    public static final class SubscriptionOfferDetails {
        private final JSONObject json;

        SubscriptionOfferDetails(JSONObject json) { this.json = json; }

        public String getOfferId() { return null; }

        public String getOfferToken() { return "base-" + json.optString("productId"); }

        public PricingPhases getPricingPhases() { return new PricingPhases(json); }
    }
}

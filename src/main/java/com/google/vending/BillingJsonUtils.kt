/*
 * Turns Play Billing objects into JSON. purchaseToJsonWithPayload rewrites a purchase's original
 * JSON so that it carries the purchase signature and a developerPayload. That payload is built
 * from a Product, the cached product details and the app version. productDetailsToJson flattens a
 * ProductDetails into price fields and lists subscription offers separately. Both catch every
 * exception: the first falls back to the untouched original JSON, and the second to an empty
 * object.
 */
package com.google.vending

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.framework.pay.internal.Product
import com.calbetor.lib.base.kotlin.AppUtil
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal

/**
 * With a null product, originalJson comes back unchanged and without the signature field.
 */
fun Purchase.purchaseToJsonWithPayload(product: Product?): String {
    if (product == null) {
        return originalJson
    }

    // On success the return inside the block leaves the function directly, so getOrElse runs only
    // when a step here throws.
    return runCatching {
        val purchaseJson = JSONObject(originalJson)

        // These details go to the product's local price and currency getters, which decide what a
        // missing cache entry yields.
        val productInfo = ProductCache.getProductDetails(product.productId)
        val purchaseTime = purchaseJson.optLong("purchaseTime")
        val fixedPayload = JSONObject()
        with(fixedPayload) {
            put("shopItemId", product.shopItemId)
            put("name", product.name)
            put("consumable", product.consumable)
            put("group", ProductCache.groupId)
            put("time", purchaseTime)
            // The USD price passes through BigDecimal and ends as a float, so digits can be lost.
            put("itemRevenue", BigDecimal(product.priceUsd).toFloat())
            put("itemPrice", product.getLocalPrice(productInfo))
            put("productId", product.productId)
            put("currency", product.getLocalPriceCode(productInfo))
            put("version", AppUtil.appVersionName)
        }

        // The product info travels as a JSON string inside the purchase JSON
        purchaseJson.put("developerPayload", fixedPayload.toString())
        // The signature is stored next to the original purchase fields, so a single string carries
        // both.
        purchaseJson.put("signature", signature)
        return purchaseJson.toString()
    }.getOrElse {
        originalJson
    }
}

fun ProductDetails.productDetailsToJson(): JSONObject {
    return runCatching {
        val detailJson = JSONObject()
        with(detailJson) {
            put("productId", productId)
            put("type", productType)
            put("title", title)
            put("name", name)
            put("description", description)
            // Any product type other than INAPP or SUBS gets only the five descriptive fields
            // above.
            if (productType == BillingClient.ProductType.INAPP) {
                oneTimePurchaseOfferDetails?.let {
                    put("price", it.formattedPrice)
                    put("price_amount_micros", it.priceAmountMicros)
                    put("price_currency_code", it.priceCurrencyCode)
                }
            } else if (productType == BillingClient.ProductType.SUBS) {
                val offers = JSONArray()
                val offerDetails = subscriptionOfferDetails
                if (offerDetails != null) {
                    // If more than one entry has no offer id, each put overwrites the last, so the
                    // final base plan's price remains.
                    for (single in offerDetails) {
                        // The base plan (no offer id) sets the main price, offers go into the list
                        if (single.offerId.isNullOrEmpty()) {
                            // first() throws on an empty phase list; the catch below then turns
                            // the whole result into an empty JSONObject.
                            val pricePhase = single.pricingPhases.pricingPhaseList.first()
                            put("price", pricePhase.formattedPrice)
                            put("price_amount_micros", pricePhase.priceAmountMicros)
                            put("price_currency_code", pricePhase.priceCurrencyCode)
                        } else {
                            // Only the first pricing phase of each offer is kept, and any later
                            // phases are dropped.
                            val pricePhase = single.pricingPhases.pricingPhaseList.first()
                            offers.put(JSONObject().apply {
                                put("price", pricePhase.formattedPrice)
                                put("price_amount_micros", pricePhase.priceAmountMicros)
                                put("price_currency_code", pricePhase.priceCurrencyCode)
                            })
                        }
                    }
                }
                // Added for every subscription, as an empty array when there are no offers or the
                // offer details are null.
                put("offer_price_list", offers)
            }
        }
        detailJson
    }.getOrDefault(JSONObject())
}

fun String.toTrimmedId(): String {
    val noHyphen = replace("-", "")
    // For example, a 36-character id with four hyphens becomes exactly 32 characters; shorter
    // results are returned as they are, with no padding.
    return if (noHyphen.length <= 32) noHyphen else noHyphen.substring(0, 32)
}

package com.framework.pay.internal

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.google.vending.ProductCache
import com.google.vending.productDetailsToJson

/**
 * A product of the game's shop: productId is the store's id, shopItemId the game's, priceUsd the
 * price the game lists. consumable is "true" or "false" as the game sends it.
 */
class Product(
    val name: String,
    val productId: String,
    val shopItemId: String,
    val consumable: String,
    val priceUsd: Double,
) {
    /** No caller names the scene a purchase starts from, so events carry an empty one. */
    val scene: String = ""

    val isSubProduct: Boolean
        get() = ProductCache.getProductDetails(productId)?.productType == BillingClient.ProductType.SUBS

    /** The store's price in the buyer's currency; priceUsd while the store has not answered. */
    fun getLocalPrice(details: ProductDetails?): Double {
        val micros = details?.productDetailsToJson()?.optLong("price_amount_micros", -1L) ?: -1L
        return if (micros < 0) priceUsd else micros / 1_000_000.0
    }

    fun getLocalPriceCode(details: ProductDetails?): String =
        details?.productDetailsToJson()?.optString("price_currency_code").takeUnless { it.isNullOrEmpty() } ?: "USD"
}

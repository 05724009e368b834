/*
 * Builds JSON parameter objects for purchase analytics events and sends them through
 * AnalyticsControl. Store purchases take their local price and currency from the cached
 * ProductDetails, while web purchases take them from PayInfo or WebPayOrder and add channel
 * "webStore". The two success trackers increment SDKBridge's purchase count and USD sum before
 * building the event. They then push the new totals as user properties, so each call counts
 * exactly one purchase. Most puts run inside runCatching, so a failing put skips the remaining
 * keys but the event is still sent with the keys already added.
 */
package com.google.vending

import com.android.billingclient.api.Purchase
import com.framework.pay.internal.Product
import com.plugin.analytics.AnalyticsControl
import com.plugin.analytics.SDKBridge
import java.math.BigDecimal
import org.json.JSONObject

object PurchaseAnalytics {
    /**
     * In-memory flag, so the activation event is sent at most once per process.
     */
    private var activationReported = false

    fun trackActivation(groupName: String) {
        if (activationReported) return
        activationReported = true
        val extras = JSONObject().apply {
            runCatching { put("sdk_group", groupName) }
        }.toString()
        AnalyticsControl.sendThinkingDataEvent("sdk_purchase_active", extras)
        // The flag is cleared before the "once" event is sent, so a later call will not send it
        // again unless the flag is set back to true.
        if (SDKBridge.firstPurchaseTracking) {
            SDKBridge.firstPurchaseTracking = false
            AnalyticsControl.sendThinkingDataEvent("sdk_purchase_activeOnce", extras)
        }
    }

    fun trackPurchaseSubmit(product: Product) {
        // Null when no details are cached for this product. It is passed to getLocalPrice and
        // getLocalPriceCode unchanged.
        val details = ProductCache.getProductDetails(product.productId)
        val params = JSONObject().apply {
            runCatching {
                put("sdk_product_id", product.productId)
                put("sdk_purchase_scene", product.scene)
                put("sdk_purchase_type", product.isSubProduct.toString())
                put("sdk_product_price", product.getLocalPrice(details))
                put("sdk_currency_code", product.getLocalPriceCode(details))
                // The USD price is converted through BigDecimal to a float. If BigDecimal rejects
                // the value, runCatching stops here and the count, group and shop item keys are
                // left out.
                put("sdk_product_price_usd", BigDecimal(product.priceUsd).toFloat())
                // A submit only reads the current count. It does not increment it.
                put("sdk_purchase_count", SDKBridge.getPurchaseCount())
                put("sdk_group", ProductCache.groupId)
                put("sdk_shopitem_id", product.shopItemId)
            }
        }
        AnalyticsControl.sendThinkingDataEvent("sdk_purchase_submit", params.toString())
    }

    fun trackPurchaseSuccess(product: Product?, purchase: Purchase) {
        // With no product, nothing is counted and no event is sent.
        product ?: return
        // The counters are updated before the event is built, so the event carries the count
        // including this purchase. For example, a previous count of 2 is reported as 3.
        val countNum = SDKBridge.addAndGetPurchaseCount(1)
        val countUSD = SDKBridge.addAndGetPurchaseSum(product.priceUsd)
        val details = ProductCache.getProductDetails(product.productId)

        val params = JSONObject().apply {
            runCatching {
                put("sdk_product_id", product.productId)
                put("sdk_purchase_scene", product.scene)
                put("sdk_purchase_type", product.isSubProduct.toString())
                put("sdk_product_price", product.getLocalPrice(details))
                put("sdk_currency_code", product.getLocalPriceCode(details))
                put("sdk_product_price_usd", BigDecimal(product.priceUsd).toFloat())
                put("sdk_purchase_count", countNum)
                put("sdk_group", ProductCache.groupId)
                put("sdk_order_id", purchase.orderId)
                put("sdk_shopitem_id", product.shopItemId)
            }
        }
        AnalyticsControl.sendThinkingDataEvent("sdk_purchase_success", params.toString())

        // These puts run outside runCatching, so an exception here reaches the caller after the
        // success event has already been sent.
        val userProps = JSONObject().apply {
            put("sdk_purchase_sum", countUSD.toFloat())
            put("sdk_purchase_count", countNum)
        }
        AnalyticsControl.setUserProperties(userProps)
    }

    /** 上报网页支付商品提交事件。 */
    fun trackWebPurchaseSubmit(payInfo: PayInfo) {
        val product = payInfo.product
        val priceLocal = payInfo.price
        val priceUsd = payInfo.priceUsd
        val params = JSONObject().apply {
            runCatching {
                put("sdk_product_id", product.productId)
                put("sdk_purchase_scene", product.scene)
                put("sdk_purchase_type", product.isSubProduct.toString())
                put("sdk_product_price", priceLocal.toFloat())
                put("sdk_currency_code", payInfo.currencyCode)
                put("sdk_product_price_usd", priceUsd.toFloat())
                put("sdk_purchase_count", SDKBridge.getPurchaseCount())
                put("sdk_group", ProductCache.groupId)
                put("sdk_shopitem_id", payInfo.product.shopItemId)
                put("channel", "webStore")
            }
        }
        AnalyticsControl.sendThinkingDataEvent("sdk_purchase_submit", params.toString())
    }

    /** 上报网页支付成功事件，并更新用户累计付费属性。 */
    fun trackWebPurchaseSuccess(order: WebPayOrder) {
        // The product is looked up only to read its scene. The scene is reported as "unknown" when
        // the shopItemId is not cached.
        val product = ProductCache.getProductByShopItemId(order.shopItemId)
        val priceLocal = order.price
        val priceUsd = order.priceUsd
        val countNum = SDKBridge.addAndGetPurchaseCount(1)
        // The order's own USD price is added to the running sum, not the cached product's price.
        val countUSD = SDKBridge.addAndGetPurchaseSum(priceUsd)

        val params = JSONObject().apply {
            runCatching {
                put("sdk_product_id", order.productId)
                put("sdk_purchase_scene", product?.scene ?: "unknown")
                // Always "false" for web orders, whatever the product's subscription flag is.
                put("sdk_purchase_type", "false")
                put("sdk_product_price", priceLocal.toFloat())
                put("sdk_currency_code", order.currencyCode)
                put("sdk_product_price_usd", priceUsd.toFloat())
                put("sdk_purchase_count", countNum)
                put("sdk_group", ProductCache.groupId)
                put("sdk_order_id", order.orderId)
                put("sdk_shopitem_id", order.shopItemId)
                put("channel", "webStore")
            }
        }
        AnalyticsControl.sendThinkingDataEvent("sdk_purchase_success", params.toString())

        val userProps = JSONObject().apply {
            put("sdk_purchase_sum", countUSD.toFloat())
            put("sdk_purchase_count", countNum)
        }
        AnalyticsControl.setUserProperties(userProps)
    }

    /** 上报通用支付埋点事件。 */
    fun trackEvent(step: String, msg: String) {
        // A generic step and message event. For example, PayListenerDispatcher sends step
        // "onPaySuccess" with msg "code=<code>".
        val params = JSONObject().apply {
            runCatching {
                put("scene", step)
                put("msg", msg)
            }
        }
        AnalyticsControl.sendThinkingDataEvent("sdk_track_event", params.toString())
    }
}

/*
 * Drives Google Play Billing for the game through one BillingClient, built on first use and shared
 * by every call through withClient, which connects before running the task or hands a failed
 * connection to the caller's error handler. Shop data comes in two stages: requestServerData's
 * server answer ends up in serverData, and requestGoogleProducts caches the game's products and
 * the store's details in ProductCache. payForProductWithId, onPurchasesUpdated and
 * queryOwnedProducts read those products back from the cache. A paid purchase reaches the listener
 * as JSON, and the game then passes that JSON to consumePurchase to finish it, so
 * requestGoogleProducts must have answered before paying.
 */
package com.framework.pay

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.calbetor.lib.base.appContext
import com.framework.pay.internal.Product
import com.google.vending.PayListenerDispatcher
import com.google.vending.PayResult
import com.google.vending.ProductCache
import com.google.vending.PurchaseAnalytics
import com.google.vending.purchaseToJsonWithPayload
import org.json.JSONArray
import org.json.JSONObject

/**
 * Google Play purchases for the game: the server's shop data, the store's product details, the
 * purchase flow, and consuming or acknowledging a delivered purchase. Every result goes through
 * PayListenerDispatcher to the listener set with setPayListener.
 */
object PayManager {
    /**
     * Set only by useCnServer and never cleared here, so once on it stays on for the process.
     */
    private var debug = false
    /**
     * Null until withClient first builds it, so supportSubs answers false before any other billing
     * call.
     */
    private var client: BillingClient? = null

    /** The last shop data the server answered; "" until it has. */
    @JvmStatic
    var serverData = ""
        /**
         * Written by ProductRequestCallback on success only; after a failure the earlier value
         * stays and is handed on with onSeverConfigDataFailed.
         */
        internal set

    /** As AdsBridge.useCNServer: the CN server is the debug one (url_product_debug). */
    @JvmStatic
    fun useCnServer() {
        debug = true
    }

    @JvmStatic
    fun isDebug(): Boolean = debug

    @JvmStatic
    fun initPaySDK() {
        // The activation is tracked only once the store connects, under the cached group name or
        // "" when there is none; a failed connection is dropped, because withClient's default
        // onError does nothing.
        withClient { PurchaseAnalytics.trackActivation(ProductCache.groupName ?: "") }
    }

    @JvmStatic
    fun setPayListener(listener: OnPayListener?) {
        // Every result goes through the dispatcher, so set the listener before the calls whose
        // answers it needs.
        PayListenerDispatcher.setListener(listener)
    }

    @JvmStatic
    fun requestServerData() {
        // The answer comes back through ProductRequestCallback.
        ProductCache.requestProducts()
    }

    /** Asks the store for in-app products, then subscriptions; answers with every detail known. */
    @JvmStatic
    fun requestGoogleProducts(products: ArrayList<Product>, group: String?) {
        // Products are cached before any store call, so findProductById finds them even if the
        // store query then fails.
        ProductCache.addProducts(products, group)
        val ids = products.map { it.productId }
        // The answer reads the whole cache, so it also lists details cached by earlier requests,
        // not only these ids.
        val answer = { PayListenerDispatcher.onRequestProducts(ProductCache.getProductDetailsList()) }
        // In-app details come first and the subscription query starts inside their callback, so
        // answer runs once, after both; a failed connection still answers, with the details cached
        // before.
        withClient({ answer() }) { c ->
            queryDetails(c, ProductType.INAPP, ids) { queryDetails(c, ProductType.SUBS, ids, answer) }
        }
    }

    /**
     * The same ids are sent once per product type; whatever details come back are added to the
     * cache.
     */
    private fun queryDetails(c: BillingClient, type: String, ids: List<String>, next: () -> Unit) {
        // An empty id list skips the store call but still runs next, so the chain still ends in
        // exactly one answer.
        if (ids.isEmpty()) return next()
        val list = ids.map { QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build() }
        // The result code is not checked: whatever details list arrives is cached, and next runs
        // either way.
        c.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(list).build()) { _, details ->
            ProductCache.addProductDetails(details)
            next()
        }
    }

    /** id is the store's product id, as requested with requestGoogleProducts. */
    @JvmStatic
    fun payForProductWithId(activity: Activity?, id: String, userId: String?) {
        val product = ProductCache.findProductById(id)
        val details = ProductCache.getProductDetails(id)
        // If requestGoogleProducts has not answered for this id, the listener gets
        // ITEM_UNAVAILABLE and no flow starts.
        if (product == null || details == null) {
            PayListenerDispatcher.dispatchResult(PayResult(BillingResponseCode.ITEM_UNAVAILABLE, "no product $id"))
            return
        }
        // Tracked before connecting, so a submit is counted even when the flow then fails.
        PurchaseAnalytics.trackPurchaseSubmit(product)
        val fail = { r: BillingResult -> PayListenerDispatcher.dispatchResult(PayResult(r.responseCode, r.debugMessage)) }
        withClient(fail) { c ->
            val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
            // Only subscriptions have offer details; the first offer's token is used, and in-app
            // products go without one.
            details.subscriptionOfferDetails?.firstOrNull()?.let { productParams.setOfferToken(it.offerToken) }
            val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams.build()))
            if (!userId.isNullOrEmpty()) params.setObfuscatedAccountId(userId)
            // This result only says whether the flow started; the purchase itself arrives later in
            // onPurchasesUpdated.
            val result = c.launchBillingFlow(activity, params.build())
            if (result.responseCode != BillingResponseCode.OK) fail(result)
        }
    }

    /**
     * Set as the client's listener in withClient, so it gets every purchase update, including ones
     * this session did not start.
     */
    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        if (result.responseCode != BillingResponseCode.OK || purchases == null) {
            // A non-OK code such as USER_CANCELED goes on as a PayResult for the dispatcher to
            // sort.
            PayListenerDispatcher.dispatchResult(PayResult(result.responseCode, result.debugMessage))
            return
        }
        // A pending purchase is delivered once it is paid, by a later update or replenishOrderLogic.
        purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach { purchase ->
            val product = ProductCache.findProductById(purchase.products.first())
            // product is null when the purchased id was not cached this session; it is passed on
            // as null.
            PurchaseAnalytics.trackPurchaseSuccess(product, purchase)
            // Each paid purchase gets its own dispatch, so one update carrying two purchases calls
            // onPaySuccess twice.
            PayListenerDispatcher.dispatchResult(PayResult(result.responseCode, ""), purchase.purchaseToJsonWithPayload(product))
        }
    }

    /** Consumes the purchase in the JSON (onPaySuccess's), or acknowledges it for a non-consumable product. */
    @JvmStatic
    fun consumePurchase(purchase: String) {
        // Malformed JSON returns with no store call and no callback.
        val json = runCatching { JSONObject(purchase) }.getOrNull() ?: return
        val token = json.optString("purchaseToken")
        // Only a cached product whose consumable is exactly "false" is acknowledged; an unknown
        // product or "False" is consumed.
        val consumable = ProductCache.findProductById(json.optString("productId"))?.consumable != "false"
        // Results are only tracked, never sent to the listener, and a failed connection is
        // dropped.
        withClient { c ->
            if (consumable) {
                c.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build()) { r, _ ->
                    PurchaseAnalytics.trackEvent("consumePurchase", "code=${r.responseCode}")
                }
            } else {
                c.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()) { r ->
                    PurchaseAnalytics.trackEvent("acknowledgePurchase", "code=${r.responseCode}")
                }
            }
        }
    }

    /** The paid in-app purchases still owned: their ids to onQueryOwnedProducts, their JSON to onRequestOwnProducts. */
    @JvmStatic
    fun queryOwnedProducts() {
        val fail = { r: BillingResult -> PayListenerDispatcher.onRequestOwnProductsFailed(r.responseCode, r.debugMessage) }
        withClient(fail) { c ->
            c.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build()) { r, list ->
                if (r.responseCode != BillingResponseCode.OK) return@queryPurchasesAsync fail(r)
                // Pending purchases are left out of both answers; each purchase adds all of its
                // product ids, so one with two products adds two ids.
                val paid = list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                PayListenerDispatcher.onRequestOwnProducts(JSONArray(paid.map {
                    it.purchaseToJsonWithPayload(ProductCache.findProductById(it.products.first()))
                }).toString())
                PayListenerDispatcher.onQueryOwnedProducts(paid.flatMapTo(arrayListOf()) { it.products })
            }
        }
    }

    @JvmStatic
    fun supportSubs(): Boolean =
        client?.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)?.responseCode == BillingResponseCode.OK

    /** Runs task once the store is connected, connecting first when needed; onError gets a failed connection. */
    private fun withClient(onError: (BillingResult) -> Unit = {}, task: (BillingClient) -> Unit) {
        // Pending purchases are enabled, so they can reach onPurchasesUpdated, which holds them
        // back until paid.
        val c = client ?: BillingClient.newBuilder(appContext).setListener(::onPurchasesUpdated)
            .enablePendingPurchases().build().also { client = it }
        // A ready client runs the task at once, on the caller's thread.
        if (c.isReady) return task(c)
        // Each call made while the client is not ready starts its own connection, and its task
        // waits on that one.
        c.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingResponseCode.OK) task(c) else onError(result)
            }

            // Nothing is done here; after a disconnect the client is not ready, so the next
            // withClient call connects again.
            override fun onBillingServiceDisconnected() {}
        })
    }
}

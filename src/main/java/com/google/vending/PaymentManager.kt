/*
 * Sends suitable products to a web store and settles them. It creates an order over HTTP, opens
 * the returned checkout URL outside the app, and then polls the order list to report results
 * through PayListenerDispatcher. The state field moves from None to NeedSearch once the checkout
 * opens. It becomes Searching when searchIfNeeded or an incoming URI starts a poll, and returns to
 * None when the poll settles. Each polled order is sorted by its status in the local
 * WebPayOrderCache: completed orders are consumed on the server, processing orders are reported as
 * already owned, and the rest count as new and are reported as paid. restoreOrders is a separate
 * one-shot listing, guarded by its own querying flag.
 */
package com.google.vending

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.framework.pay.PayManager
import com.framework.pay.internal.Product
import com.plugin.analytics.AnalyticsControl
import com.plugin.analytics.SDKBridge
import com.calbetor.lib.base.NetWorkHelper
import com.calbetor.lib.base.NetWorkListener
import com.calbetor.lib.base.kotlin.runOnUiThread
import com.calbetor.lib.base.kotlin.toJson
import org.json.JSONObject

internal object PaymentManager {
    private const val MAX_RETRY = 2
    /**
     * Set to 1 by startSearch and raised by finishQuery. With MAX_RETRY 2, the first empty poll
     * raises it to 2 and retries, and the second raises it to 3 and reports, so a search gets
     * exactly one retry.
     */
    private var retryCount = 0
    /**
     * When false, the loading spinner is never shown, though dismiss calls still happen.
     */
    private var autoRefresh = true
    private val ownedOrders = mutableListOf<Order>()
    private val pendingOrders = mutableListOf<Order>()
    private val repository: WebPayOrderCache by lazy { WebPayOrderCache() }

    /**
     * Bound to the main looper, so retried queries are posted back to the main thread.
     */
    private val mainHandler = object : Handler(Looper.getMainLooper()) {}

    /**
     * True only while a restore listing is in flight, which stops overlapping restores.
     */
    private var querying = false

    private var state: OrderState = OrderState.None

    internal fun isWebstorePreferred(product: Product): Boolean {
        // Products marked as needing hold and products priced below the configured USD minimum
        // never use the web store, whatever the channel settings are.
        if (product.isNeedHold) return false
        if (product.priceUsd < SDKBridge.webstoreMinPrice) return false
        return isWebstoreAvailable()
    }

    private fun isWebstoreAvailable(): Boolean {
        // An empty channel or an empty Adjust ad id turns the web store off before the mode is
        // checked.
        if (SDKBridge.webstoreChannel.isEmpty()) return false
        if (SDKBridge.adjustAdId.isEmpty()) return false
        // 0: disabled, 1: always, 2: only for users in the US
        return when (SDKBridge.webstoreUsing) {
            0 -> false
            1 -> true
            2 -> CountryProvider.countryCode() == "US"
            else -> false
        }
    }

    /**
     * Sandbox mode sends every order, list and consume call to the dev host.
     */
    private val baseUrl: String
        get() = if (PayManager.isSandboxMode()) "https://payment-dev-sandbox.webshop.example" else "https://payment.webshop.example"

    internal fun registerUriListener() {
        AppWatcher.addListener(UriListener())
    }

    internal fun queryOrdersNow() {
        queryOrders()
    }

    internal fun searchIfNeeded() {
        // Polls only after a checkout page was opened; any other state makes this a no-op.
        if (state == OrderState.NeedSearch) {
            startSearch()
        }
    }

    internal fun runSearchOnUiThread() = runOnUiThread { searchIfNeeded() }

    internal fun updateAutoRefresh(enabled: Boolean) {
        autoRefresh = enabled
    }

    private fun dismissLoading() = PayDialogs.hideLoading()

    private fun showLoadingIfEnabled() {
        if (autoRefresh) PayDialogs.showLoading()
    }

    private fun queryOrders() = listOrders(QueryOrdersListener())

    internal fun restoreOrders() {
        // Skipped while a search poll is running or another restore is pending.
        if (state == OrderState.Searching) return
        if (querying) return
        querying = true
        listOrders(RestoreOrdersListener())
    }

    private fun startSearch() {
        // A second trigger during an active search is ignored, so a URI and a resume arriving
        // together start only one poll.
        if (state == OrderState.Searching) return
        state = OrderState.Searching
        showLoadingIfEnabled()
        retryCount = 1
        // Clearing here matters because retries go through queryOrdersNow and keep both lists.
        // Owned orders are deduplicated by orderId across retries.
        ownedOrders.clear()
        pendingOrders.clear()
        queryOrders()
    }

    internal fun handleUri(uri: String) = runOnUiThread { handleUriOnUi(uri) }

    private fun handleUriOnUi(uri: String) {
        // Both the CDN host prefix and the app's own scheme (the package name followed by "://")
        // start a search; other URIs are ignored.
        if (uri.startsWith("https://cdn-gray-v3.webshop.example")) {
            startSearch()
        } else if (uri.startsWith(AppContext.getContext().packageName + "://")) {
            startSearch()
        }
    }

    private fun logWebPay(message: Any?) {
        PayLogger.log("WebPay", message)
    }

    internal fun createOrder(payInfo: OrderInfo) {
        showLoadingIfEnabled()
        PurchaseAnalytics.trackWebPurchaseSubmit(payInfo)
        // Resets any earlier NeedSearch, so a failed or abandoned order does not trigger a poll.
        state = OrderState.None
        val url = "$baseUrl/order/new"
        val params = JSONObject()
        // If a put throws, runCatching swallows it and the request is still sent with whatever
        // fields were already added.
        runCatching {
            val webStoreChannel = SDKBridge.webstoreChannel
            // Channel "2" alone adds a payment type field; the other channels send none.
            if (webStoreChannel == "2") {
                params.put("paymentType", "appcharge")
            }
            params.put("ajUserId", SDKBridge.adjustAdId)
            params.put("taDistinctId", AnalyticsControl.getUserDistinctId())
            params.put("shopItemId", payInfo.product.shopItemId)
            params.put("productId", payInfo.product.productId)
            params.put("productName", payInfo.product.name)
            params.put("price", payInfo.price)
            params.put("currencyCode", payInfo.currencyCode)
            params.put("device_id", SDKBridge.tgaDeviceId)
            params.put("priceUSD", payInfo.priceUsd)
            if (PayManager.isSandboxMode()) {
                params.put("is_online_test", 0)
            }
        }
        NetWorkHelper.makeHttpPostRequest(url, false, params, CreateOrderListener())
    }

    private fun listOrders(listener: NetWorkListener) {
        val url = "$baseUrl/order/list"
        val params = JSONObject()
        runCatching {
            params.put("ajUserId", SDKBridge.adjustAdId)
            params.put("taDistinctId", AnalyticsControl.getUserDistinctId())
        }
        NetWorkHelper.makeHttpPostRequest(url, false, params, listener)
    }

    private fun finishQuery(httpCode: Int, errMsg: String?, resp: OrderListResponse?) {
        // A poll that found no new orders, or failed, is retried once after 2 seconds before any
        // result is reported.
        if (++retryCount <= MAX_RETRY) {
            mainHandler.postDelayed({ queryOrdersNow() }, 2000L)
            return
        }
        // Owned orders gathered across attempts are reported before the single summary result.
        ownedOrders.forEach { order ->
            PayListenerDispatcher.instance.dispatchResult(PayResult.alreadyOwned(), order.purchaseData)
        }
        // A 200 with a response means the server reported failure (1005). Any other code is a
        // transport error (1004). A 200 without a response means the poll succeeded with nothing
        // new.
        if (httpCode == 200 && resp != null) {
            val payResult = PayResult(1005, resp.message)
            PayListenerDispatcher.instance.dispatchResult(payResult)
        } else if (httpCode != 200) {
            val msg = "httpCode=$httpCode,msg=$errMsg"
            val payResult = PayResult(1004, msg)
            PayListenerDispatcher.instance.dispatchResult(payResult)
        } else {
            val payResult = PayResult.noPendingOrder()
            PayListenerDispatcher.instance.dispatchResult(payResult)
        }
        state = OrderState.None
        dismissLoading()
    }

    internal fun handleOrderJson(json: JSONObject) {
        val params = JSONObject()
        runCatching {
            // optString gives an empty id when the key is absent, and consumeOrder then returns
            // without doing anything.
            params.put("orderId", json.optString("orderId"))
            params.put("purchaseTime", json.optLong("purchaseTime"))
        }
        consumeOrder(Order(params))
    }

    private fun consumeOrder(order: Order) {
        if (order.orderId.isEmpty()) return
        // The cache is marked with status 2 before the request and is not rolled back if consume
        // fails, which ConsumeOrderListener only logs.
        repository.updateStatus(order, 2)
        val url = "$baseUrl/order/consume"
        val params = JSONObject()
        runCatching {
            params.put("orderId", order.orderId)
        }
        NetWorkHelper.makeHttpPostRequest(url, false, params, ConsumeOrderListener())
    }

    private class CreateOrderListener : NetWorkListener {
        override fun onRequestFailed(httpCode: Int, errorMsg: String?) {
            val msg = "httpCode=$httpCode,msg=$errorMsg"
            logWebPay("pay.failed:$msg")
            dismissLoading()
            PayListenerDispatcher.instance.dispatchResult(
                PayResult(1001, msg)
            )
        }

        override fun onRequestSuccess(data: String) {
            logWebPay("pay.success:result=$data")
            dismissLoading()
            val resp = PurchaseResponse(data.toJson())
            if (resp.isSuccess.not()) {
                val payResult = PayResult(1002, resp.message)
                PayListenerDispatcher.instance.dispatchResult(payResult)
            } else {
                try {
                    // A null top activity makes the !! throw inside this try, so it is reported as
                    // 1003 like a bad URL.
                    val uri = Uri.parse(resp.url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    AppWatcher.getTopActivity()!!.startActivity(intent)
                    // Set only after the checkout activity starts, so a later searchIfNeeded polls
                    // just for orders that reached checkout.
                    state = OrderState.NeedSearch
                } catch (e: Exception) {
                    val msg = "url=${resp.url},e=${e.message}"
                    val payResult = PayResult(1003, msg)
                    PayListenerDispatcher.instance.dispatchResult(payResult)
                }
            }
        }
    }

    private class QueryOrdersListener : NetWorkListener {
        override fun onRequestFailed(httpCode: Int, errorMsg: String?) {
            logWebPay("QueryOrder.failed:code=$httpCode,error=$errorMsg")
            finishQuery(httpCode, errorMsg, null)
        }

        override fun onRequestSuccess(data: String) {
            logWebPay("QueryOrder.success:result=$data")
            val response = OrderListResponse(data.toJson())
            if (response.isSuccess.not()) {
                // A failed server response goes through finishQuery, so it is retried once like an
                // empty result.
                finishQuery(200, null, response)
                return
            }
            // For example, with three orders where one is cached completed, one processing and one
            // unknown, they are consumed, owned and pending respectively.
            response.orders.forEach { order ->
                when {
                    repository.isCompleted(order) -> consumeOrder(order)
                    repository.isProcessing(order) -> {
                        if (ownedOrders.none { it.orderId == order.orderId }) {
                            ownedOrders.add(order)
                        }
                    }
                    else -> pendingOrders.add(order)
                }
            }
            // No new orders leaves the search open for finishQuery's retry and summary.
            if (pendingOrders.isEmpty()) {
                finishQuery(200, null, null)
                return
            }
            ownedOrders.forEach { order ->
                PayListenerDispatcher.instance.dispatchResult(PayResult.alreadyOwned(), order.purchaseData)
            }

            pendingOrders.forEach { order ->
                repository.updateStatus(order, 1)
                PurchaseAnalytics.trackWebPurchaseSuccess(order)
                PayListenerDispatcher.instance.dispatchResult(PayResult.paySuccess(), order.purchaseData)
            }
            // This success path ends the search here, without going through finishQuery.
            state = OrderState.None
            dismissLoading()
        }
    }

    private class RestoreOrdersListener : NetWorkListener {
        override fun onRequestFailed(httpCode: Int, errorMsg: String?) {
            logWebPay("restoreOrder.failed:code=$httpCode,error=$errorMsg")
            // The flag is cleared on both outcomes so a later restore can run.
            querying = false
        }

        override fun onRequestSuccess(data: String) {
            logWebPay("restoreOrder.success:result=$data")
            querying = false
            val resp = OrderListResponse(data.toJson())
            // An unsuccessful response is only logged, and no result is dispatched.
            if (resp.isSuccess) {
                resp.orders.forEach { order ->
                    when {
                        repository.isCompleted(order) -> consumeOrder(order)
                        else -> {
                            // Every order not cached as completed is marked status 1 and reported
                            // as owned, including orders never seen before.
                            repository.updateStatus(order, 1)
                            PayListenerDispatcher.instance.dispatchResult(PayResult.alreadyOwned(), order.purchaseData)
                        }
                    }
                }
            }
        }
    }

    /**
     * Consume outcomes are only logged, and the local status set before the request stays as it
     * is.
     */
    private class ConsumeOrderListener : NetWorkListener {
        override fun onRequestFailed(httpCode: Int, errorMsg: String?) {
            logWebPay("consumeOrder.failed:code=$httpCode,error=$errorMsg")
        }

        override fun onRequestSuccess(data: String) {
            logWebPay("consumeOrder.success:result=$data")
        }
    }
}

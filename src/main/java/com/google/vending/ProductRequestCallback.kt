package com.google.vending

import com.calbetor.lib.base.NetWorkListener
import com.framework.pay.PayManager

/**
 * ProductCache.requestProducts' answer: the server's shop data goes on as it came. On a failure the
 * last data received (or "") goes on with the store details known so far. Either way the next
 * request may be sent.
 */
class ProductRequestCallback : NetWorkListener {
    override fun onRequestSuccess(result: String) {
        ProductCache.setQueryStarted(false)
        PayManager.serverData = result
        PayListenerDispatcher.onSeverConfigDataSuccess(result)
    }

    override fun onRequestFailed(code: Int, msg: String?) {
        ProductCache.setQueryStarted(false)
        PurchaseAnalytics.trackEvent("requestProducts", "code=$code,msg=$msg")
        PayListenerDispatcher.onSeverConfigDataFailed(PayManager.serverData, ProductCache.getProductDetailsJson())
    }
}

/*
 * A single OnPayListener that forwards each billing callback to one optional downstream listener,
 * which can be registered or replaced at any time through setListener. While no listener is set,
 * callbacks are dropped without error. dispatchResult turns a PayResult into one of these
 * callbacks by testing its code against PayResult's success, cancel and failure code sets in that
 * order. A success also records an analytics event before it is forwarded.
 */
package com.google.vending

import com.framework.pay.OnPayListener

object PayListenerDispatcher : OnPayListener() {
    /**
     * Stays in place until setListener replaces it. Null makes every forwarded callback a no-op.
     */
    private var listener: OnPayListener? = null

    fun setListener(listener: OnPayListener?) {
        this.listener = listener
    }

    override fun onPayCancel() {
        listener?.onPayCancel()
    }

    override fun onPayFailed(code: Int, error: String) {
        listener?.onPayFailed(code, error)
    }

    override fun onPaySuccess(code: Int, purchaseData: String) {
        // This event is recorded even when no listener is set.
        PurchaseAnalytics.trackEvent("onPaySuccess", "code=$code")
        listener?.onPaySuccess(code, purchaseData)
    }

    override fun onQueryOwnedProducts(list: ArrayList<String>) {
        listener?.onQueryOwnedProducts(list)
    }

    override fun onRequestOwnProducts(data: String) {
        listener?.onRequestOwnProducts(data)
    }

    override fun onRequestOwnProductsFailed(code: Int, msg: String?) {
        listener?.onRequestOwnProductsFailed(code, msg)
    }

    override fun onRequestProducts(list: ArrayList<*>) {
        listener?.onRequestProducts(list)
    }

    override fun onSeverConfigDataFailed(data: String, productDetailJson: String?) {
        listener?.onSeverConfigDataFailed(data, productDetailJson)
    }

    override fun onSeverConfigDataSuccess(data: String) {
        listener?.onSeverConfigDataSuccess(data)
    }

    /**
     * If purchaseData is omitted, a success forwards an empty string to onPaySuccess.
     */
    fun dispatchResult(result: PayResult, purchaseData: String = "") {
        val code = result.code
        // The checks run in order, so a code found in both the success and cancel sets is reported
        // as a success. A code found in no set is reported as a failure.
        if (PayResult.successCodes.contains(code)) {
            onPaySuccess(result.code, purchaseData)
        } else if (PayResult.cancelCodes.contains(code)) {
            onPayCancel()
        } else if (PayResult.failureCodes.contains(code)) {
            onPayFailed(result.code, result.message)
        } else {
            onPayFailed(result.code, result.message)
        }
    }
}

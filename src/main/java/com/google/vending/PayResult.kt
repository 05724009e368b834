/*
 * Groups store response codes into the sets the dispatcher sorts by: OK is success, USER_CANCELED
 * is cancel, and the listed errors are failure.
 */
package com.google.vending

import com.android.billingclient.api.BillingClient.BillingResponseCode

/** A purchase outcome: a store response code and its message, sorted by PayListenerDispatcher.dispatchResult. */
class PayResult(val code: Int, val message: String) {
    companion object {
        val successCodes = setOf(BillingResponseCode.OK)
        val cancelCodes = setOf(BillingResponseCode.USER_CANCELED)
        /**
         * ITEM_ALREADY_OWNED counts as a failure even though the item is owned.
         */
        val failureCodes = setOf(
            BillingResponseCode.FEATURE_NOT_SUPPORTED, BillingResponseCode.SERVICE_DISCONNECTED,
            BillingResponseCode.SERVICE_UNAVAILABLE, BillingResponseCode.BILLING_UNAVAILABLE,
            BillingResponseCode.ITEM_UNAVAILABLE, BillingResponseCode.DEVELOPER_ERROR, BillingResponseCode.ERROR,
            BillingResponseCode.ITEM_ALREADY_OWNED, BillingResponseCode.ITEM_NOT_OWNED,
        )
    }
}

package com.plugin.analytics

import android.content.Context
import com.calbetor.lib.base.appContext
import java.math.BigDecimal

/** The purchase figures PurchaseAnalytics reports, kept across runs in the app's preferences. */
object SDKBridge {
    private val prefs get() = appContext.getSharedPreferences("sdk_bridge", Context.MODE_PRIVATE)

    /** True until the first purchase activation has been reported on this install. */
    var firstPurchaseTracking: Boolean
        get() = prefs.getBoolean("first_purchase_tracking", true)
        set(value) = prefs.edit().putBoolean("first_purchase_tracking", value).apply()

    fun getPurchaseCount(): Int = prefs.getInt("purchase_count", 0)

    @Synchronized
    fun addAndGetPurchaseCount(add: Int): Int =
        (getPurchaseCount() + add).also { prefs.edit().putInt("purchase_count", it).apply() }

    /** The USD sum of all purchases, this one included. */
    @Synchronized
    fun addAndGetPurchaseSum(addUsd: Double): BigDecimal =
        BigDecimal(prefs.getString("purchase_sum", "0")).add(BigDecimal.valueOf(addUsd))
            .also { prefs.edit().putString("purchase_sum", it.toPlainString()).apply() }
}

/*
 * Keeps a per-order processing status for web payments in a JSON string stored through SDKBridge,
 * keyed by orderId. The constructor loads that array, keeps only records whose purchaseTime is
 * within the last 30 days, and rewrites the store when any record was dropped. updateStatus
 * inserts an order or raises its status, then saves the whole map. Because status only rises
 * through maxOf, an order at 2 (completed) is never set back to 1 (processing). isCompleted and
 * isProcessing read the map without taking the lock.
 */
package com.google.vending

import com.plugin.analytics.SDKBridge
import com.calbetor.lib.base.kotlin.toJsonArray
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

/**
 * 网页支付订单状态缓存。
 *
 * 本地保存网页订单的处理状态，超过 30 天的记录在加载时丢弃。
 */
internal class WebPayOrderCache {

    /**
     * Keyed by orderId, so an order without a purchaseTime is found again after a reload.
     */
    private val ordersById = linkedMapOf<String, CachedOrder>()

    init {
        synchronized(ordersById) {
            // Any load error is swallowed, leaving the map with the records read up to that point.
            runCatching {
                // The cutoff is now minus 2,592,000,000 ms, which is 30 days.
                val expireTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30)
                val expiredOrders = arrayListOf<CachedOrder>()
                val cachedOrders = SDKBridge.readWebPayCache().toJsonArray()
                for (i in 0 until cachedOrders.length()) {
                    // A missing or non-object entry gives null here, which ends the loop through
                    // runCatching.
                    val order = fromJson(cachedOrders.optJSONObject(i))
                    // The test is strict, so a record exactly at the cutoff is dropped. A record
                    // without a purchaseTime reads as 0 and is always dropped.
                    if (order.purchaseTime > expireTime) {
                        ordersById[order.orderId] = order
                    } else {
                        expiredOrders += order
                    }
                    if (expiredOrders.isNotEmpty()) {
                        persist()
                    }
                }
            }
        }
    }

    fun isCompleted(order: WebPayOrder): Boolean =
        ordersById[order.orderId]?.status == 2

    fun isProcessing(order: WebPayOrder): Boolean {
        // An unknown order counts as not processing.
        val status = ordersById[order.orderId]?.status ?: return false
        return status == 1 || status == 2
    }

    fun updateStatus(order: WebPayOrder, status: Int) {
        synchronized(ordersById) {
            val cachedOrder = ordersById[order.orderId]
            if (cachedOrder == null) {
                ordersById[order.orderId] = CachedOrder(
                    orderId = order.orderId,
                    purchaseTime = order.purchaseTime.takeIf { it != 0L } ?: System.currentTimeMillis(),
                    status = status,
                )
            } else {
                // For example, a stored status of 2 with an update of 1 stays 2.
                cachedOrder.status = maxOf(cachedOrder.status, status)
            }
            persist()
        }
    }

    private fun persist() {
        // The lock is reentrant, so calling this from inside updateStatus's synchronized block
        // does not deadlock.
        synchronized(ordersById) {
            runCatching {
                // Writes every kept record, replacing the previously saved string.
                val serializedOrders = JSONArray(ordersById.values.map { it.toJson() })
                SDKBridge.saveWebPayCache(serializedOrders.toString())
            }
        }
    }

    private fun CachedOrder.toJson(): JSONObject = JSONObject().apply {
        runCatching {
            put("orderId", orderId)
            put("purchaseTime", purchaseTime)
            put("status", status)
        }
    }

    /**
     * Missing fields default to "", 0 and 0.
     */
    private fun fromJson(json: JSONObject): CachedOrder = CachedOrder(
        orderId = json.optString("orderId"),
        purchaseTime = json.optLong("purchaseTime"),
        status = json.optInt("status"),
    )

    internal companion object {
    }

    /**
     * 网页支付订单缓存项。
     *
     * [status] 为 1 表示处理中，为 2 表示已完成。
     */
    internal class CachedOrder(
        val orderId: String,
        val purchaseTime: Long,
        var status: Int,
    )
}

package com.google.vending

/** A paid web-store order, as PurchaseAnalytics reports it. */
class WebPayOrder(
    val orderId: String,
    val productId: String,
    val shopItemId: String,
    val price: Double,
    val priceUsd: Double,
    val currencyCode: String,
)

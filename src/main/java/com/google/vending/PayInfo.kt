package com.google.vending

import com.framework.pay.internal.Product

/** A web-store purchase being submitted: the product and the price asked in local currency and USD. */
class PayInfo(val product: Product, val price: Double, val priceUsd: Double, val currencyCode: String)

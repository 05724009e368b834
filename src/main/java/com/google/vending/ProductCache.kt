/*
 * Holds shop products and the billing library's ProductDetails in memory, together with the
 * current group values. Products are keyed by shopItemId in insertion order, so adding a product
 * with an existing shopItemId replaces the old one. Details are keyed by productId.
 * requestProducts sends one HTTP POST to a product URL read from app metadata and hands the
 * response to ProductRequestCallback. The queryStarted flag blocks any repeat request until
 * setQueryStarted(false) clears it. PurchaseAnalytics reads groupId and the cached details from
 * here.
 */
package com.google.vending

import com.android.billingclient.api.ProductDetails
import com.framework.pay.PayManager
import com.framework.pay.internal.Product
import com.calbetor.lib.base.NetWorkHelper
import com.calbetor.lib.base.kotlin.AppUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * 商品与 ProductDetails 缓存。
 */
object ProductCache {
    private val productsByShopItemId = linkedMapOf<String, Product>()
    private val productDetailsById = hashMapOf<String, ProductDetails>()

    private var queryStarted = false
    /**
     * Independent of groupId. Only setGroup changes this value.
     */
    private var group: String? = ""
    /**
     * Stays "-1" until addProducts receives a non-empty groupId. A null or empty groupId keeps the
     * previous value.
     */
    var groupId = "-1"
        private set

    val groupName: String? get() = group

    @JvmStatic
    fun getGroup(): String? = group

    @JvmStatic
    fun setGroup(group: String?) {
        this.group = group
    }

    fun getProducts(): List<Product> = productsByShopItemId.values.toList()

    /**
     * Each detail is serialized with productDetailsToJson. The order follows the HashMap, not the
     * order in which details were added.
     */
    fun getProductDetailsList(): ArrayList<String> =
        productDetailsById.values.mapTo(arrayListOf()) {
            it.productDetailsToJson().toString()
        }

    fun getProductDetailsJson(): String = JSONArray(getProductDetailsList()).toString()

    fun requestProducts() {
        // The flag is set before the request is sent, so later calls return here even if the
        // request fails, until setQueryStarted(false) is called.
        if (queryStarted) return
        queryStarted = true
        val url = NetWorkHelper.log1(
            AppUtil.getMetaString(
                if (PayManager.isDebug()) "url_product_debug" else "url_product",
            ),
        )
        NetWorkHelper.makeHttpPostRequest(
            url,
            true,
            JSONObject(),
            ProductRequestCallback(),
        )
    }

    @JvmStatic
    fun setQueryStarted(queryStarted: Boolean) {
        this.queryStarted = queryStarted
    }

    fun getProductByShopItemId(shopItemId: String?): Product? {
        if (shopItemId.isNullOrEmpty()) return null
        return productsByShopItemId[shopItemId]
    }

    fun findProductByShopItem(shopItem: String?): Product? {
        if (shopItem.isNullOrEmpty()) return null
        // Linear scan. Only the stored id goes through toTrimmedId, while the argument is compared
        // exactly as given.
        return getProducts().find { it.shopItemId.toTrimmedId() == shopItem }
    }

    fun getProductDetails(productId: String): ProductDetails? = productDetailsById[productId]

    fun addProducts(products: List<Product>?, groupId: String?) {
        products?.forEach { product ->
            productsByShopItemId[product.shopItemId] = product
        }
        if (!groupId.isNullOrEmpty()) {
            this.groupId = groupId
        }
    }

    fun addProductDetails(details: List<ProductDetails>) {
        details.forEach { productDetailsById[it.productId] = it }
    }

    /**
     * Linear scan. When several products share a productId, the first one in insertion order is
     * returned.
     */
    fun findProductById(productId: String): Product? =
        productsByShopItemId.values.find { it.productId == productId }
}

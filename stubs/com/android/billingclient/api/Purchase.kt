// Stand-in for Google Play Billing, not the real library: a Purchase read from its original JSON.
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String) {
    private val json = JSONObject(originalJson)

    /** Product ids ("productIds", or the single "productId"), as getProducts(). */
    val products: List<String>
        get() {
            // With neither key there is one empty id here; Play Billing returns an empty list.
            val ids = json.optJSONArray("productIds") ?: return listOf(json.optString("productId"))
            return List(ids.length()) { ids.getString(it) }
        }

    val purchaseToken: String
        get() = json.optString("token", json.optString("purchaseToken"))
}

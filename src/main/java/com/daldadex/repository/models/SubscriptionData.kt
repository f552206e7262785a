/*
 * Gson record of a purchase: order id, purchase token, purchase time, product id and package name,
 * all nullable strings. As a data class it compares and copies by these values.
 */
package com.daldadex.repository.models

import com.google.gson.annotations.SerializedName

data class SubscriptionData(
        @field:SerializedName("orderId")
        val orderId: String?,
        @field:SerializedName("purchaseToken")
        val purchaseToken: String?,
        @field:SerializedName("purchaseTime")
        val purchaseTime: String?,
        @field:SerializedName("productId")
        val productId: String?,
        @field:SerializedName("packageName")
        val packageName: String?
)

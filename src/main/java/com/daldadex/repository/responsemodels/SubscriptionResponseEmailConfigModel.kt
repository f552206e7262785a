/*
 * Serializable data class for one email's subscription settings that maps "_id" to id;
 * subscriptions defaults to an empty list and the other fields default to null.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SubscriptionResponseEmailConfigModel(

    @SerializedName("_id")
    var id: String? = null,

    @SerializedName("emailId")
    var emailId: String? = null,

    @SerializedName("type")
    var type: String? = null,

    @SerializedName("subscriptions")
    var subscriptions: List<SubscriptionResponseEnabledModel> = listOf()
) : Serializable

package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

data class SubscriptionResponseEmailConfigModel(

    @c_2("_id")
    var id: String? = null,

    @c_2("emailId")
    var emailId: String? = null,

    @c_2("type")
    var type: String? = null,

    @c_2("subscriptions")
    var subscriptions: List<SubscriptionResponseEnabledModel> = listOf()
)

/*
 * Has no SerializedName keys, so Gson matches JSON names as written, and _id keeps its underscore
 * here.
 */
package com.daldadex.repository.responsemodels

class SubscriptionResponseLocationConfigModel {

    var emailId: String? = null

    var subscriptions: ArrayList<SubscriptionResponseEnabledModel>? = null

    var locationName: String? = null

    var locationId: String? = null

    var type: String? = null

    var _id: String? = null
}

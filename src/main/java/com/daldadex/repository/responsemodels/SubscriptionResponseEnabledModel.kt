package com.daldadex.repository.responsemodels

class SubscriptionResponseEnabledModel {
    var name: String? = null
    var isEnabled: Boolean = false
}

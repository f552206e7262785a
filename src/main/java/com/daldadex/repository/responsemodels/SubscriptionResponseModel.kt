/*
 * Groups the per-location, default and per-email subscription lists, each starting empty rather
 * than null when its key is absent.
 */
package com.daldadex.repository.responsemodels

class SubscriptionResponseModel {

    var subscriptions: List<SubscriptionResponseLocationConfigModel> = ArrayList()

    var defaultSubscriptions: List<SubscriptionResponseEnabledModel> = ArrayList()

    var additionalSubscriptions: List<SubscriptionResponseEmailConfigModel> = ArrayList()
}

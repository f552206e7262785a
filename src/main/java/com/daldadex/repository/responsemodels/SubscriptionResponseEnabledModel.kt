/*
 * Holds a nullable name and an enabled flag that stays false until set. It is Serializable.
 */
package com.daldadex.repository.responsemodels

import java.io.Serializable

class SubscriptionResponseEnabledModel : Serializable {
    var name: String? = null
    var isEnabled: Boolean = false
}

/*
 * Serializable pair of day and repeat strings, both null until set.
 */
package com.daldadex.repository.responsemodels

import java.io.Serializable

class MonthlyReminderModel : Serializable {

    var day: String? = null

    var repeat: String? = null
}

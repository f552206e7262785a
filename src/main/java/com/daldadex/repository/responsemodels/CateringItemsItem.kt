/*
 * Holds one catering line item: the dish, its quantity, the temperature and time recorded at each
 * stage, and a status string. It implements Serializable so it can be passed in Java serialized
 * form.
 */
package com.daldadex.repository.responsemodels

import java.io.Serializable
import java.util.Locale

class CateringItemsItem : Serializable {
    var quantity = 0
    var dishName: String? = null
    var dishId: String? = null
    /**
     * The stage temperatures are nullable Floats, so a stage with no reading stays null instead of
     * reading as zero.
     */
    var finalServiceTemp: Float? = null
    var arrivalTemperature: Float? = null
    var hotHoldingTempBeforeService: Float? = null
    var coldHoldingTemp: Float? = null
    var venueHoldingChillerTemp: Float? = null
    var riceFreshCookingTemp: Float? = null
    var functionVenueRegenarationTemp: Float? = null
    var dispatchTemp: Float? = null
    var dispatchTime: String? = null
    var arrivalTime: String? = null
    var venueHoldingChillerTime: String? = null
    var finalServingTime: String? = null
    var status: String? = null
    var _id: String? = null

    /**
     * Lowercases the status with Locale.ROOT, so "VenueHold" maps to "Venue Hold". Any value that
     * matches no branch, null included, falls through to "Served".
     */
    fun getDisplayValue(): String {
        return when (status?.lowercase(Locale.ROOT)) {
            "dispatch" -> "Dispatched"
            "arrival" -> "Arrived"
            "none" -> "Ready to Dispatch"
            "venuehold" -> "Venue Hold"
            else -> "Served"
        }
    }
}

/*
 * Plain per-dish wastage record; without SerializedName annotations, Gson matches JSON keys to the
 * property names.
 */
package com.daldadex.repository.responsemodels

class WastageLogItem {
    var dishName: String? = null
    var dishId: String? = null
    var quantityProduced = 0
    var quantityWasted = 0
    var quantitySold = 0
    var profit = 0f
    var loss = 0f
}

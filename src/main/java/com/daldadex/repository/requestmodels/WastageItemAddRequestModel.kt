/*
 * Describes a wastage item: its id, name, cost and selling prices, location, and whether it is
 * global.
 */
package com.daldadex.repository.requestmodels

class WastageItemAddRequestModel {
    var _id: String? = null
    var name: String? = null
    var itemCostPrice = 0f
    var itemSellingPrice = 0f
    var locationId: String? = null
    var isGlobal = false
}

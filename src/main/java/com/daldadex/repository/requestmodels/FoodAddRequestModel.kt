/*
 * Holds a location id, a name and a global flag that defaults to false.
 */
package com.daldadex.repository.requestmodels

class FoodAddRequestModel {
    var locationId: String? = null
    var name: String? = null
    var isGlobal: Boolean = false
}

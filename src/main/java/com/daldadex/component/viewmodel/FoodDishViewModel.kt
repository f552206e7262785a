/*
 * Holds one dish's id, name, four boolean flags, a value and a comment. toString gives the name,
 * or empty text when the name is null.
 */
package com.daldadex.component.viewmodel

class FoodDishViewModel {
    var dishId:String?=null
    var dishName:String?=null

    var isReheating = false
    var isHotHolding = false
    var isCooking = false
    var isChilled = false
    var value:String?=null
    var comment:String?=null

    override fun toString(): String {
        return dishName ?: ""
    }
}

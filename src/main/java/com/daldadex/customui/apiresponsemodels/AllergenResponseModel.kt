/*
 * Holds one allergen record; all four text fields default to null.
 */
package com.daldadex.customui.apiresponsemodels

data class AllergenResponseModel(
    var _id: String? = null,
    var name: String? = null,
    var icon: String? = null,
    var state: String? = null,
)

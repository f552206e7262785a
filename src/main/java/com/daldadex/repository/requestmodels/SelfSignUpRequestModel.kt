/*
 * Collects everything a self sign-up submits: location, business, timings, food items, fridge and
 * freezer setup, region and address data. Every property has a default, so an empty instance can
 * be built first and filled step by step.
 */
package com.daldadex.repository.requestmodels

import com.daldadex.component.viewmodel.FoodAddSelfSignUpViewModel
import com.daldadex.component.viewmodel.LocationTimingViewModel
import com.daldadex.repository.responsemodels.fetchify.AddressData

/**
 * As a data class, equals, hashCode and copy cover all eighteen properties. countryCode and
 * shortCode default to "usa" and "us", and the two view flags default to false but can still be
 * set to null.
 */
data class SelfSignUpRequestModel(
    var locationName: String? = null,
    var locationAddress: String? = null,
    var fHRSID: String? = null,
    var signUpToken: String? = null,
    var businessName: String? = null,
    var timings: List<LocationTimingViewModel>? = null,
    var foodItems: List<FoodAddSelfSignUpViewModel>? = null,
    var fridges: FridgeFreezerRequestModel? = null,
    var freezers: FridgeFreezerRequestModel? = null,
    var referralCode: String? = null,
    var timezone: String? = null,
    var timezoneDisplay: String? = null,
    var country: String? = null,
    var addressData: AddressData? = null,
    var showNewAddressSearch:Boolean? = false,
    var countryCode: String? = "usa",
    var shortCode: String? = "us",
    var isNewAddressViewEnabled:Boolean? = false
)

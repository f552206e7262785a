package com.daldadex.component.viewmodel

import com.google.gson.annotations.SerializedName as c_2

/**
 * Holds only the unit; it may be null.
 */
data class WeightConfig(@c_2("weightUnit") val weightUnit: String?)

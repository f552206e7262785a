/*
 * Carries the weight unit from JSON; null when the key is absent.
 */
package com.daldadex.component.viewmodel

import com.google.gson.annotations.SerializedName

data class WeightConfig(@SerializedName("weightUnit") val weightUnit: String?)

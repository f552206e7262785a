package com.daldadex.component.viewmodel

import b8.c_2

/**
 * Holds only the unit; it may be null.
 */
data class WeightConfig(@c_2("weightUnit") val weightUnit: String?)

/*
 * Holds a country's IsoAlpha2 code, its name, its time zone strings and its list of
 * WindowsTimeZones entries.
 */
package com.daldadex.repository.responsemodels.fetchify

data class Timezone(
    val IsoAlpha2: String,
    val CountryName: String,
    val TimeZones: List<String>,
    val WindowsTimeZones: List<WindowsTimeZones>
)

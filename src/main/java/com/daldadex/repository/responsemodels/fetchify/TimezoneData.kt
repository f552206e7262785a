/*
 * Wraps the timeZone list of Timezone entries, which has no default.
 */
package com.daldadex.repository.responsemodels.fetchify

data class TimezoneData(
    val timeZone: List<Timezone>
)

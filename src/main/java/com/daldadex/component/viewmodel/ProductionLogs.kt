package com.daldadex.component.viewmodel

import com.google.gson.annotations.SerializedName as c_2

/**
 * Wraps the entries in one holder; the list itself is declared non-null.
 */
data class ProductionLogs(
    @c_2("list") val list: List<ProductionLogItem>
)

/*
 * Wraps a nullable "list" array of WastageLogItem records from a response.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

class WastageLogResponseModel {
    @SerializedName("list")
    var list: ArrayList<WastageLogItem>? = null
}

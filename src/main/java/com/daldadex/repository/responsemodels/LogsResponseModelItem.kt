/*
 * Gson fills logs from the "logs" array, and logs stays null when the key is absent.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

class LogsResponseModelItem {

    @SerializedName("logs")
    var logs: ArrayList<LogsModel>? = null
}

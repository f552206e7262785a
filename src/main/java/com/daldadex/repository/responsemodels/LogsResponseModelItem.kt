package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

class LogsResponseModelItem {

    /**
     * Stays null until assigned, so callers must handle a missing list.
     */
    @c_2("logs")
    var logs: ArrayList<LogsModel>? = null
}

package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

/**
 * Defaults are status 0, with message and data null.
 */
data class CheckReminderResponseModel (

    @c_2("status"  ) var status  : Int                             = 0,
    @c_2("message" ) var message : String?                         = null,
    @c_2("data"    ) var data    : ArrayList<ReminderResponseItemModel>? = null

)

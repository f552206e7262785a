/*
 * Wraps a reminder list response: an integer status, a message and a nullable list of
 * ReminderResponseItemModel, each bound to its Gson key.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

data class CheckReminderResponseModel (

    @SerializedName("status"  ) var status  : Int                             = 0,
    @SerializedName("message" ) var message : String?                         = null,
    @SerializedName("data"    ) var data    : ArrayList<ReminderResponseItemModel>? = null

)

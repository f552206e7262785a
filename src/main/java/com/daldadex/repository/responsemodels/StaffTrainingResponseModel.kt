/*
 * Gson maps the "trainings" array into list, which stays null when the key is absent.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

class StaffTrainingResponseModel {

    @SerializedName("trainings")
    var list: ArrayList<StaffTrainingRecordModel>? = null
}

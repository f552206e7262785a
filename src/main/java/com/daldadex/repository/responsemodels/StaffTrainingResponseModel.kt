package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

class StaffTrainingResponseModel {

    /**
     * The property is named list but keyed trainings, and stays null until assigned.
     */
    @c_2("trainings")
    var list: ArrayList<StaffTrainingRecordModel>? = null
}

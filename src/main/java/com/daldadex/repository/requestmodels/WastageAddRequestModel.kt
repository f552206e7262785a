/*
 * Records the produced, wasted and sold quantities of one dish along with an entry time, each sent
 * under its annotated Gson key.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

class WastageAddRequestModel {
    @SerializedName("dishId")
    var dishId: String? = null

    /**
     * The counts default to 0, so a quantity that is never set is sent as zero.
     */
    @SerializedName("quantityProduced")
    var quantityProduced = 0

    @SerializedName("quantityWasted")
    var quantityWasted = 0

    @SerializedName("quantitySold")
    var quantitySold = 0

    @SerializedName("entryTime")
    var entryTime: String? = null
}

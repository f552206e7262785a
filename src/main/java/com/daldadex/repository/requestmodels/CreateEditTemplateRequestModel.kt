/*
 * Template payload naming a location, house type, name and business, with a nested list of
 * SectionsItem. Gson maps the annotated fields by their key names.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

class CreateEditTemplateRequestModel {
    @SerializedName("locationId")
    var locationId: String? = null

    @SerializedName("houseType")
    var houseType: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("businessId")
    var businessId: String? = null

    @SerializedName("sections")
    var sections: List<SectionsItem>? = null

    /**
     * Unlike the fields above, _id and fixedId carry no SerializedName annotation.
     */
    var _id: String? = null
    var fixedId: String? = null

    /**
     * The string leaves out fixedId, so two models that differ only in fixedId print the same.
     */
    override fun toString(): String {
        return "CreateEditTemplateRequestModel{" + "locationId='" + locationId + '\'' + ", houseType='" + houseType + '\'' + ", name='" + name + '\'' + ", businessId='" + businessId + '\'' + ", sections=" + sections + ", _id='" + _id + '\'' + '}'
    }
}

package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

class CreateEditTemplateRequestModel {
    @c_2("locationId")
    var locationId: String? = null

    @c_2("houseType")
    var houseType: String? = null

    @c_2("name")
    var name: String? = null

    @c_2("businessId")
    var businessId: String? = null

    /**
     * Null and empty sections are both accepted here.
     */
    @c_2("sections")
    var sections: List<SectionsItem>? = null

    /**
     * Unlike the fields above, _id and fixedId carry no c_2 annotation.
     */
    var _id: String? = null
    var fixedId: String? = null

    override fun toString(): String {
        return "CreateEditTemplateRequestModel{" + "locationId='" + locationId + '\'' + ", houseType='" + houseType + '\'' + ", name='" + name + '\'' + ", businessId='" + businessId + '\'' + ", sections=" + sections + ", _id='" + _id + '\'' + '}'
    }
}

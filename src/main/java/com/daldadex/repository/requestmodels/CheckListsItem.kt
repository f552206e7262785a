package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

class CheckListsItem {
    @field:c_2("name")
    var name: String? = null

    @field:c_2("customData")
    var customData: List<CustomDataItem>? = null

    @field:c_2("type")
    var type: String? = null

    /**
     * The property name differs from the c_2 key "simpleData", so keep the key when renaming the
     * property.
     */
    @field:c_2("simpleData")
    var simpleDataItems: List<SimpleDataItem>? = null
    override fun toString(): String {
        return "CheckListsItem{" + "name='" + name + '\'' + ", customData=" + customData + ", type='" + type + '\'' + ", simpleDataItems=" + simpleDataItems + '}'
    }
}

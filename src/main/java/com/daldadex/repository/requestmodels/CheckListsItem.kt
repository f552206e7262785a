package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

class CheckListsItem {
    @field:SerializedName("name")
    var name: String? = null

    @field:SerializedName("customData")
    var customData: List<CustomDataItem>? = null

    @field:SerializedName("type")
    var type: String? = null

    /**
     * The property name differs from the SerializedName key "simpleData", so keep the key when renaming the
     * property.
     */
    @field:SerializedName("simpleData")
    var simpleDataItems: List<SimpleDataItem>? = null
    override fun toString(): String {
        return "CheckListsItem{" + "name='" + name + '\'' + ", customData=" + customData + ", type='" + type + '\'' + ", simpleDataItems=" + simpleDataItems + '}'
    }
}

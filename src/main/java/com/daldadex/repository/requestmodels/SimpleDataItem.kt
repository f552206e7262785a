package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

class SimpleDataItem {
    @c_2("cleaningInstruments")
    var cleaningInstruments: String? = null
    @c_2("name")
    var name: String? = null
    @c_2("description")
    var description: String? = null
    @c_2("protectionMethods")
    var protectionMethods: String? = null
    @c_2("detergentsRequired")
    var detergentsRequired: String? = null
    @c_2("_id")
    var _id: String? = null


    /**
     * Null fields print as 'null' in quotes, so the output cannot tell null from the text "null".
     */
    override fun toString(): String {
        return "SimpleDataItem{" +
                "cleaningInstruments='" + cleaningInstruments + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", protectionMethods='" + protectionMethods + '\'' +
                ", detergentsRequired='" + detergentsRequired + '\'' +
                ", _id='" + _id + '\'' +
                "}"
    }
}

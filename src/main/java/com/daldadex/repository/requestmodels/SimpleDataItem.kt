/*
 * Plain holder for one named item with its description, cleaning instruments, protection methods,
 * detergents and id. Each @SerializedName key matches its property name, so renaming a property in
 * Kotlin leaves the JSON keys unchanged.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

class SimpleDataItem {
    @SerializedName("cleaningInstruments")
    var cleaningInstruments: String? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("description")
    var description: String? = null
    @SerializedName("protectionMethods")
    var protectionMethods: String? = null
    @SerializedName("detergentsRequired")
    var detergentsRequired: String? = null
    /**
     * The id keeps its leading underscore as the JSON key.
     */
    @SerializedName("_id")
    var _id: String? = null


    /**
     * Every field prints quoted, so a null value shows as 'null' inside quotes.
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

/*
 * Holds a named section, its id and its checklist items, which Gson fills or reads. Gson reads and
 * writes the private fields directly, not through the getter and setter pairs, so those accessors
 * exist for Kotlin callers.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

class SectionsItem {
    @SerializedName("checkLists")
    private var checkLists: List<CheckListsItem>? = null

    fun getCheckLists(): List<CheckListsItem>? {
        return checkLists
    }

    fun setCheckLists(checkLists: List<CheckListsItem>?) {
        this.checkLists = checkLists
    }

    @SerializedName("name")
    private var name: String? = null

    private var _id: String? = null

    fun getName(): String? {
        return name
    }

    fun setName(name: String?) {
        this.name = name
    }

    fun get_id(): String? {
        return _id
    }

    fun set_id(_id: String?) {
        this._id = _id
    }

    /**
     * Nested checklist items print through their own toString, and a null name or id shows as
     * 'null' inside quotes.
     */
    override fun toString(): String {
        return "SectionsItem{" +
                "checkLists=" + checkLists +
                ", name='" + name + '\'' +
                ", _id='" + _id + '\'' +
                "}"
    }
}

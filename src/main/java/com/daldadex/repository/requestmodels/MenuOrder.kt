package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

/**
 * The tag "type" is on backendtype and "localType" is on type, which defaults to "check". children
 * nests MenuOrder, and id's backing field is transient.
 */
data class MenuOrder(
        @c_2("title")
        var title: String?,
        @c_2("type")
        var backendtype: String?,
        @c_2("view")
        var view: String?,
        @c_2("templateId")
        var templateId: String?,
        @c_2("canReorder")
        var canReorder: Boolean?,
        @c_2("canDelete")
        var canDelete: Boolean?,
        @c_2("canRename")
        var canRename: Boolean?,
        @c_2("children")
        var children: MutableList<MenuOrder>?,
        @c_2("parentId")
        var parentId: String?,
        @c_2("local")
        var local: Boolean?,
        @c_2("localType")
        var type: String = "check",
        @c_2("fixedId")
        var fixedId: String?,
        @Transient
        var id: String?
)

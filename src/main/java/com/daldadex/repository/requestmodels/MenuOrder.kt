/*
 * Recursive data class describing one menu entry: its title, view, template, permission flags, and
 * nested children linked by parentId.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

data class MenuOrder(
        @SerializedName("title")
        var title: String?,
        @SerializedName("type")
        var backendtype: String?,
        @SerializedName("view")
        var view: String?,
        @SerializedName("templateId")
        var templateId: String?,
        @SerializedName("canReorder")
        var canReorder: Boolean?,
        @SerializedName("canDelete")
        var canDelete: Boolean?,
        @SerializedName("canRename")
        var canRename: Boolean?,
        @SerializedName("children")
        var children: MutableList<MenuOrder>?,
        @SerializedName("parentId")
        var parentId: String?,
        @SerializedName("local")
        var local: Boolean?,
        @SerializedName("localType")
        var type: String = "check",
        @SerializedName("fixedId")
        var fixedId: String?,
        @Transient
        var id: String?
)

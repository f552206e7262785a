/*
 * Maps one navigation menu entry to and from JSON with Gson, and each serialized name matches its
 * property. Entries nest through children, forming a tree of the same type. Every parameter has a
 * default, so Kotlin provides a no-argument constructor. Fields absent from the JSON therefore
 * keep these defaults: null strings, zero counts and false flags.
 */
package app.survey

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class NavigationCustomMenuItem(
    @field:SerializedName("title")
    var title: String? = null,
    @field:SerializedName("icon")
    var icon: String? = null,
    @field:SerializedName("type")
    var type: String? = null,
    @field:SerializedName("templateId")
    var templateId: String? = null,
    @field:SerializedName("view")
    var view: String? = null,
    @field:SerializedName("id")
    var id: String? = null,
    @field:SerializedName("status")
    var status: String? = null,
    @field:SerializedName("positionInHomeScreen")
    var positionInHomeScreen: Int = 0,
    @field:SerializedName("isPresentInHomeScreen")
    var isPresentInHomeScreen: Boolean = false,
    @field:SerializedName("isGreyedOut")
    var isGreyedOut: Boolean = false,
    @field:SerializedName("children")
    var children: List<NavigationCustomMenuItem>? = null,
    @field:SerializedName("isPresentInDrawer")
    var isPresentInDrawer: Boolean = false,
    @field:SerializedName("timesDone")
    var timesDone: Int = 0,
    @field:SerializedName("maxFrequency")
    var maxFrequency: Int = 0,
    @field:SerializedName("heading")
    var heading: String? = null
) :
    Serializable

/*
 * Holds one numeric checklist question with its bounds, unit, comment and the user's typed answer,
 * shown as a CUSTOM item. toCustomData copies these into a CustomData request only when the answer
 * parses as a float. isValid gates the whole checklist through ChecklistDraft.isCustomValid.
 */
package app.survey

import types.ViewType
import com.daldadex.customui.apirequestmodels.CustomData
import java.io.Serializable

class CustomItem : ViewItem, Serializable {
    var id: String? = null
    var title: String? = null
    var description: String? = null
    var fieldName: String? = null
    var unit: String? = null
    var max = 0f
    var min = 0f
    var userComment: String? = null
    var isMinCheck = false
    var isMaxCheck = false
    var commentRequired = false
    var userResponse: String? = null
    var hint: String? = null
    var optional = false
    override val viewType: ViewType
        get() = ViewType.CUSTOM

    /**
     * Returns null when no numeric response was entered, and the caller then drops this item.
     */
    fun toCustomData(): CustomData? {
        // An empty answer counts as no answer, so "" returns null before any field is copied.
        if (userResponse == null || userResponse.equals("", ignoreCase = true)) {
            return null
        }
        val data = CustomData()
        data.setMaxCheck(isMaxCheck) 
        data.setMinCheck(isMinCheck) 
        data.setFieldName(fieldName) 
        data.setUnit(unit) 
        data.setMax(max)
        if (userResponse != null) {
            // A response that is not a number returns null; "2.5" becomes 2.5f.
            data.setUserResponse(userResponse!!.toFloatOrNull() ?: return null) 
        }
        data.setUserComment(userComment) 
        data.setMin(min)
        data.setId(id) 
        return data
    }

    /**
     * Only the comment rule is checked here. With commentRequired set, a null or empty userComment
     * fails, and neither the answer nor the min and max bounds are looked at.
     */
    fun isValid(): Boolean {
        if (commentRequired && (userComment == null || userComment == "")) {
            return false
        }
        return true
    }
}

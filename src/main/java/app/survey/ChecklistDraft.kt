/*
 * Holds a checklist being filled in and turns it into a CheckList request. The mixed items list is
 * the source for both the validity check and the build. buildCheckList picks custom or simple
 * items by the type string and leaves the other data list empty, so each request carries only one
 * kind. Items of any other view type, such as summaries, are skipped.
 */
package app.survey

import types.ViewType
import com.daldadex.customui.apirequestmodels.CheckList
import com.daldadex.customui.apirequestmodels.CustomData
import com.daldadex.customui.apirequestmodels.SimpleData
import java.io.Serializable
import java.util.ArrayList

class ChecklistDraft : Serializable {
    var name: String? = null
    var type: String? = null
    var customItems: List<CustomItem> = emptyList()
    var simpleItems: List<SimpleItem> = emptyList()
    var items: List<ViewItem> = emptyList()

    /**
     * True when no CUSTOM item fails isValid. It returns false at the first failure, and an empty
     * list or one with no custom items gives true.
     */
    val isCustomValid: Boolean
        get() {
            for (item in items) {
                if (item.viewType == ViewType.CUSTOM) {
                    // Every item reporting CUSTOM must be a CustomItem, or this cast throws.
                    val customItem = item as CustomItem
                    if (!customItem.isValid()) {
                        return customItem.isValid() 
                    }
                }
            }
            return true
        }

    fun buildCheckList(): CheckList {
        val checkList = CheckList()
        checkList.setName(name)
        checkList.setType(type)
        // A null type does not match "custom" and takes the simple branch. "Custom" matches
        // because case is ignored.
        if (type.equals("custom", ignoreCase = true)) {
            checkList.setSimpleData(ArrayList<SimpleData>())
            val customDataList = ArrayList<CustomData>()
            for (item in items) {
                if (item.viewType == ViewType.CUSTOM) {
                    val customData = (item as CustomItem).toCustomData()
                    if (customData != null) {
                        customDataList.add(customData)
                    }
                }
            }
            checkList.setCustomData(customDataList)
        } else {
            checkList.setCustomData(ArrayList<CustomData>())
            val simpleDataList = ArrayList<SimpleData>()
            for (item in items) {
                if (item.viewType == ViewType.SIMPLE) {
                    val simpleData = (item as SimpleItem).toSimpleData()
                    if (simpleData != null) {
                        simpleDataList.add(simpleData)
                    }
                }
            }
            checkList.setSimpleData(simpleDataList)
        }
        return checkList
    }

    // The value is not stored.
    fun setId(id: String?) {
    }
}

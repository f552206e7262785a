/*
 * Holds an editable template with its sections and turns it into a save request. isValid requires
 * every section to pass its own check. toRequestModel copies the identifiers and adds one
 * SectionData per section, in commonViews order.
 */
package app.survey

import com.daldadex.customui.apirequestmodels.CustomTemplateSaveRequestModel
import com.daldadex.customui.apirequestmodels.SectionData
import java.util.ArrayList

class TemplateDraft {
    var templateId: String? = null
    var name: String? = null
    var businessId: String? = null
    var locationId: String? = null
    var houseType: String? = null
    var published = false
    var commonViews: List<CommonView> = emptyList()

    /**
     * Returns false at the first invalid section, and returns true when there are no sections.
     */
    fun isValid(): Boolean {
        for (view in commonViews) {
            if (!view.isValid) {
                return false
            }
        }
        return true
    }

    fun toRequestModel(): CustomTemplateSaveRequestModel {
        val requestModel = CustomTemplateSaveRequestModel()
        requestModel.setName(name) 
        requestModel.setBusinessId(businessId) 
        requestModel.setLocationId(locationId) 
        requestModel.setTemplateId(templateId) 
        requestModel.setHouseType(houseType) 
        val sectionRequestList: MutableList<SectionData> = ArrayList<SectionData>()
        for (commonView in commonViews) {
            sectionRequestList.add(commonView.requestModel)
        }
        requestModel.setSectionData(sectionRequestList) 
        return requestModel
    }

    // The value is not stored.
    fun setType(type: String?) {}
}

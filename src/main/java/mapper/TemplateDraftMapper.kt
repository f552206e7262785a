package mapper

import app.survey.ChecklistDraft
import app.survey.CommonView
import app.survey.CustomItem
import app.survey.SimpleItem
import app.survey.TemplateDraft
import app.survey.ViewItem
import com.daldadex.customui.apiresponsemodels.CheckListsResponseModel
import com.daldadex.customui.apiresponsemodels.CustomDataResponseModel
import com.daldadex.customui.apiresponsemodels.SimpleDataResponseModel
import com.daldadex.customui.apiresponsemodels.TemplateResponseModel

/**
 * Turns a template of the server into the draft that the check screen fills in: one CommonView
 * per section, one ChecklistDraft per checklist, whose items are its custom fields when the
 * checklist's type is "custom" and its yes/no items otherwise.
 */
class TemplateDraftMapper {

    fun map(template: TemplateResponseModel?): TemplateDraft? {
        if (template == null) return null
        val draft = TemplateDraft()
        draft.templateId = template.id
        draft.name = template.name
        draft.businessId = template.businessId
        draft.locationId = template.locationId
        draft.houseType = template.houseType
        // A template with optional items may be saved with yes/no items left open.
        draft.published = template.isOptional
        draft.commonViews = template.sectionsResponseModel.orEmpty().map { section ->
            val view = CommonView()
            view.id = section.id
            view.heading = section.name
            view.isMarkAllAsDoneDisabled = section.isMarkAllAsDoneDisabled
            view.checklists = section.checkListsResponseModels?.map { mapChecklist(it) }
            view
        }
        return draft
    }

    private fun mapChecklist(model: CheckListsResponseModel): ChecklistDraft {
        val checklist = ChecklistDraft()
        checklist.setId(model.id)
        checklist.name = model.name
        checklist.type = model.type
        checklist.customItems = model.customData.orEmpty().map { mapCustom(it) }
        checklist.simpleItems = model.simpleDataResponseModels.orEmpty().map { mapSimple(it) }
        val items: List<ViewItem> = if (model.type.equals("custom", ignoreCase = true)) checklist.customItems else checklist.simpleItems
        checklist.items = items
        return checklist
    }

    private fun mapCustom(model: CustomDataResponseModel): CustomItem {
        val item = CustomItem()
        item.id = model.id
        item.title = model.fieldName
        item.fieldName = model.fieldName
        // The field's own error text, shown when a value is out of range.
        item.description = model.customError
        item.hint = model.hintMessage
        item.unit = model.unit
        item.min = model.min
        item.max = model.max
        item.isMinCheck = model.isMinCheck
        item.isMaxCheck = model.isMaxCheck
        return item
    }

    private fun mapSimple(model: SimpleDataResponseModel): SimpleItem {
        val item = SimpleItem()
        item.id = model.id
        item.name = model.name
        item.description = model.description
        item.setInfoItems(model.info)
        return item
    }
}

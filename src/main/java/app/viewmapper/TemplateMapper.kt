/*
 * Sits at the top of the mapping chain, converting a template response to its edit view model and
 * its sections through SectionMapper. SectionMapper then goes on to checklists, which go on to
 * custom and simple data.
 */
package app.viewmapper

import com.daldadex.component.viewmodel.TemplateEditViewModel
import com.daldadex.customui.apiresponsemodels.TemplateResponseModel

class TemplateMapper {
    fun toViewModel(responseModel: TemplateResponseModel): TemplateEditViewModel {
        val editViewModel = TemplateEditViewModel()
        // The response id becomes templateId; the other scalar fields keep their names.
        editViewModel.templateId = responseModel.id
        editViewModel.name = responseModel.name
        editViewModel.viewType = responseModel.viewType
        editViewModel.businessId = responseModel.businessId
        editViewModel.locationId = responseModel.locationId
        editViewModel.houseType = responseModel.houseType
        editViewModel.fixedId = responseModel.fixedId
        editViewModel.isFromKCheck = responseModel.isFromKCheck

        val sectionMapper = SectionMapper()

        editViewModel.sectionViewModels = sectionMapper.toViewModels(responseModel.sectionsResponseModel)

        return editViewModel
    }
}

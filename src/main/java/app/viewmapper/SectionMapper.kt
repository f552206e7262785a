/*
 * Maps sections to edit view models by copying id and name, then converting each section's
 * checklists through CheckListMapper. TemplateMapper calls toViewModels for every section of a
 * template.
 */
package app.viewmapper

import com.daldadex.component.viewmodel.EditSectionViewModel
import com.daldadex.customui.apiresponsemodels.SectionsResponseModel

class SectionMapper {
    fun toViewModel(responseModel: SectionsResponseModel): EditSectionViewModel {
        val editSectionViewModel = EditSectionViewModel()

        editSectionViewModel.id = responseModel.id
        // The response name becomes the tab name.
        editSectionViewModel.tabName = responseModel.name

        // Each section gets its own CheckListMapper for its nested checklists.
        val checkListMapper = CheckListMapper()
        editSectionViewModel.editCheckListViewModels = checkListMapper.toViewModels(responseModel.checkListsResponseModels)

        return editSectionViewModel
    }

    fun toViewModels(databaseModelList: List<SectionsResponseModel>): List<EditSectionViewModel> {
        val viewModelList = ArrayList<EditSectionViewModel>()

        if (databaseModelList.isEmpty()) return viewModelList

        for (databaseModel in databaseModelList) {
            viewModelList.add(toViewModel(databaseModel))
        }

        return viewModelList
    }
}

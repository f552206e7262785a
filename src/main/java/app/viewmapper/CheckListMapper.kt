/*
 * Builds the checklist edit view model from a response: it copies id, name and type, then fills
 * the custom and simple data lists through their mappers. It also builds a combined
 * commonViewModels list from only one of the two sources. SectionMapper calls toViewModels here
 * for each section.
 */
package app.viewmapper

import app.survey.ViewItem
import com.daldadex.component.viewmodel.EditCheckListViewModel
import com.daldadex.customui.apiresponsemodels.CheckListsResponseModel

class CheckListMapper {
    fun toViewModel(responseModel: CheckListsResponseModel): EditCheckListViewModel {
        val editCheckListViewModel = EditCheckListViewModel()
        editCheckListViewModel.id = responseModel.id
        editCheckListViewModel.name = responseModel.name
        editCheckListViewModel.type = responseModel.type

        // New mapper instances are made on each call.
        val customDataMapper = CustomDataMapper()
        val simpleDataMapper = SimpleDataMapper()

        // The lists mapped here and the ones added to commonViewModels below come from separate
        // toViewModels calls, so they hold distinct objects.
        editCheckListViewModel.setEditCustomDataViewModels(customDataMapper.toViewModels(responseModel.customData))
        editCheckListViewModel.setEditSimpleDataViewModels(simpleDataMapper.toViewModels(responseModel.simpleDataResponseModels))

        // Holds both data kinds as ViewItem, so it can show either one.
        editCheckListViewModel.commonViewModels = ArrayList<ViewItem>()

        // an empty simple data list falls back to the custom data entries
        if (responseModel.simpleDataResponseModels != null && responseModel.simpleDataResponseModels.isEmpty()) {
            editCheckListViewModel.commonViewModels.addAll(customDataMapper.toViewModels(responseModel.customData))
        } else {
            // For example, simple data [x] with custom data [a, b] gives a common list holding
            // only x, while an empty simple list gives a and b.
            editCheckListViewModel.commonViewModels.addAll(simpleDataMapper.toViewModels(responseModel.simpleDataResponseModels))
        }

        return editCheckListViewModel
    }

    fun toViewModels(databaseModelList: List<CheckListsResponseModel>): List<EditCheckListViewModel> {
        val viewModelList = ArrayList<EditCheckListViewModel>()

        // An empty input returns a new empty list; otherwise the output follows the input order.
        if (databaseModelList.isEmpty()) return viewModelList

        for (databaseModel in databaseModelList) {
            viewModelList.add(toViewModel(databaseModel))
        }

        return viewModelList
    }
}

/*
 * Copies the simple data response fields (description, id, name, info and the cleaning, detergent
 * and protection lists) into edit view models, and maps lists in input order. CheckListMapper uses
 * it for the simple data list and for the common list.
 */
package app.viewmapper

import com.daldadex.component.viewmodel.EditSimpleDataViewModel
import com.daldadex.customui.apiresponsemodels.SimpleDataResponseModel

class SimpleDataMapper {
    fun toViewModel(responseModel: SimpleDataResponseModel): EditSimpleDataViewModel {
        val editSimpleDataViewModel = EditSimpleDataViewModel()
        editSimpleDataViewModel.description = responseModel.description
        editSimpleDataViewModel.id = responseModel.id
        // The response name becomes the label.
        editSimpleDataViewModel.label = responseModel.name

        // info goes through setInfo and not through a property assignment.
        editSimpleDataViewModel.setInfo(responseModel.info)
        editSimpleDataViewModel.cleaningInstruments = responseModel.cleaningInstruments
        editSimpleDataViewModel.detergentsRequired = responseModel.detergentsRequired
        editSimpleDataViewModel.protectionMethods = responseModel.protectionMethods

        return editSimpleDataViewModel
    }

    /**
     * An empty input gives a new empty list.
     */
    fun toViewModels(databaseModelList: List<SimpleDataResponseModel>): List<EditSimpleDataViewModel> {
        val viewModelList = ArrayList<EditSimpleDataViewModel>()

        if (databaseModelList.isEmpty()) return viewModelList

        for (databaseModel in databaseModelList) {
            viewModelList.add(toViewModel(databaseModel))
        }

        return viewModelList
    }
}

/*
 * Copies each custom data response field into an edit view model, one for one, and maps whole
 * lists in order. CheckListMapper uses it for a checklist's custom data and for its fallback
 * common list.
 */
package app.viewmapper

import com.daldadex.component.viewmodel.EditCustomDataViewModel
import com.daldadex.customui.apiresponsemodels.CustomDataResponseModel

class CustomDataMapper {
    fun toViewModel(responseModel: CustomDataResponseModel): EditCustomDataViewModel {
        val editCustomDataViewModel = EditCustomDataViewModel()
        // The field names change here: fieldName becomes title, and max and min become maxValue
        // and minValue.
        editCustomDataViewModel.title = responseModel.fieldName
        editCustomDataViewModel.id = responseModel.id
        editCustomDataViewModel.isMaxCheck = responseModel.isMaxCheck
        editCustomDataViewModel.isMinCheck = responseModel.isMinCheck
        editCustomDataViewModel.maxValue = responseModel.max
        editCustomDataViewModel.minValue = responseModel.min
        editCustomDataViewModel.shortUnit = responseModel.shortUnit
        editCustomDataViewModel.unit = responseModel.unit

        return editCustomDataViewModel
    }

    /**
     * Output order matches the input, and an empty input gives a new empty list.
     */
    fun toViewModels(databaseModelList: List<CustomDataResponseModel>): List<EditCustomDataViewModel> {
        val viewModelList = ArrayList<EditCustomDataViewModel>()

        if (databaseModelList.isEmpty()) return viewModelList

        for (databaseModel in databaseModelList) {
            viewModelList.add(toViewModel(databaseModel))
        }

        return viewModelList
    }
}

/*
 * Receives the reply to a save started from the event dialog. It closes the dialog on success,
 * shows the server message and reloads the fragment's list.
 */
package com.daldadex.component.fragment.kotlin.catering

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import api.callback.ApiCallback
import com.android.volley.VolleyError as ApiError

class SaveResultCallback(private var dialog: BottomSheetDialog, private var fragment: KLCateringEventFragment) :
    ApiCallback<ResponseModel<GeneralResponseModel>> {
    override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
        // On a failed save the dialog stays open with its entered values, but the message and
        // reload still happen.
        if (response.isSuccess) {
            this.dialog.dismiss()
        }
        this.fragment.showError(response.message)
        this.fragment.dismissLoading()
        this.fragment.fetchEvents()
    }

    override fun onError(apiError: ApiError?, message: String) {
        // Network errors leave the dialog open and do not reload the list.
        this.fragment.dismissLoading()
        this.fragment.showError(message)
    }
}

/*
 * Collects a structure check (a check type from a spinner, a required comment and a chosen
 * date-time) and posts it to the server. The lifecycle overrides bind the views, wire the save
 * button and fill the spinner. A save tap passes a debounce and validateInput before
 * saveStructureCheck builds the request and sends it asynchronously. The callback steps back a
 * screen and opens home when the response reports success.
 */
package com.daldadex.component.fragment.kotlin.staticcheck

import adapters.HintArrayAdapter2
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Spinner
import app.support.DateFormatter
import api.callback.ApiCallback
import com.daldadex.R
import com.daldadex.component.customview.DateTimeButton
import com.daldadex.component.customview.MontserratRegularEditText
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.requestmodels.StructureCheckSaveRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.MiscRepository
import com.android.volley.VolleyError as ApiError

class KLStructureCheckFragment : KLBaseFragment() {

    lateinit var mSaveLog: Button
    lateinit var mSummaryEditText: MontserratRegularEditText

    lateinit var dateTimeButton: DateTimeButton

    lateinit var mTypesOfStructureChecks: Spinner
    val logTag: String = "StructureCheck"

    override fun getLayoutResId(): Int = R.layout.fragment_structure_check

    /**
     * Taps within debounceDelay of the last accepted tap are ignored. The timestamp updates only
     * for accepted taps, so the window counts from the last real save attempt.
     */
    private fun onSaveClicked(view: View) {
        if (SystemClock.elapsedRealtime() - lastActionTime < debounceDelay) {
            return
        }
        mSaveLog.isEnabled = false

        Log.d("CLICKED", "Clicked")

        lastActionTime = SystemClock.elapsedRealtime()

        if (validateInput()) {
            saveStructureCheck()
        }

        // The button is re-enabled when the handler returns, before the asynchronous request
        // completes.
        mSaveLog.isEnabled = true
    }

    override fun setupViews() {
        mSaveLog.setOnClickListener(this::onSaveClicked)
    }

    override fun setupListeners() {
        setupTypeSpinner()
    }

    override fun setupObservers() {

    }

    override fun bindViews(view: View) {
        mSaveLog = view.findViewById(R.id.fragment_structure_button_save_log)
        dateTimeButton = view.findViewById(R.id.fragment_structure_button_date_time_button)
        mSummaryEditText = view.findViewById(R.id.fragment_structure_edit_text_comments)
        mTypesOfStructureChecks = view.findViewById(R.id.fragment_structure_check_injury_type_spinner)
    }

    fun saveStructureCheck() {
        Log.d(logTag, "SaveLog Clicked")

        showLoading("Saving...")

        val requestModel = StructureCheckSaveRequestModel()
        // locationId is null when navigationHelper is absent, while businessId comes from the base
        // class's businessIdOrEmpty.
        requestModel.locationId = navigationHelper?.locationId
        requestModel.businessId = businessIdOrEmpty
        requestModel.entryTime = DateFormatter.formatIso8601Gmt(dateTimeButton.selectedDateObj)
        requestModel.structureCheckType = mTypesOfStructureChecks.selectedItem.toString()
        requestModel.summary = mSummaryEditText.text.toString()

        MiscRepository.postStructureCheck(activity, requestModel, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
            // The callback steps back first, then shows the message and clears the loading
            // indicator. goToHome follows only when isSuccess is true.
            override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                goBack()

                showError(response.message)
                dismissLoading()

                if (response.isSuccess) {
                    goToHome()
                }
            }

            override fun onError(error: ApiError?, errorMessage: String) {
                showError(errorMessage)
                dismissLoading()
            }
        })
    }

    fun setupTypeSpinner() {
        // The initial selection is set to the adapter's count, one past the last listed index,
        // which validateInput treats as nothing chosen.
        val hintArrayAdapter = HintArrayAdapter2(requireContext(), android.R.layout.simple_spinner_item, resources.getStringArray(R.array.types_of_structure))
        mTypesOfStructureChecks.adapter = hintArrayAdapter
        mTypesOfStructureChecks.setSelection(hintArrayAdapter.count)
    }

    fun validateInput(): Boolean {
        // This check reports through showError rather than a toast, so it gives feedback whatever
        // the host activity is.
        if (mTypesOfStructureChecks.selectedItemPosition == mTypesOfStructureChecks.count) {
            showError("Please select type of structure check")
            return false
        }
        // A blank comment is rejected with both a general error and an inline error on the field.
        if (isBlankText(mSummaryEditText.text.toString())) {
            showError("Comment is mandatory")
            mSummaryEditText.error = "Required"
            return false
        }

        return true
    }

}

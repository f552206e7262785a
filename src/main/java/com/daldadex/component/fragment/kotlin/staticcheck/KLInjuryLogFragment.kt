/*
 * Collects an injury report (a type picked from a spinner, a free-text summary and a chosen
 * date-time) and posts it to the server. The base fragment binds the views into the lateinit
 * fields. setupViews then wires the save button, and setupListeners fills the spinner. A save tap
 * passes a debounce, then validateInput, then saveInjuryLog, which sends the request
 * asynchronously and opens home only on a successful response.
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
import com.daldadex.HomeActivity
import com.daldadex.R
import com.daldadex.component.customview.DateTimeButton
import com.daldadex.component.customview.MontserratRegularEditText
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.requestmodels.InjuryLogSaveRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.MiscRepository
import com.android.volley.VolleyError as ApiError

class KLInjuryLogFragment : KLBaseFragment() {

    lateinit var mSaveLog: Button
    lateinit var mSummaryEditText: MontserratRegularEditText
    lateinit var mTypesOfInjury: Spinner
    lateinit var dateTimeButton: DateTimeButton

    override fun getLayoutResId(): Int = R.layout.fragment_injury_log

    /**
     * Taps that come sooner than debounceDelay after the last accepted tap are dropped. For
     * example, with a 1000 ms delay, a second tap 400 ms later returns at once. elapsedRealtime is
     * monotonic, so clock changes cannot reopen or stretch the window.
     */
    private fun onSaveClicked(view: View) {
        if (SystemClock.elapsedRealtime() - lastActionTime < debounceDelay) {
            return
        }
        mSaveLog.isEnabled = false

        Log.d("CLICKED", "Clicked")

        lastActionTime = SystemClock.elapsedRealtime()

        if (validateInput()) {
            saveInjuryLog()
        }

        // The button is re-enabled as soon as this handler returns, whether validation passed or
        // not. The network result arrives later through the callback.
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
        mSaveLog = view.findViewById(R.id.fragment_injury_check_button_save_log)
        dateTimeButton = view.findViewById(R.id.fragment_injury_log_button_date_time_button)
        mSummaryEditText = view.findViewById(R.id.fragment_injury_log_edit_text_comments)
        mTypesOfInjury = view.findViewById(R.id.fragment_injury_check_injury_type_spinner)
    }

    fun saveInjuryLog() {
        Log.d("INJURYCHECK", "SaveLog Clicked")

        goBack()

        showLoading("Saving...")

        val requestModel = InjuryLogSaveRequestModel()
        requestModel.locationId = navigationHelper?.locationId
        requestModel.businessId = businessIdOrEmpty
        requestModel.entryTime = DateFormatter.formatIso8601Gmt(dateTimeButton.selectedDateObj)
        requestModel.injuryType = mTypesOfInjury.selectedItem.toString()
        requestModel.summary = mSummaryEditText.text.toString()

        MiscRepository.postInjuryCheck(activity, requestModel, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
            // The server message is shown on every response, success or not. Only isSuccess leads
            // to goToHome; otherwise the form stays open with its input.
            override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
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
        // The spinner's selection is set to the adapter's count, one past the last index.
        // validateInput reads that position as "no type chosen yet".
        val hintArrayAdapter = HintArrayAdapter2(requireContext(), android.R.layout.simple_spinner_item, resources.getStringArray(R.array.types_of_injury))
        mTypesOfInjury.adapter = hintArrayAdapter
        mTypesOfInjury.setSelection(hintArrayAdapter.count)
    }

    fun validateInput(): Boolean {
        // The toast is shown only when the host is HomeActivity. In any other activity the check
        // still fails, but the user sees no message.
        if (mTypesOfInjury.selectedItemPosition == mTypesOfInjury.count) {
            if (activity is HomeActivity) {
                (activity as HomeActivity).showShortToast("Please select type of injury")
            }
            return false
        }
        if (isBlankText(mSummaryEditText.text.toString())) {
            showError("Comment is mandatory")
            mSummaryEditText.error = "Required"
            return false
        }

        return true
    }
}

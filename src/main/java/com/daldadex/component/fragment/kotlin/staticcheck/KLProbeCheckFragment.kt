/*
 * Records a probe check: which test items are ticked, whether the battery was changed and when the
 * check happened, then posts it to the server. setupListeners builds the item list and the
 * adapter, setupObservers attaches that adapter to the RecyclerView, and toggling an item
 * recomputes the "probe working" switch. A save tap is debounced and then calls submitProbeCheck,
 * which gathers the request from the views through collectRequest and buildRequest.
 */
package com.daldadex.component.fragment.kotlin.staticcheck

import adapters.ProbeCheckAdapter
import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.session.SessionStore
import app.settings.PreferenceStore
import app.support.DateFormatter
import app.support.ProbeCheckItems
import api.callback.ApiCallback
import com.daldadex.R
import com.daldadex.component.customview.DateTimeButton
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.component.viewmodel.ProbeCheckItemViewModel
import com.daldadex.repository.requestmodels.ProbeCheckRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.MiscRepository
import com.android.volley.VolleyError as ApiError
import java.util.Date

class KLProbeCheckFragment : KLBaseFragment() {

    lateinit var mSaveLog: Button
    lateinit var mProbeCheck: RecyclerView
    lateinit var mAdapter: ProbeCheckAdapter
    lateinit var mIsProbeWorkingSwitch: SwitchCompat
    lateinit var dateTimeButton: DateTimeButton
    lateinit var batteryCheckBox: AppCompatCheckBox


    override fun getLayoutResId(): Int = R.layout.fragment_probe_check

    /**
     * This uses the same debounce as the other check screens. There is no validation step, so
     * every accepted tap submits.
     */
    private fun onSaveClicked(view: View) {
        if (SystemClock.elapsedRealtime() - lastActionTime < debounceDelay) {
            return
        }
        mSaveLog.isEnabled = false

        Log.d("CLICKED", "Clicked")

        lastActionTime = SystemClock.elapsedRealtime()

        submitProbeCheck()

        mSaveLog.isEnabled = true
    }

    /**
     * The switch turns on only when every item is checked. A single unchecked item turns it off,
     * and an empty list leaves it on. The isChecked argument is only logged, because the state is
     * recomputed from the items each time.
     */
    private fun onProbeChecksChanged(temperatureItems: List<ProbeCheckItemViewModel>?, isChecked: Boolean) {
        Log.d("Listener", "${isChecked}")
        var isProbeOK = true
        for (item in temperatureItems!!) {
            if (!item.isChecked) {
                isProbeOK = false
                break
            }
        }

        mIsProbeWorkingSwitch.isChecked = isProbeOK
    }

    /**
     * mAdapter is created in setupListeners, so that must run first. Reading the lateinit before
     * then throws.
     */
    override fun setupObservers() {
        val layoutManager = LinearLayoutManager(activity)
        mProbeCheck.layoutManager = layoutManager
        mProbeCheck.adapter = mAdapter
    }

    override fun setupViews() {
        mSaveLog.setOnClickListener(this::onSaveClicked)
    }

    override fun setupListeners() {
        val temperatureItems = ProbeCheckItems.createItems()
        // The adapter and the listener are given the same list instance, so the listener reads
        // whatever checked state the items hold when it runs. A null flag passed in throws at the
        // !!.
        mAdapter = ProbeCheckAdapter(temperatureItems) { isChecked -> onProbeChecksChanged(temperatureItems, isChecked!!) }
    }

    override fun bindViews(view: View) {
        mProbeCheck = view.findViewById(R.id.fragment_probe_check_recycler_view_probe_check_list)
        mSaveLog = view.findViewById(R.id.fragment_probe_check_button_save_log)
        mIsProbeWorkingSwitch = view.findViewById(R.id.fragment_probe_check_is_probe_working_switch)
        dateTimeButton = view.findViewById(R.id.fragment_probe_check_button_date_time_button)
        batteryCheckBox = view.findViewById(R.id.checkbox)
    }

    /**
     * Every time field comes from the one epoch, so date, entryTime, hrs and mins agree. Location
     * is read from stored preferences rather than navigationHelper. businessId becomes an empty
     * string when no user data is stored.
     */
    fun buildRequest(epoch:Long, isIceWorking:Boolean, isBoilingWorking:Boolean, context: Context, isBatteryChaged:Boolean) : ProbeCheckRequestModel{
        val data = SessionStore.requireInstance().getUserData()

        val probeRequest = ProbeCheckRequestModel()
        probeRequest.date = DateFormatter.formatDayMonthYear(epoch)
        probeRequest.entryTime = DateFormatter.formatIso8601Gmt(Date(epoch))
        probeRequest.locationId = PreferenceStore.fromContext(context).locationId
        probeRequest.businessId = data?.businessId ?: ""
        probeRequest.mins = DateFormatter.getMinuteOfHour(epoch)
        probeRequest.hrs = DateFormatter.getHourOfDay(epoch)
        probeRequest.isIceTestWorking = isIceWorking
        probeRequest.isBoilingWaterTestWorking = isBoilingWorking
        probeRequest.isBatteryChanged = isBatteryChaged

        return probeRequest
    }

    fun collectRequest(): ProbeCheckRequestModel {

        // Adapter positions 0 and 1 are sent as the ice test and the boiling-water test, so
        // reordering ProbeCheckItems.createItems changes which flag is sent. The !! throws if no
        // date is selected.
        val requestBody = buildRequest(
            dateTimeButton.selectedDateObj!!.time,
            mAdapter.isItemChecked(0),
            mAdapter.isItemChecked(1),
            requireContext(),
            batteryCheckBox.isChecked
        )

        return requestBody
    }

    fun submitProbeCheck() {
        showLoading("Saving...")
        // On success the message is always shown, and home opens only when isSuccess is true. On
        // error the message is shown and the screen stays open.
        MiscRepository.postProbeCheck(requireActivity(), collectRequest(), object : ApiCallback<ResponseModel<GeneralResponseModel>> {
            override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                dismissLoading()

                showError(response.message)

                if (response.isSuccess) {
                    goToHome()
                }
            }

            override fun onError(error: ApiError?, errorMessage: String) {
                dismissLoading()
                showError(errorMessage)
            }
        })
    }
}

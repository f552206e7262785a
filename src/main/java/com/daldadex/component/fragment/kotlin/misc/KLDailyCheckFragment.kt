/*
 * Lets a user view and change a daily notification setting for the current business: an on/off
 * flag plus an hour and a minute. setupObservers creates an empty model and then loads the stored
 * one through SettingsRepository, and the result fills the switch and the two time labels. The
 * switch listener and the bottom-sheet time picker both write their edits into the same
 * dailyCheckStatus object. The save button posts that object back, and the screen is left by
 * clearing the back stack only when the save succeeds.
 */
package com.daldadex.component.fragment.kotlin.misc

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import api.callback.ApiCallback
import com.daldadex.R
import com.daldadex.component.customview.KLWheelPicker
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.requestmodels.DailyCheckStatusRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.SettingsRepository
import com.android.volley.VolleyError as ApiError
import java.text.DecimalFormat

class KLDailyCheckFragment : KLBaseFragment() {
    lateinit var saveButton: Button
    lateinit var setNotificationLinearLayout: LinearLayout
    lateinit var hourTextView: TextView
    lateinit var minTextView: TextView
    lateinit var isEnabledSwitch: Switch
    /**
     * Shared state: the fetch fills it, the switch and the time picker edit it, and save posts it.
     * setupObservers assigns a placeholder before fetching.
     */
    var dailyCheckStatus: DailyCheckStatusRequestModel? = null
    /**
     * Loads the stored setting for businessIdOrEmpty and shows it. The loading indicator is
     * dismissed on every path, and when isSuccess is false nothing on screen changes.
     */
    private fun fetchDailyStatus() {
        showLoading("Fetching..")
        SettingsRepository.getDailyStatusCheck(businessIdOrEmpty, object : ApiCallback<ResponseModel<DailyCheckStatusRequestModel>> {
            override fun onSuccess(response: ResponseModel<DailyCheckStatusRequestModel>) {
                if (response.isSuccess) {
                    Log.d("Daily", "onSuccess: " + response.data)
                    dailyCheckStatus = response.data
                    // A success with no data falls back to notifications off at 00:00, so the !!
                    // reads below cannot fail.
                    if (dailyCheckStatus == null) {
                        dailyCheckStatus = DailyCheckStatusRequestModel()
                        dailyCheckStatus!!.isDailyStatusNotificationEnabled = false
                        dailyCheckStatus!!.dailyStatusHr = 0
                        dailyCheckStatus!!.dailyStatusMin = 0
                    }
                    // Setting isChecked fires the switch's change listener when the value changes,
                    // and that listener writes the same flag back into dailyCheckStatus.
                    isEnabledSwitch.isChecked = dailyCheckStatus!!.isDailyStatusNotificationEnabled
                    // %02d pads to two digits, so an hour of 7 shows as "07".
                    hourTextView.text = String.format("%02d", dailyCheckStatus!!.dailyStatusHr)
                    minTextView.text = String.format("%02d", dailyCheckStatus!!.dailyStatusMin)
                }
                dismissLoading()
            }

            override fun onError(apiError: ApiError?, message: String) {
                showError(message)
                dismissLoading()
            }
        })
    }

    /**
     * Posts dailyCheckStatus with whatever the switch and the picker have written into it since
     * the fetch.
     */
    private fun saveDailyStatus() {
        showLoading("Saving..")
        SettingsRepository.postDailyStatusCheck(dailyCheckStatus, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
            override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                if (response.isSuccess) {
                    Log.d("Daily", "onSuccess: " + response.data)
                }
                // The response message is shown whether or not the save succeeded.
                showError(response.message)
                dismissLoading()
                // The back stack is cleared only when isSuccess is true. Otherwise this screen
                // stays open.
                if (response.isSuccess) clearBackStack()
            }

            override fun onError(apiError: ApiError?, message: String) {
                showError(message)
                dismissLoading()
            }
        })
    }

    override fun setupViews() {}
    /**
     * The placeholder model is in place before the response arrives, so the switch listener and
     * the picker's !! reads have an object to work on while the fetch is pending.
     */
    override fun setupObservers() {
        dailyCheckStatus = DailyCheckStatusRequestModel()
        fetchDailyStatus()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_daily_check
    }

    override fun bindViews(view: View) {
        saveButton = view.findViewById(R.id.save_button)
        setNotificationLinearLayout = view.findViewById(R.id.set_reminder_time)
        hourTextView = view.findViewById(R.id.text_view_time_hour)
        minTextView = view.findViewById(R.id.text_view_time_min)
        isEnabledSwitch = view.findViewById(R.id.is_enabled_notification)
    }

    override fun setupListeners() {
        saveButton.setOnClickListener { saveDailyStatus() }
        setNotificationLinearLayout.setOnClickListener { showTimePicker() }
        // Because of ?., toggles made while dailyCheckStatus is null are dropped rather than
        // stored.
        isEnabledSwitch.setOnCheckedChangeListener { buttonView, isChecked -> dailyCheckStatus?.isDailyStatusNotificationEnabled = (isChecked) }
    }

    /**
     * Gives both wheels the same look: cyclic, so scrolling past 23 wraps to 00, curved, and with
     * a selection indicator. "00" is the width sample because every item is two digits.
     */
    private fun setupWheelPicker(wheelPicker: KLWheelPicker) {
        wheelPicker.setMaximumWidthText("00")
        wheelPicker.setCyclic(true)
        wheelPicker.setCurved(true)
        wheelPicker.setIndicator(true)
    }

    /**
     * Builds a bottom sheet with hour and minute wheels. Nothing is written to the model unless
     * the sheet's own save button is pressed; skip and close only dismiss it.
     */
    private fun showTimePicker() {
        val contentView = layoutInflater.inflate(R.layout.dialog_bottom_time_picker, null)
        val dialogSkip = contentView.findViewById<TextView>(R.id.dialog_skip)
        val dialogSave = contentView.findViewById<Button>(R.id.dialog_save_button)
        val dialogClose = contentView.findViewById<ImageView>(R.id.close)
        val wheelHourPicker = contentView.findViewById<KLWheelPicker>(R.id.wheel_hour_picker)
        val wheelMinutePicker = contentView.findViewById<KLWheelPicker>(R.id.wheel_minute_picker)
        val hours = ArrayList<String>()
        // Items are added in order from 0, so a wheel position equals its value: position 9 holds
        // "09". The save handler relies on this when it reads the time from currentItemPosition.
        for (i in 0..23) {
            hours.add(DecimalFormat("00").format(i))
        }
        wheelHourPicker.setData(hours)
        val mins = ArrayList<String>()

        for (i in 0..59) {
            mins.add(DecimalFormat("00").format(i))
        }
        wheelMinutePicker.setData(mins)
        setupWheelPicker(wheelHourPicker)
        setupWheelPicker(wheelMinutePicker)
        (contentView.findViewById<View>(R.id.dialog_heading) as TextView).text = "Set Notification Time"
        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(contentView)
        // Preselect the currently stored time once the sheet is shown
        dialog.setOnShowListener { dialog1 ->
            wheelMinutePicker.setSelectedItemPosition(dailyCheckStatus!!.dailyStatusMin)
            wheelHourPicker.setSelectedItemPosition(dailyCheckStatus!!.dailyStatusHr)
        }
        dialog.show()
        dialogSkip.setOnClickListener { dialog.dismiss() }
        dialogClose.setOnClickListener { dialog.dismiss() }
        dialogSave.setOnClickListener {
            // Choosing a time turns notifications on, and through the switch listener this also
            // sets the flag in the model.
            isEnabledSwitch.isChecked = true
            val selectedHour = wheelHourPicker.currentItemPosition
            val selectedMin = wheelMinutePicker.currentItemPosition

            // Only the local model and the labels change here; the server gets the new time after
            // the fragment's save button is pressed.
            dailyCheckStatus?.dailyStatusHr = selectedHour
            dailyCheckStatus?.dailyStatusMin = selectedMin

            hourTextView.text = String.format("%02d", selectedHour)
            minTextView.text = String.format("%02d", selectedMin)
            dialog.dismiss()
        }
    }
}

/*
 * Edits one reminder in a form and sends it to CheckReminderRepository. The reminder arrives
 * through the arguments bundle, is read back into itemModel in setupObservers, and its fields fill
 * the labels and the weekly or monthly section. Every picker, dropdown, frequency label and day
 * chip writes its change straight into that same itemModel, so the model is the single state the
 * screen edits. Frequency labels and day chips are linked: choosing a preset rewrites the seven
 * day flags, and toggling a chip switches to custom and may fall back to a preset. Saving checks
 * the interval, posts itemModel, then refreshes the reminder list, schedules notifications and
 * clears the back stack.
 */
package com.daldadex.component.fragment.kotlin.checkreminder

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.android.volley.VolleyError as ApiError
import api.callback.ApiCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.daldadex.R
import com.daldadex.component.customview.KLWheelPicker
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.responsemodels.CheckReminderSaveResponseModel
import com.daldadex.repository.responsemodels.MonthlyReminderModel
import com.daldadex.repository.responsemodels.ReminderResponseItemModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.CheckReminderRepository
import sync.SyncManager
import java.text.DecimalFormat
import java.util.ArrayList

/**
 * All click handlers read and write itemModel, which exists only after setupObservers has run, so
 * no handler may fire before that.
 */
class KLCheckReminderAddEditFragment : KLBaseFragment() {

    companion object {
        /**
         * The model is kept in the arguments bundle, so a recreated fragment reads it back. A null
         * model is replaced by an empty one.
         */
        fun newInstance(model: ReminderResponseItemModel?): KLCheckReminderAddEditFragment {
            val args = Bundle()
            val fragment = KLCheckReminderAddEditFragment()
            // Serializable is required because the model rides in a Bundle; the fragment edits the
            // deserialized copy it reads back.
            args.putSerializable("model", model ?: ReminderResponseItemModel())
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_check_reminder_add_edit

    /**
     * Read from the arguments at the top of setupObservers.
     */
    private lateinit var itemModel: ReminderResponseItemModel

    private lateinit var dailyText: TextView
    private lateinit var monFriText: TextView
    private lateinit var satSunText: TextView
    private lateinit var customText: TextView
    private lateinit var monday: TextView
    private lateinit var tuesday: TextView
    private lateinit var wednesday: TextView
    private lateinit var thursday: TextView
    private lateinit var friday: TextView
    private lateinit var saturday: TextView
    private lateinit var sunday: TextView
    private lateinit var setReminderLayout: LinearLayout
    private lateinit var setIntervalLayout: LinearLayout
    private lateinit var reminderTimeHour: TextView
    private lateinit var reminderTimeMin: TextView
    private lateinit var intervalTimeHour: TextView
    private lateinit var intervalTimeMin: TextView

    private lateinit var repeatDropdownView: RelativeLayout
    private lateinit var preferenceDropdownView: RelativeLayout
    private lateinit var weekdayDropdownView: RelativeLayout

    private lateinit var repeatValue: TextView
    private lateinit var preferenceValue: TextView
    private lateinit var weekDayValue: TextView

    private lateinit var dayButton: TextView
    private lateinit var monthButton: TextView

    private lateinit var daySelectionLayout: LinearLayout
    private lateinit var monthSelectionLayout: LinearLayout

    private lateinit var intervalSelectionLayout: LinearLayout
    /**
     * True only while the custom frequency is highlighted; day-chip handlers check it so they
     * select custom once instead of on every tap.
     */
    private var customSelected: Boolean = false

    private lateinit var saveButton: Button

    override fun bindViews(view: View) {
        dailyText = view.findViewById(R.id.daily_text_view)
        monFriText = view.findViewById(R.id.mon_fri_text_view)
        satSunText = view.findViewById(R.id.sat_sun_text_view)
        customText = view.findViewById(R.id.custom_text_view)
        monday = view.findViewById(R.id.monday)
        tuesday = view.findViewById(R.id.tuesday)
        wednesday = view.findViewById(R.id.wednesday)
        thursday = view.findViewById(R.id.thursday)
        friday = view.findViewById(R.id.friday)
        saturday = view.findViewById(R.id.saturday)
        sunday = view.findViewById(R.id.sunday)
        setReminderLayout = view.findViewById(R.id.set_reminder_time)
        setIntervalLayout = view.findViewById(R.id.set_interval_time)
        reminderTimeHour = view.findViewById(R.id.text_view_time_hour)
        reminderTimeMin = view.findViewById(R.id.text_view_time_min)
        intervalTimeHour = view.findViewById(R.id.text_view_time_interval_hour)
        intervalTimeMin = view.findViewById(R.id.text_view_time_interval_min)

        repeatDropdownView = view.findViewById(R.id.repeat_dropdown_layout)
        repeatValue = view.findViewById(R.id.repeat_value_text_view)

        preferenceDropdownView = view.findViewById(R.id.preference_dropdown_layout)
        preferenceValue = view.findViewById(R.id.preference_value_text_view)

        weekdayDropdownView = view.findViewById(R.id.day_dropdown_layout)
        weekDayValue = view.findViewById(R.id.day_value_text_view)

        dayButton = view.findViewById(R.id.day_button)
        monthButton = view.findViewById(R.id.monthly_button)

        daySelectionLayout = view.findViewById(R.id.days_selection_view)
        monthSelectionLayout = view.findViewById(R.id.monthly_selection_view)

        intervalSelectionLayout = view.findViewById(R.id.interval_selection_view)

        saveButton = view.findViewById(R.id.save_reminder_button)
    }

    override fun setupViews() {
        // Validation and the network call both happen in onSaveClick, not here.
        saveButton.setOnClickListener { onSaveClick() }

        monday.setOnClickListener { onMondayClick(it) }
        tuesday.setOnClickListener { onTuesdayClick(it) }
        wednesday.setOnClickListener { onWednesdayClick(it) }
        thursday.setOnClickListener { onThursdayClick(it) }
        friday.setOnClickListener { onFridayClick(it) }
        saturday.setOnClickListener { onSaturdayClick(it) }
        sunday.setOnClickListener { onSundayClick(it) }

        dailyText.setOnClickListener { onDailyClick() }
        monFriText.setOnClickListener { onMonFriClick() }
        satSunText.setOnClickListener { onSatSunClick() }
        customText.setOnClickListener { onCustomClick() }

        setReminderLayout.setOnClickListener { onSetReminderClick() }
        setIntervalLayout.setOnClickListener { onSetIntervalClick() }

        repeatDropdownView.setOnClickListener { onRepeatDropdownClick() }
        preferenceDropdownView.setOnClickListener { onPreferenceDropdownClick() }
        weekdayDropdownView.setOnClickListener { onWeekdayDropdownClick() }

        dayButton.setOnClickListener { onDayButtonClick() }
        monthButton.setOnClickListener { onMonthButtonClick() }
    }

    override fun setupObservers() {
        // Reads back what newInstance stored under the same "model" key; the cast has no fallback,
        // so the key and type must stay in step with newInstance.
        itemModel = arguments?.getSerializable("model") as ReminderResponseItemModel
        // A reminder without monthly settings gets a default of Monday and First, so the weekday
        // and preference labels below and the monthly selector handlers always have a monthly
        // object to write into.
        if (itemModel.monthly == null) {
            itemModel.monthly = MonthlyReminderModel()
            itemModel.monthly?.day = "Monday"
            itemModel.monthly?.repeat = "First"
        }
        // Zero-pads to two digits, for example hour 7 shows as "07", matching the labels the time
        // picker writes.
        reminderTimeHour.text = "%02d".format(itemModel.reminder?.hour)
        reminderTimeMin.text = "%02d".format(itemModel.reminder?.minute)

        // The match ignores case, so "Monthly", which setDaysMode writes, and "monthly" are
        // treated alike.
        val isMonthly = itemModel.repeatType?.equals("monthly", true) == true
        // Runs before the frequency block because it also rewrites the model: days mode clears
        // repeatType, monthly mode sets customFrequency.times to 5 and repeatType to "Monthly".
        setDaysMode(isMonthly)

        // customFrequency.times: 1 daily, 2 mon-fri, 3 sat-sun, 4 custom
        if (itemModel.customFrequency != null && !isMonthly) {
            // Any value other than 1 to 4 is displayed as daily, which also rewrites all day flags
            // to true. When customFrequency is null or the reminder is monthly, no frequency is
            // highlighted and the day chips get no tag here.
            when (itemModel.customFrequency?.times) {
                4 -> {
                    selectFrequency("custom")
                    // Only the first entry of days is ever read or written on this screen.
                    val daysItem = itemModel.days[0]
                    // Destructuring binds by position to the data class's component order, not by
                    // property name, so this order has to follow the declaration order of the days
                    // type; the names here must line up with it for the chips below to match.
                    val (sun, tue, sat, wed, thu, fri, mon) = daysItem
                    setDayStyle(monday, mon)
                    setDayStyle(tuesday, tue)
                    setDayStyle(wednesday, wed)
                    setDayStyle(thursday, thu)
                    setDayStyle(friday, fri)
                    setDayStyle(saturday, sat)
                    setDayStyle(sunday, sun)
                }
                // Preset branches need no per-day styling here because selectFrequency rewrites
                // the day flags and styles every chip.
                3 -> selectFrequency("satsun")
                2 -> selectFrequency("monfri")
                1 -> selectFrequency("daily")
                else -> selectFrequency("daily")
            }
        }

        // repeat is an index into the repeat_values array; for example repeat 2 shows the third
        // entry and makes the interval row visible, while 0 hides it.
        val currentIntervalValue: Int = itemModel.repeat
        val intervalValues = resources.getStringArray(R.array.repeat_values)
        repeatValue.text = intervalValues[currentIntervalValue]
        intervalSelectionLayout.visibility = if (currentIntervalValue == 0) View.GONE else View.VISIBLE

        // Shown even when the interval row is hidden, so the values are ready if the user later
        // picks a non-zero repeat.
        intervalTimeHour.text = "%02d".format(itemModel.interval?.hour)
        intervalTimeMin.text = "%02d".format(itemModel.interval?.minute)

        // These hold the strings picked from the weekday and preference lists, not indexes.
        weekDayValue.text = itemModel.monthly?.day
        preferenceValue.text = itemModel.monthly?.repeat
    }

    private fun onSaveClick() {
        // A repeating reminder with a 00:00 interval is rejected before any network call; with
        // repeat 0 the interval is not checked. If interval is null both comparisons are false and
        // the reminder is saved.
        if (itemModel.repeat != 0 && itemModel.interval?.hour == 0 && itemModel.interval?.minute == 0) {
            showError("Interval can't be zero")
        } else {
            saveReminder(itemModel)
        }
    }

    /**
     * All seven day handlers follow the same steps: ensure custom is selected, flip the chip,
     * store the flag, then let updateFrequencyFromDays switch back to a preset if the days now
     * match one.
     */
    private fun onMondayClick(view: View) {
        if(!customSelected){
            // Selecting custom only changes the labels and times; the existing day flags and chip
            // styles are kept, so the toggle below starts from the preset's days.
            selectFrequency("custom")
        }
        // The tag holds the chip's current on/off state, written by setDayStyle. If setDayStyle
        // has not run for this view yet, the day flag in the model is used instead.
        val check = !(view.tag as? Boolean ?: itemModel.days[0].isMonday)
        setDayStyle(view as TextView, check)
        itemModel.days[0].isMonday = check
        // Example: with mon-fri selected, tapping Saturday gives six days, which matches no
        // preset, so custom stays; tapping Sunday then gives all seven and switches to daily.
        updateFrequencyFromDays()
    }

    private fun onTuesdayClick(view: View) {
        if(!customSelected){
            selectFrequency("custom")
        }
        val check = !(view.tag as? Boolean ?: itemModel.days[0].isTuesday)
        setDayStyle(view as TextView, check)
        itemModel.days[0].isTuesday = check
        updateFrequencyFromDays()
    }

    private fun onWednesdayClick(view: View) {
        if(!customSelected){
            selectFrequency("custom")
        }
        val check = !(view.tag as? Boolean ?: itemModel.days[0].isWednesday)
        setDayStyle(view as TextView, check)
        itemModel.days[0].isWednesday = check
        updateFrequencyFromDays()
    }

    private fun onThursdayClick(view: View) {
        if(!customSelected){
            selectFrequency("custom")
        }
        val check = !(view.tag as? Boolean ?: itemModel.days[0].isThursday)
        setDayStyle(view as TextView, check)
        itemModel.days[0].isThursday = check
        updateFrequencyFromDays()
    }

    private fun onFridayClick(view: View) {
        if(!customSelected){
            selectFrequency("custom")
        }
        val check = !(view.tag as? Boolean ?: itemModel.days[0].isFriday)
        setDayStyle(view as TextView, check)
        itemModel.days[0].isFriday = check
        updateFrequencyFromDays()
    }

    private fun onSaturdayClick(view: View) {
        if(!customSelected){
            selectFrequency("custom")
        }
        val check = !(view.tag as? Boolean ?: itemModel.days[0].isSaturday)
        setDayStyle(view as TextView, check)
        itemModel.days[0].isSaturday = check
        updateFrequencyFromDays()
    }

    private fun onSundayClick(view: View) {
        if(!customSelected){
            selectFrequency("custom")
        }
        val check = !(view.tag as? Boolean ?: itemModel.days[0].isSunday)
        setDayStyle(view as TextView, check)
        itemModel.days[0].isSunday = check
        updateFrequencyFromDays()
    }

    /**
     * The four frequency handlers delegate fully to selectFrequency.
     */
    private fun onDailyClick() {
        selectFrequency("daily")
    }

    private fun onMonFriClick() {
        selectFrequency("monfri")
    }

    private fun onSatSunClick() {
        selectFrequency("satsun")
    }

    private fun onCustomClick() {
        selectFrequency("custom")
    }

    private fun onSetReminderClick() {
        // true edits the reminder time, false the interval; showTimePicker branches on this flag
        // for the heading, the initial selection and the fields written.
        showTimePicker(true)
    }

    private fun onSetIntervalClick() {
        showTimePicker(false)
    }

    private fun onRepeatDropdownClick() {
        // The title doubles as a key: showSelector lowercases it to decide which model field to
        // update, so it must stay "Repeat", "Select Preference" or "Select Weekday".
        showSelector("Repeat", repeatValue, resources.getStringArray(R.array.repeat_values))
    }

    private fun onPreferenceDropdownClick() {
        showSelector("Select Preference", preferenceValue, resources.getStringArray(R.array.preference_values))
    }

    private fun onWeekdayDropdownClick() {
        showSelector("Select Weekday", weekDayValue, resources.getStringArray(R.array.day_values))
    }

    private fun onDayButtonClick() {
        // Switching tabs only changes the model's repeatType and, for monthly, times; the day
        // flags and monthly settings are kept.
        setDaysMode(false)
    }

    private fun onMonthButtonClick() {
        setDaysMode(true)
    }

    /**
     * Checks the first days entry against the three presets in order; any other combination,
     * including no days at all, leaves custom selected. A matching preset is applied through
     * selectFrequency, which rewrites all seven flags to the same values.
     */
    private fun updateFrequencyFromDays() {
        val days = itemModel.days
        when {
            days[0].isMonday && days[0].isTuesday && days[0].isWednesday && days[0].isThursday &&
                days[0].isFriday && days[0].isSaturday && days[0].isSunday -> selectFrequency("daily")
            days[0].isMonday && days[0].isTuesday && days[0].isWednesday && days[0].isThursday &&
                days[0].isFriday && !days[0].isSaturday && !days[0].isSunday -> selectFrequency("monfri")
            !days[0].isMonday && !days[0].isTuesday && !days[0].isWednesday && !days[0].isThursday &&
                !days[0].isFriday && days[0].isSaturday && days[0].isSunday -> selectFrequency("satsun")
        }
    }

    /**
     * Keeps three things in step for each preset: customFrequency.times (1 daily, 2 mon-fri, 3
     * sat-sun, 4 custom), the highlighted label, and the seven day flags with their chip styles.
     * An unknown string does nothing.
     */
    private fun selectFrequency(frequency: String) {
        val item = itemModel.days[0]
        when (frequency) {
            "daily" -> {
                // If customFrequency is null no code is stored, but the day flags and styles below
                // are still updated.
                itemModel.customFrequency?.times = 1
                customSelected = false
                setTextColorState(dailyText, true)
                setTextColorState(monFriText, false)
                setTextColorState(satSunText, false)
                setTextColorState(customText, false)

                setDayStyle(monday, true)
                item.isMonday = true
                item.isTuesday = true
                item.isWednesday = true
                item.isThursday = true
                item.isFriday = true
                item.isSaturday = true
                item.isSunday = true

                setDayStyle(tuesday, true)
                setDayStyle(wednesday, true)
                setDayStyle(thursday, true)
                setDayStyle(friday, true)
                setDayStyle(saturday, true)
                setDayStyle(sunday, true)
            }
            "monfri" -> {
                itemModel.customFrequency?.times = 2
                customSelected = false
                setTextColorState(dailyText, false)
                setTextColorState(monFriText, true)
                setTextColorState(satSunText, false)
                setTextColorState(customText, false)

                item.isMonday = true
                item.isTuesday = true
                item.isWednesday = true
                item.isThursday = true
                item.isFriday = true
                item.isSaturday = false
                item.isSunday = false


                setDayStyle(monday, true)
                setDayStyle(tuesday, true)
                setDayStyle(wednesday, true)
                setDayStyle(thursday, true)
                setDayStyle(friday, true)
                setDayStyle(saturday, false)
                setDayStyle(sunday, false)
            }
            "satsun" -> {
                itemModel.customFrequency?.times = 3
                customSelected = false
                setTextColorState(dailyText, false)
                setTextColorState(monFriText, false)
                setTextColorState(satSunText, true)
                setTextColorState(customText, false)

                item.isMonday = false
                item.isTuesday = false
                item.isWednesday = false
                item.isThursday = false
                item.isFriday = false
                item.isSaturday = true
                item.isSunday = true

                setDayStyle(monday, false)
                setDayStyle(tuesday, false)
                setDayStyle(wednesday, false)
                setDayStyle(thursday, false)
                setDayStyle(friday, false)
                setDayStyle(saturday, true)
                setDayStyle(sunday, true)
            }
            "custom" -> {
                // Custom only highlights the label and stores 4; it leaves the day flags and chips
                // to the day-chip handlers.
                itemModel.customFrequency?.times = 4
                customSelected = true
                setTextColorState(dailyText, false)
                setTextColorState(monFriText, false)
                setTextColorState(satSunText, false)
                setTextColorState(customText, true)
            }
        }
    }

    private fun saveReminder(model: ReminderResponseItemModel) {
        // Marks the reminder done on the same object that is sent, since onSaveClick passes
        // itemModel.
        model.isIsDone = true
        showLoading("Saving...")
        // Taken before the async call so the callback can build SyncManager without reaching back
        // into the fragment's context.
        val appContext = requireContext().applicationContext
        CheckReminderRepository.saveReminder(
            navigationHelper?.locationId ?: "",
            itemModel,
            object : ApiCallback<ResponseModel<CheckReminderSaveResponseModel>> {
                override fun onSuccess(response: ResponseModel<CheckReminderSaveResponseModel>) {
                    // The server message is shown for every response, successful or not.
                    showError(response.message)
                    dismissLoading()
                    if (response.isSuccess) {
                        // Notifications are scheduled only when the list fragment instance exists;
                        // otherwise the save still succeeds and the back stack is cleared without
                        // rescheduling.
                        if (KLCheckReminderListFragment.getInstance() != null) {
                            val fragment = KLCheckReminderListFragment.getInstance()
                            fragment?.fetchReminders()
                            val syncManager = SyncManager(appContext)
                            syncManager.scheduleNotifications(response.data.notificationResponseModels,response.data.dateNotificationResponseModels,appContext)
                        }
                        // Runs for every successful response, leaving this form; a failed response
                        // keeps the form open for another try.
                        clearBackStack()
                    }
                }

                override fun onError(error: ApiError?, message: String) {
                    // Network or server errors only show the message and stop the loading state;
                    // the model keeps the user's edits.
                    showError(message)
                    dismissLoading()
                }
            })
    }

    /**
     * Swaps the pill styles so the active tab is white on the filled shape, and shows only the
     * matching section.
     */
    private fun setDaysMode(isMonthly: Boolean) {
        if (!isMonthly) {
            monthButton.background = resources.getDrawable(R.drawable.shape_pill_grey_tab)
            monthButton.setTextColor(resources.getColor(R.color.grey_text_colour))
            dayButton.background = resources.getDrawable(R.drawable.shape_pill_tab)
            dayButton.setTextColor(resources.getColor(R.color.white))

            daySelectionLayout.visibility = View.VISIBLE
            monthSelectionLayout.visibility = View.GONE
            // Days mode stores an empty repeatType; times is not reset, so after leaving monthly
            // it stays 5 until a frequency is picked.
            itemModel.repeatType = ""
        } else {
            dayButton.background = resources.getDrawable(R.drawable.shape_pill_grey_tab)
            dayButton.setTextColor(resources.getColor(R.color.grey_text_colour))
            monthButton.background = resources.getDrawable(R.drawable.shape_pill_tab)
            monthButton.setTextColor(resources.getColor(R.color.white))

            daySelectionLayout.visibility = View.GONE
            monthSelectionLayout.visibility = View.VISIBLE

            // 5 is the monthly code, next to 1 to 4 used by selectFrequency.
            itemModel.customFrequency?.times = 5
            itemModel.repeatType = "Monthly"
        }
    }

    private fun setupWheelPicker(picker: KLWheelPicker) {
        picker.apply {
            // "00" sizes each wheel for two digits; cyclic lets it wrap, so scrolling past 23
            // returns to 00.
            setMaximumWidthText("00")
            isCyclic = true
            isCurved = true
            setIndicator(true)
        }
    }

    private fun showSelector(title: String, targetText: TextView, list: Array<String>) {
        // Returns quietly when the fragment is detached, since the inflater and dialog need a
        // context.
        if (context == null) return

        val view = layoutInflater.inflate(R.layout.dialog_bottom_list_selector, null)
        val listView = view.findViewById<ListView>(R.id.list_view)
        // The adapter holds the same array passed in, so a clicked position maps straight back to
        // the shown string.
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, list)
        listView.adapter = adapter
        val close = view.findViewById<ImageView>(R.id.close)
        val heading = view.findViewById<TextView>(R.id.dialog_heading)
        heading.text = title

        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(view)
        dialog.show()

        listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view1: View?, position: Int, _time: Long ->
                targetText.text = adapter.getItem(position)
                // Example: choosing the third "Repeat" entry stores repeat 2 and shows the
                // interval row; choosing the first stores 0 and hides it. The other two titles
                // store the chosen string in the monthly settings.
                when (title.lowercase()) {
                    "repeat" -> {
                        intervalSelectionLayout.visibility = if(position == 0) View.GONE else View.VISIBLE
                        itemModel.repeat = position
                    }
                    "select preference" -> {
                        itemModel.monthly?.repeat = adapter.getItem(position)
                    }
                    "select weekday" -> {
                        itemModel.monthly?.day = adapter.getItem(position)
                    }
                }
                dialog.dismiss()
            }

        // Closing without a pick leaves the label and model unchanged.
        close.setOnClickListener { dialog.dismiss() }
    }

    private fun showTimePicker(isReminder: Boolean) {
        val view = layoutInflater.inflate(R.layout.dialog_bottom_time_picker, null)
        val cancel = view.findViewById<TextView>(R.id.dialog_skip)
        val save = view.findViewById<Button>(R.id.dialog_save_button)
        val close = view.findViewById<ImageView>(R.id.close)
        val timePickerHour = view.findViewById<KLWheelPicker>(R.id.wheel_hour_picker)
        val timePickerMinute = view.findViewById<KLWheelPicker>(R.id.wheel_minute_picker)

        // Entry i holds i formatted as two digits, so a wheel's position equals its hour or minute
        // value; save relies on this by reading positions directly.
        val hourList: MutableList<String?> = ArrayList()
        for (i in 0..23) {
            hourList.add(DecimalFormat("00").format(i))
        }
        timePickerHour.setData(hourList)

        val minList: MutableList<String?> = ArrayList()
        for (i in 0..59) {
            minList.add(DecimalFormat("00").format(i))
        }
        timePickerMinute.setData(minList)

        setupWheelPicker(timePickerHour)
        setupWheelPicker(timePickerMinute)

        val dialogHeading = view.findViewById<TextView>(R.id.dialog_heading)
        dialogHeading.text = if (isReminder) "Set Reminder Time" else "Interval"

        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(view)
        // Selection is applied once the dialog is showing; a missing reminder or interval starts
        // both wheels at 00.
        dialog.setOnShowListener { _: DialogInterface? ->
            if (isReminder) {
                timePickerMinute.setSelectedItemPosition(itemModel.reminder?.minute ?: 0)
                timePickerHour.setSelectedItemPosition(itemModel.reminder?.hour ?: 0)
            } else {
                timePickerMinute.setSelectedItemPosition(itemModel.interval?.minute ?: 0)
                timePickerHour.setSelectedItemPosition(itemModel.interval?.hour ?: 0)
            }
        }
        dialog.show()
        // Cancel and close discard the wheels' positions; only save writes to the labels and
        // model.
        cancel.setOnClickListener { dialog.dismiss() }
        close.setOnClickListener { dialog.dismiss() }
        save.setOnClickListener {
            // Hour and minute are taken from the positions, for example position 9 on the hour
            // wheel gives 9 and shows "09".
            val hour = timePickerHour.currentItemPosition
            val min = timePickerMinute.currentItemPosition
            if (isReminder) {
                reminderTimeHour.text = "%02d".format(hour)
                itemModel.reminder?.hour = hour
                reminderTimeMin.text = "%02d".format(min)
                itemModel.reminder?.minute = min
            } else {
                intervalTimeHour.text = "%02d".format(hour)
                itemModel.interval?.hour = hour
                intervalTimeMin.text = "%02d".format(min)
                itemModel.interval?.minute = min
            }
            dialog.dismiss()
        }
    }

    private fun setDayStyle(textView: TextView, isSelected: Boolean) {
        // The tag keeps the chip's on/off state, which the day-click handlers read before
        // toggling.
        textView.tag = isSelected
        if (isSelected) {
            textView.setBackgroundDrawable(ContextCompat.getDrawable(
                requireContext(),
                R.drawable.theme_green_circle
            ))
            textView.setTextColor(
                requireActivity().resources.getColor(R.color.white))
        } else {
            textView.setBackgroundDrawable(ContextCompat.getDrawable(
                requireContext(),
                R.drawable.circle
            ))
            textView.setTextColor(
                requireActivity().resources.getColor(R.color.grey_text_colour))
        }
    }

    /**
     * Highlights the chosen frequency label in the theme green and greys the rest; selectFrequency
     * calls it for all four labels each time.
     */
    private fun setTextColorState(textView: TextView, isSelected: Boolean) {
        if (isSelected) {
            textView.setTextColor(requireActivity().resources.getColor(R.color.theme_green))
        } else {
            textView.setTextColor(requireActivity().resources.getColor(R.color.grey_text_colour))
        }
    }

    override fun setupListeners() {
    }
}

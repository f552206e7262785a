/*
 * A clickable LinearLayout that shows one selected date and time and lets the user change it
 * through a date dialog followed by a time dialog. Inflation sets the starting value from
 * AppCache.cachedDate or from the current moment. A click runs onButtonClick (network check),
 * showDatePicker, onDateSet, showTimePicker and finally onTimeSet, which writes selectedDateObj
 * and the label. When AppCache.backDate is false the date dialog is skipped, so only the time of
 * the current selection changes. A time later than now on today's date is refused with a toast and
 * leaves the selection as it was.
 */
package com.daldadex.component.customview

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import cache.AppCache
import com.daldadex.HomeActivity
import com.daldadex.R
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import app.support.DateFormatter

class DateTimeButton : LinearLayout {
    /**
     * Assigned only in onFinishInflate, and the framework calls that only after XML inflation;
     * onTimeSet writes to this lateinit label, so the view must come from a layout.
     */
    private lateinit var mDateTime: TextView
    private var dateString: String? = null
    private var timeString: String? = null
    /**
     * Public and mutable. showDatePicker and the no-date branch of onTimeSet both read it as the
     * base day, so it must be non-null before the first click.
     */
    var selectedDateObj: Date? = null
    /**
     * Used only for toasts, which appear when this is a HomeActivity; in any other context the
     * messages are dropped.
     */
    private var mContext: Context? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context)
    }

    private fun init(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the inflated children become children of this view, and
        // findViewById in onFinishInflate can reach the label.
        inflater.inflate(R.layout.custom_button_date_time, this, true)
        isClickable = true
        background = ContextCompat.getDrawable(context, R.drawable.shape_button_date_time)
        this.mContext = context
    }

    fun openDateEditor(view: View) {
        showDatePicker(view)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mDateTime = findViewById(R.id.custom_button_date_time_text_view_date_time)
        val dateFormat = SimpleDateFormat("hh:mm a")
        var calendar = Calendar.getInstance(Locale.getDefault())
        val cachedDate = AppCache.cachedDate
        if (cachedDate != null) {
            // Keep the cached day but use the current time of day
            calendar.time = cachedDate
            val currentTime = Calendar.getInstance(Locale.getDefault())
            calendar[Calendar.HOUR_OF_DAY] = currentTime[Calendar.HOUR_OF_DAY]
            calendar[Calendar.MINUTE] = currentTime[Calendar.MINUTE]
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
        }
        selectedDateObj = calendar.time
        mDateTime.text = DateFormatter.formatDateTimeAmPm(selectedDateObj!!)
        setOnClickListener { view -> onButtonClick(view) }
    }

    fun onButtonClick(view: View) {
            // When offline, no dialog opens at all.
            if (HomeActivity.isNetworkConnected) {
                openDateEditor(view)
            } else {
                if (mContext is HomeActivity) (mContext as HomeActivity).showShortToast(
                    getResources().getString(R.string.message_offline_date_edit)
                )
            }
    }

    fun onDateSet(v: View, picker: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // The picker's month is zero-based, so day 5 with month 0 gives "5-1-" followed by the
        // year. onTimeSet reads the DatePicker itself, not this string.
        dateString = "$dayOfMonth-${month + 1}-$year"
        showTimePicker(v, picker)
    }

    private fun showDatePicker(v: View) {
        // Without date editing only the time of the current selection can be changed
        if (AppCache.backDate) {
            val c = Calendar.getInstance(Locale.getDefault())
            // The dialog opens on the day of the current selection, not on today.
            c.time = selectedDateObj
            val year = c[Calendar.YEAR]
            val month = c[Calendar.MONTH]
            val day = c[Calendar.DAY_OF_MONTH]
            val datePickerDialog = DatePickerDialog(
                v.context,
                { view, year, month, dayOfMonth -> onDateSet(v, view, year, month, dayOfMonth) },
                year,
                month,
                day
            )
            datePickerDialog.setTitle("Select Date")
            // Caps the choice at this moment, so days after today can't be picked.
            datePickerDialog.datePicker.maxDate = Date().time
            datePickerDialog.show()
        } else {
            showTimePicker(v, null)
        }
    }

    private fun showTimePicker(v: View, datePicker: DatePicker?) {
        // The time dialog always opens at the current time in 24-hour mode. The hour and minute
        // read here are the "now" that onTimeSet compares against, so they are fixed when the
        // dialog opens, not when the user confirms.
        val c = Calendar.getInstance(Locale.getDefault())
        val currentHour = c[Calendar.HOUR_OF_DAY]
        val currentMinute = c[Calendar.MINUTE]
        val timePickerDialog = TimePickerDialog(
            v.context,
            { view, hour, minute -> onTimeSet(datePicker, currentHour, currentMinute, view, hour, minute) },
            currentHour,
            currentMinute,
            true
        )
        timePickerDialog.setTitle("Select Time")
        timePickerDialog.show()
    }

    fun onTimeSet(
        datePicker: DatePicker?,
        currentHour: Int,
        currentMinute: Int,
        view: TimePicker?,
        hour: Int,
        minute: Int
    ) {
        timeString = "${hour % 12}:$minute"
        var selectedDate = Calendar.getInstance()
        // With a picked date, the calendar starts from now and takes the picker's day, month and
        // year. Without one, it starts from the stored selection and keeps its day.
        if (datePicker != null) {
            selectedDate.set(Calendar.DAY_OF_MONTH, datePicker.dayOfMonth)
            selectedDate.set(Calendar.YEAR, datePicker.year)
            selectedDate.set(Calendar.MONTH, datePicker.month)
        } else {
            selectedDate.time = this@DateTimeButton.selectedDateObj
        }
        // A time later than now is rejected for today's date
        if (DateUtils.isToday(selectedDate.timeInMillis)) {
            // Example: dialog opened at 14:30. Choosing 15:05 fails the hour test, 14:45 fails the
            // minute test, and 14:30 or earlier is accepted. Days before today skip both tests.
            if (currentHour < hour) {
                showFutureTimeMessage()
                // Returning here leaves selectedDateObj and the label unchanged.
                return
            } else if (currentHour == hour && minute > currentMinute) {
                showFutureTimeMessage()
                return
            }
        }
        selectedDate[Calendar.HOUR_OF_DAY] = hour
        selectedDate[Calendar.MINUTE] = minute
        selectedDate[Calendar.SECOND] = 0
        selectedDate[Calendar.MILLISECOND] = 0
        // The label text is derived from this value through DateFormatter.formatDateTimeAmPm, so
        // the two always change together.
        this.selectedDateObj = selectedDate.time
        mDateTime.setText(DateFormatter.formatDateTimeAmPm(this.selectedDateObj!!))
        Log.d("DATEOBJECT", "" + this.selectedDateObj)
    }

    private fun showFutureTimeMessage() {
        if (mContext is HomeActivity) {
            (mContext as HomeActivity).showShortToast(
                getResources().getString(
                    R.string.message_future_time
                )
            )
        }
    }
}

/*
 * A compact clickable LinearLayout that holds one selected day and lets the user pick a new one
 * from a date dialog, with no time step. Inflation starts it at now, or at AppCache.cachedDate's
 * day with the current time of day. A click must pass onButtonClick's network check and
 * onEditClick's AppCache.backDate check before showDatePicker opens. onDateSet stores the picked
 * day at midnight, notifies the OfflineSaveCallback, then updates the label, which shows the value
 * through DateFormatter.formatDayFirst.
 */
package com.daldadex.component.customview

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import cache.AppCache
import listener.OfflineSaveCallback
import com.daldadex.HomeActivity
import com.daldadex.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import app.support.DateFormatter

class DateTimeButtonSmall : LinearLayout {
    private lateinit var mDateTime: TextView
    private var dateString: String? = null
    /**
     * Readable from outside, but written only by onFinishInflate and onDateSet.
     */
    var selectedDateObj: Date? = null
        private set
    private var mContext: Context? = null

    /**
     * Optional; when null, a picked date is still stored and shown, but nothing is notified.
     */
    private var resultListener: OfflineSaveCallback? = null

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
        // Unlike DateTimeButton, no background drawable is set in code here.
        inflater.inflate(R.layout.custom_button_small_date_time, this, true)
        isClickable = true
        this.mContext = context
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
        mDateTime.setText(DateFormatter.formatDayFirst(selectedDateObj!!))
        setOnClickListener { view -> onButtonClick(view) }
    }

    fun onButtonClick(view: View) {
        if (HomeActivity.isNetworkConnected) {
            onEditClick(view)
        } else {
            // When offline the picker never opens, and in a context other than HomeActivity
            // nothing is shown.
            if (mContext is HomeActivity) (mContext as HomeActivity).showShortToast(getResources().getString(R.string.message_offline_date_edit))
        }
    }

    /**
     * Needs both network and AppCache.backDate to open the picker. In the refusal branch the
     * context must be a HomeActivity, or the cast throws.
     */
    fun onEditClick(view: View) {
        if (AppCache.backDate) {
            showDatePicker(view)
        } else {
            (mContext as HomeActivity?)!!.showShortToast(
                getResources().getString(
                    R.string.message_date_change_not_allowed
                )
            )
        }
    }

    private fun showDatePicker(v: View) {
        // The dialog starts on today rather than on the current selection. The same "now" caps
        // maxDate, so later days can't be chosen.
        val c = Calendar.getInstance(Locale.getDefault())
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]
        val datePickerDialog = DatePickerDialog(
            v.context,
            { view, year, month, dayOfMonth -> onDateSet(view, year, month, dayOfMonth) },
            year,
            month,
            day
        )
        datePickerDialog.setTitle("Select Date")
        datePickerDialog.getDatePicker().setMaxDate(c.timeInMillis)
        datePickerDialog.show()
    }

    fun onDateSet(picker: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        dateString = "$dayOfMonth-${month + 1}-$year"
        // The fields come from the picker and match the year, month and dayOfMonth arguments. The
        // time is zeroed, so any pick yields 00:00:00.000 of that day.
        val selectedDate = Calendar.getInstance()
        selectedDate[Calendar.DAY_OF_MONTH] = picker.dayOfMonth
        selectedDate[Calendar.YEAR] = picker.year
        selectedDate[Calendar.MONTH] = picker.month
        selectedDate[Calendar.HOUR_OF_DAY] = 0
        selectedDate[Calendar.MINUTE] = 0
        selectedDate[Calendar.SECOND] = 0
        selectedDate[Calendar.MILLISECOND] = 0
        this.selectedDateObj = selectedDate.time
        // Runs after selectedDateObj changes but before the label does, so the callback can
        // already read the new value through the getter.
        resultListener?.onSaved()
        mDateTime.setText(DateFormatter.formatDayFirst(this.selectedDateObj!!))
    }

    /**
     * Passing null removes the listener.
     */
    fun setFunctionResultListener(listener: OfflineSaveCallback?) {
        this.resultListener = listener
    }
}

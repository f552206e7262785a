/*
 * Compound button that inflates custom_button_small_date_time into itself and, when tapped, opens
 * a date picker preset to today. A picked date is stored as a Date at local midnight, reported to
 * the OfflineSaveCallback if one is set, and shown in dateTextView. getSelectedDateString turns
 * that Date into an ISO 8601 GMT string, and setSelectedDateObj parses such a string back.
 * dateTextView and the click listener are set only in onFinishInflate, so the view must be
 * inflated from XML before a date is picked or set.
 */
package com.daldadex.component.customview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldadex.R;

import listener.OfflineSaveCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.support.DateFormatter;

public class DateTimeButtonSelector extends LinearLayout {

    public TextView dateTextView;

    /**
     * Day-month-year text with unpadded numbers, set only by the picker; getSelectedDateString
     * does not read it.
     */
    public String selectedDateString;
    public Date selectedDateObj;
    public OfflineSaveCallback functionResultListener;


    /**
     * Passing this as the root with attachToRoot true makes this view the parent of the inflated
     * layout. Each constructor calls this method.
     */
    public final void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_button_small_date_time, this, true);
        setClickable(true);

    }

    public DateTimeButtonSelector(Context context) {
        super(context);
        initView(context);
    }

    public DateTimeButtonSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DateTimeButtonSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void showDatePicker(View v) {
        showDatePickerDialog(v);
    }

    public OfflineSaveCallback getFunctionResultListener() {
        return functionResultListener;
    }

    public Date getSelectedDateObj() {
        return selectedDateObj;
    }



    /**
     * Returns null until a date is picked or set; otherwise returns the stored Date formatted as
     * ISO 8601 in GMT. Local midnight east of GMT therefore shows the previous calendar day.
     */
    public String getSelectedDateString(){
        if (selectedDateObj == null) {
            return null;
        } else {
            return DateFormatter.formatIso8601Gmt(selectedDateObj);
        }
    }

    public final void showDatePickerDialog(View v) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so day 5 with monthOfYear 2 gives "5-3-" followed by
                // the year.
                selectedDateString = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());
                cal.set(Calendar.YEAR, view.getYear());
                cal.set(Calendar.MONTH, view.getMonth());
                // The time fields are zeroed so the Date marks the start of the chosen day in the
                // default time zone.
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                selectedDateObj = cal.getTime();
                // function has been initiated as a result of change selection
                if (functionResultListener != null) {
                    functionResultListener.onSaved();
                }
                // The text is updated after the listener runs, so the callback sees the new Date
                // while the label still shows the old one.
                dateTextView.setText(DateFormatter.formatDayFirst(selectedDateObj));
            }
        }, year, month, day);
        datePickerDialog.setTitle("Select Date");
        datePickerDialog.show();
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        dateTextView = (TextView) findViewById(R.id.custom_button_date_time_text_view_date_time);
        dateTextView.setText("Click to select..");
        // open the date picker when the button is clicked
        setOnClickListener(view -> showDatePicker(view));
    }

    public void setFunctionResultListener(OfflineSaveCallback functionResultListener) {
        this.functionResultListener = functionResultListener;
    }

    // Parses the date and shows it in the TextView
    public void setSelectedDateObj(String dateObj) {
        this.selectedDateObj = DateFormatter.parseIso8601(dateObj);
        this.dateTextView.setText(DateFormatter.formatDayFirst(this.selectedDateObj));
    }

}

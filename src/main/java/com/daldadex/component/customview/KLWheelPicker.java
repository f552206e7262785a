package com.daldadex.component.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A wheel that shows a list of texts and keeps the position of the chosen one, built on the
 * platform's NumberPicker wheel. Cyclic lets the wheel wrap from the last item to the first.
 */
public class KLWheelPicker extends NumberPicker {
    private boolean curved;
    private boolean indicator;
    private String maximumWidthText;

    public KLWheelPicker(Context context) {
        super(context);
    }

    public KLWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> data) {
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, data.size() - 1));
        setDisplayedValues(data.isEmpty() ? null : data.toArray(new String[0]));
    }

    public boolean isCyclic() {
        return getWrapSelectorWheel();
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public boolean isCurved() {
        return curved;
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    /** The widest text the wheel must fit, e.g. "00" for hours and minutes. */
    public void setMaximumWidthText(String text) {
        this.maximumWidthText = text;
        setMinimumWidth((int) (getResources().getDisplayMetrics().scaledDensity * 24 * Math.max(1, text.length())));
    }

    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }
}

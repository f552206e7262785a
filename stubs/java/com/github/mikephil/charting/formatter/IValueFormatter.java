// Stand-in for MPAndroidChart v3.0.3 com.github.mikephil.charting.formatter.IValueFormatter
// (written from the app's calls; not the library's code).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {

    /** The text drawn for one value (one stack segment of a stacked bar). */
    String getFormattedValue(float value, Entry entry, int dataSetIndex,
            ViewPortHandler viewPortHandler);
}

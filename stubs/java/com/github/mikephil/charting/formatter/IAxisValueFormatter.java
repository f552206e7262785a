// Stand-in for MPAndroidChart v3.0.3 com.github.mikephil.charting.formatter.IAxisValueFormatter
// (written from the app's calls; not the library's code). One method, so Kotlin lambdas fit it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    /** The label text for an axis position. */
    String getFormattedValue(float value, AxisBase axis);
}

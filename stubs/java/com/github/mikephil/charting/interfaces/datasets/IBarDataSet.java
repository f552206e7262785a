// Stand-in for MPAndroidChart v3.0.3 com.github.mikephil.charting.interfaces.datasets.IBarDataSet
// (written from the app's calls; not the library's code). What BarData and BarChart read from
// a bar data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public interface IBarDataSet {

    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** The colour for a stack segment (or entry) index, cycling through the colours. */
    int getColor(int index);

    List<Integer> getColors();

    String[] getStackLabels();

    boolean isDrawIconsEnabled();

    void setValueFormatter(IValueFormatter formatter);

    IValueFormatter getValueFormatter();

    void setValueTextColor(int color);

    int getValueTextColor();

    void calcMinMax();

    float getYMin();

    float getYMax();

    float getXMin();

    float getXMax();
}

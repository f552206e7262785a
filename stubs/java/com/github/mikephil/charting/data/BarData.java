// Stand-in for MPAndroidChart v3.0.3 com.github.mikephil.charting.data.BarData
// (written from the app's calls; not the library's code). The data sets of a bar chart and
// their combined range.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarData {

    private final List<IBarDataSet> dataSets;
    private final float barWidth = 0.85f;

    private float yMin;
    private float yMax;
    private float xMin;
    private float xMax;

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<IBarDataSet>() : dataSets;
        calcMinMax();
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public IBarDataSet getDataSetByIndex(int index) {
        if (index < 0 || index >= dataSets.size()) {
            return null;
        }
        return dataSets.get(index);
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }

    /** Call after changing entries of a set: recomputes each set's and the combined range. */
    public void notifyDataChanged() {
        for (IBarDataSet set : dataSets) {
            set.calcMinMax();
        }
        calcMinMax();
    }

    /** Sets the formatter of every data set. */
    public void setValueFormatter(IValueFormatter formatter) {
        for (IBarDataSet set : dataSets) {
            set.setValueFormatter(formatter);
        }
    }

    /** Sets the value text colour of every data set. */
    public void setValueTextColor(int color) {
        for (IBarDataSet set : dataSets) {
            set.setValueTextColor(color);
        }
    }

    /** Width of each bar in x units (x values of neighbouring bars are 1 apart). */
    public float getBarWidth() {
        return barWidth;
    }

    public int getEntryCount() {
        int n = 0;
        for (IBarDataSet set : dataSets) {
            n += set.getEntryCount();
        }
        return n;
    }

    private void calcMinMax() {
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        for (IBarDataSet set : dataSets) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            yMin = Math.min(yMin, set.getYMin());
            yMax = Math.max(yMax, set.getYMax());
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
        }
        if (yMin > yMax) {
            yMin = yMax = xMin = xMax = 0f;
        }
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }
}

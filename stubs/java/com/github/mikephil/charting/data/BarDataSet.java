// Stand-in for MPAndroidChart v3.0.3 com.github.mikephil.charting.data.BarDataSet
// (written from the app's calls; not the library's code). The library's DataSet/BaseDataSet
// hierarchy is folded into this one class.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {

    private List<BarEntry> values;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    /**
     * The library's BarDataSet starts with the single label "Stack", unlike this stub's empty
     * array.
     */
    private String[] stackLabels = new String[0];
    private boolean drawIcons = true;
    private IValueFormatter valueFormatter;
    private int valueTextColor = Color.BLACK;

    private float yMin;
    private float yMax;
    private float xMin;
    private float xMax;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.values = yVals == null ? new ArrayList<BarEntry>() : yVals;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
        calcMinMax();
    }

    /** Replaces the entries and recomputes the set's range. */
    public void setValues(List<BarEntry> values) {
        this.values = values == null ? new ArrayList<BarEntry>() : values;
        calcMinMax();
    }

    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }

    @Override
    public boolean isDrawIconsEnabled() {
        return drawIcons;
    }

    /** Replaces the colours; stack segment i of every bar gets colours[i % colours.length]. */
    public void setColors(int... colors) {
        this.colors.clear();
        for (int c : colors) {
            this.colors.add(c);
        }
    }

    /** Legend labels for the stack segments, in stack order. */
    public void setStackLabels(String[] labels) {
        stackLabels = labels == null ? new String[0] : labels;
    }

    @Override
    public String[] getStackLabels() {
        return stackLabels;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public int getColor(int index) {
        if (colors.isEmpty()) {
            return Color.BLACK;
        }
        // An empty colour list gives black and a negative index is folded positive in this stub;
        // the library's BaseDataSet takes index % colours.size() directly, so there an empty list
        // throws.
        return colors.get(Math.abs(index) % colors.size());
    }

    @Override
    public List<Integer> getColors() {
        return colors;
    }

    @Override
    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    @Override
    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    @Override
    public int getValueTextColor() {
        return valueTextColor;
    }

    /** y range covers the stacked extent of every bar: down to -negativeSum, up to positiveSum. */
    @Override
    public void calcMinMax() {
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        for (BarEntry e : values) {
            if (e == null) {
                continue;
            }
            // An unstacked bar's range is widened to take in zero in this stub, so all-positive
            // bars still give a minimum of 0; the library's BarDataSet uses the bar's y as it is.
            float low = e.isStacked() ? -e.getNegativeSum() : Math.min(0f, e.getY());
            float high = e.isStacked() ? e.getPositiveSum() : Math.max(0f, e.getY());
            yMin = Math.min(yMin, low);
            yMax = Math.max(yMax, high);
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
        }
    }

    @Override
    public float getYMin() {
        return yMin;
    }

    @Override
    public float getYMax() {
        return yMax;
    }

    @Override
    public float getXMin() {
        return xMin;
    }

    @Override
    public float getXMax() {
        return xMax;
    }
}

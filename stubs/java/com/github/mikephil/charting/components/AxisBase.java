// Stand-in for MPAndroidChart v3.0.3 com.github.mikephil.charting.components.AxisBase
// (written from the app's calls; not the library's code). Holds the axis settings the app sets
// and works out the axis range and the label positions the chart draws.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {

    private static final int LABEL_COUNT = 6;

    private IAxisValueFormatter valueFormatter;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private boolean granularityEnabled = false;
    private final float granularity = 1f;
    private DashPathEffect gridDashPathEffect;
    private boolean customAxisMin = false;

    protected float axisMinimum = 0f;
    protected float axisMaximum = 0f;

    /** Label positions, in axis units, worked out by {@link #computeAxisValues()}. */
    private float[] entries = new float[0];

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** Fixes the lower end of the axis instead of taking it from the data. */
    public void setAxisMinimum(float min) {
        customAxisMin = true;
        axisMinimum = min;
    }

    public boolean isAxisMinCustom() {
        return customAxisMin;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** When enabled, labels are never closer together than the granularity (1 axis unit). */
    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    /** Grid lines are drawn dashed: lineLength px on, spaceLength px off, starting at phase. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[] {lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** Sets the axis range from the data range; a custom minimum is kept. */
    public void calculate(float dataMin, float dataMax) {
        float min = customAxisMin ? axisMinimum : dataMin;
        float max = dataMax;
        if (max < min) {
            max = min;
        }
        if (max == min) {
            max = min + 1f;
        }
        axisMinimum = min;
        axisMaximum = max;
    }

    /** Picks "nice" label positions (1, 2 or 5 times a power of ten apart) inside the range. */
    public void computeAxisValues() {
        double range = axisMaximum - axisMinimum;
        if (range <= 0 || Double.isInfinite(range) || Double.isNaN(range)) {
            entries = new float[0];
            return;
        }
        double raw = range / LABEL_COUNT;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double residual = raw / magnitude;
        double nice = residual > 5 ? 10 : residual > 2 ? 5 : residual > 1 ? 2 : 1;
        double interval = nice * magnitude;
        if (granularityEnabled && interval < granularity) {
            interval = granularity;
        }
        double first = Math.ceil(axisMinimum / interval) * interval;
        double last = Math.floor(axisMaximum / interval) * interval;
        int count = (int) Math.round((last - first) / interval) + 1;
        if (count < 0) {
            count = 0;
        }
        entries = new float[count];
        for (int i = 0; i < count; i++) {
            double v = first + i * interval;
            entries[i] = Math.abs(v) < interval / 1e6 ? 0f : (float) v;
        }
    }

    public float[] getEntries() {
        return entries;
    }

    /** The label text for a value, from the formatter (or one decimal place without one). */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            String s = valueFormatter.getFormattedValue(value, this);
            return s == null ? "" : s;
        }
        return new DecimalFormat("0.#").format(value);
    }
}

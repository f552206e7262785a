// Stand-in for MPAndroidChart v3.0.3 com.github.mikephil.charting.components.YAxis
// (written from the app's calls; not the library's code).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /** Extra room above and below the data, as a fraction of the data range. */
    private static final float SPACE = 0.1f;

    private boolean drawZeroLine = false;

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    /** Adds 10% of the range above the data, and below it unless the minimum is fixed. */
    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = isAxisMinCustom() ? getAxisMinimum() : dataMin;
        float range = Math.abs(dataMax - min);
        if (range == 0f) {
            range = 1f;
        }
        float bottom = isAxisMinCustom() ? min : min - range * SPACE;
        super.calculate(bottom, dataMax + range * SPACE);
    }
}

// Stand-in for MPAndroidChart v3.0.3 com.github.mikephil.charting.data.BarEntry
// (written from the app's calls; not the library's code). A stacked bar: its y is the sum of
// the stack values; positive values stack up from zero and negative ones down from zero.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class BarEntry extends Entry {

    private final float[] yVals;
    private float positiveSum;
    private float negativeSum;

    public BarEntry(float x, float[] vals, Drawable icon) {
        super(x, 0f, icon);
        this.yVals = vals;
        float pos = 0f;
        float neg = 0f;
        if (vals != null) {
            for (float v : vals) {
                if (v >= 0f) {
                    pos += v;
                } else {
                    neg += -v;
                }
            }
        }
        positiveSum = pos;
        negativeSum = neg;
        setY(pos - neg);
    }

    public float[] getYVals() {
        return yVals;
    }

    public boolean isStacked() {
        return yVals != null;
    }

    /** Sum of the positive stack values. */
    public float getPositiveSum() {
        return positiveSum;
    }

    /** Sum of the negative stack values, as a positive number. */
    public float getNegativeSum() {
        return negativeSum;
    }
}

/*
 * Formats chart axis labels with digit grouping and one decimal place; the "##0.0" tail keeps a
 * leading zero, so 0.04f prints "0.0".
 */
package app.support;

import com.github.mikephil.charting.components.AxisBase;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class DecimalValueFormatter implements IAxisValueFormatter {
    public DecimalFormat format;

    public DecimalValueFormatter() {
        format = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return format.format(value);
    }
}

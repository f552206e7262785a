/*
 * Formats chart entry values with digit grouping and exactly one decimal place, so 1234.56f prints
 * as "1,234.6" and 0f as "0.0" under the default locale.
 */
package app.support;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.text.DecimalFormat;

public class DecimalEntryFormatter implements IValueFormatter {
    public DecimalFormat format;

    public DecimalEntryFormatter() {
        format = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value, com.github.mikephil.charting.data.Entry entry, int dataSetIndex, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
        return format.format(value);
    }


}

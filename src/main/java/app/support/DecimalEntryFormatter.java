package app.support;

import c3.e_2;

import java.text.DecimalFormat;

public class DecimalEntryFormatter implements e_2 {
    public DecimalFormat format;

    public DecimalEntryFormatter() {
        format = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String a(float value, b3.o_2 entry, int dataSetIndex, j3.j_2 viewPortHandler) {
        // Entry, data set index and viewport are ignored; only the value is formatted, so 0 shows
        // as 0.0.
        return format.format(value);
    }


}

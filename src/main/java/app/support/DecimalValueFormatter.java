package app.support;

import a3.a_2;

import c3.c_2;

import java.text.DecimalFormat;

public class DecimalValueFormatter implements c_2 {
    public DecimalFormat format;

    public DecimalValueFormatter() {
        // Always one decimal with thousands grouping; in a US locale 1234.56 formats as 1,234.6.
        format = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String a(float value, a_2 axis) {
        return format.format(value);
    }
}

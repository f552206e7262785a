// Stand-in for com.rilixtech.widget.countrycodepicker.CountryCodePicker (CountryCodePicker
// 2.4.x by joielechong), written from the app's calls; not the library's code. A RelativeLayout
// showing the selected country's flag and calling code; a tap opens a list of countries. It
// checks a registered phone-number field against the selected country's number lengths and can
// show an example number as that field's hint.
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class CountryCodePicker extends RelativeLayout {

    /** One country: ISO code, name, calling code, national number lengths, trunk prefix 0. */
    private static final class Country {
        final String iso;
        final String name;
        final String code;
        final int minLength;
        final int maxLength;
        final boolean trunkZero;
        final String example;

        Country(String iso, String name, String code, int minLength, int maxLength,
                boolean trunkZero, String example) {
            this.iso = iso;
            this.name = name;
            this.code = code;
            this.minLength = minLength;
            this.maxLength = maxLength;
            this.trunkZero = trunkZero;
            this.example = example;
        }
    }

    // Lengths are of the national significant number (without the trunk 0 or country code).
    private static final Country[] COUNTRIES = {
        new Country("AU", "Australia", "61", 9, 9, true, "0412 345 678"),
        new Country("BD", "Bangladesh", "880", 10, 10, true, "01812 345678"),
        new Country("CA", "Canada", "1", 10, 10, false, "506 234 5678"),
        new Country("FR", "France", "33", 9, 9, true, "06 12 34 56 78"),
        new Country("DE", "Germany", "49", 6, 13, true, "01512 3456789"),
        new Country("IN", "India", "91", 10, 10, true, "081234 56789"),
        new Country("IE", "Ireland", "353", 7, 9, true, "085 012 3456"),
        new Country("IT", "Italy", "39", 6, 11, false, "312 345 6789"),
        new Country("NL", "Netherlands", "31", 9, 9, true, "06 12345678"),
        new Country("NZ", "New Zealand", "64", 8, 10, true, "021 123 4567"),
        new Country("NG", "Nigeria", "234", 8, 10, true, "0802 123 4567"),
        new Country("PK", "Pakistan", "92", 9, 10, true, "0301 2345678"),
        new Country("PL", "Poland", "48", 9, 9, false, "512 345 678"),
        new Country("SA", "Saudi Arabia", "966", 8, 9, true, "051 234 5678"),
        new Country("ZA", "South Africa", "27", 9, 9, true, "071 123 4567"),
        new Country("ES", "Spain", "34", 9, 9, false, "612 34 56 78"),
        new Country("AE", "United Arab Emirates", "971", 8, 9, true, "050 123 4567"),
        new Country("GB", "United Kingdom", "44", 9, 10, true, "07700 900123"),
        new Country("US", "United States", "1", 10, 10, false, "201 555 0123"),
    };

    private final TextView selectedView;
    private Country selected;
    private TextView phoneView;
    private boolean hintEnabled = true;
    private CharSequence hintSetByPicker;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedView = new TextView(context);
        selectedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        selectedView.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        selectedView.setPadding(pad, pad, pad, pad);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_VERTICAL);
        addView(selectedView, lp);
        setOnClickListener(v -> showCountryList());
        selectedView.setOnClickListener(v -> showCountryList());
        selectCountry(defaultCountry());
    }

    private static Country defaultCountry() {
        String iso = Locale.getDefault().getCountry();
        Country gb = null;
        for (Country c : COUNTRIES) {
            if (c.iso.equalsIgnoreCase(iso)) {
                return c;
            }
            if (c.iso.equals("GB")) {
                gb = c;
            }
        }
        return gb;
    }

    private static String flag(String iso) {
        StringBuilder sb = new StringBuilder();
        for (char ch : iso.toCharArray()) {
            sb.appendCodePoint(0x1F1E6 + (ch - 'A'));
        }
        return sb.toString();
    }

    private void selectCountry(Country country) {
        selected = country;
        selectedView.setText(flag(country.iso) + " +" + country.code);
        applyHint();
    }

    private void showCountryList() {
        String[] names = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            names[i] = flag(COUNTRIES[i].iso) + "  " + COUNTRIES[i].name + " (+"
                    + COUNTRIES[i].code + ")";
        }
        new AlertDialog.Builder(getContext())
                .setTitle("Select country")
                .setItems(names, (dialog, which) -> selectCountry(COUNTRIES[which]))
                .show();
    }

    /** The field whose text {@link #isValid()} checks and which gets the example-number hint. */
    public void registerPhoneNumberTextView(TextView textView) {
        phoneView = textView;
        hintSetByPicker = null;
        applyHint();
    }

    /** Shows (true) or removes (false) the selected country's example number as the hint. */
    public void enableHint(boolean enabled) {
        hintEnabled = enabled;
        applyHint();
    }

    private void applyHint() {
        if (phoneView == null) {
            return;
        }
        if (hintEnabled) {
            hintSetByPicker = selected.example;
            phoneView.setHint(hintSetByPicker);
        } else if (hintSetByPicker != null
                && hintSetByPicker.toString().equals(String.valueOf(phoneView.getHint()))) {
            phoneView.setHint(null);
            hintSetByPicker = null;
        }
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + selected.code;
    }

    /**
     * Whether the registered field holds a plausible number for the selected country. Spaces,
     * dashes, dots and brackets are ignored. A leading + or 00 must be followed by the selected
     * calling code; otherwise a trunk 0 is dropped where the country uses one. What remains must
     * have the country's length and may not start with 0 (for North America, neither the area
     * code nor the exchange may start with 0 or 1).
     */
    public boolean isValid() {
        if (phoneView == null || phoneView.getText() == null) {
            return false;
        }
        String text = phoneView.getText().toString().trim();
        boolean international = false;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch >= '0' && ch <= '9') {
                digits.append(ch);
            } else if (ch == '+' && i == 0) {
                international = true;
            } else if (ch != ' ' && ch != '-' && ch != '.' && ch != '(' && ch != ')') {
                return false;
            }
        }
        String number = digits.toString();
        if (!international && number.startsWith("00")) {
            international = true;
            number = number.substring(2);
        }
        if (international) {
            if (!number.startsWith(selected.code)) {
                return false;
            }
            number = number.substring(selected.code.length());
        } else if (selected.trunkZero && number.startsWith("0")) {
            number = number.substring(1);
        }
        if (number.length() < selected.minLength || number.length() > selected.maxLength) {
            return false;
        }
        if (selected.code.equals("1")) {
            return number.charAt(0) >= '2' && number.charAt(3) >= '2';
        }
        return selected.iso.equals("IT") || number.charAt(0) != '0';
    }
}

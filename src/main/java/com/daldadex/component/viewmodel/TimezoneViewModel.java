/*
 * Pairs a timezone's display text with its value; both start null because the no-argument
 * constructor sets nothing.
 */
package com.daldadex.component.viewmodel;

public class TimezoneViewModel {

    private String displayText;

    private String value ;

    public TimezoneViewModel() {}

    public String getDisplayText() {
        return displayText;
    }

    public String getValue() {
        return value;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

// Stand-in for MPAndroidChart v3.0.3 com.github.mikephil.charting.components.Description
// (written from the app's calls; not the library's code).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private final String text = "Description Label";

    /** Drawn in the chart's bottom-right corner while the description is enabled. */
    public String getText() {
        return text;
    }
}

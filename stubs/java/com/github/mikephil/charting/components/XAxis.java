// Stand-in for MPAndroidChart v3.0.3 com.github.mikephil.charting.components.XAxis
// (written from the app's calls; not the library's code).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Where the x labels go: under the bars (BOTTOM) or over them (TOP). */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}

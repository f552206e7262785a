// Stand-in for MPAndroidChart v3.0.3 com.github.mikephil.charting.components.ComponentBase
// (written from the app's calls; not the library's code). Only the enabled flag is used.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    /** A disabled component is not drawn by the chart. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

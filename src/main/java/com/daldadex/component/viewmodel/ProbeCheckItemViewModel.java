package com.daldadex.component.viewmodel;

/**
 * One calibration test of the probe check: its name, how to do it, and whether it passed.
 */
public class ProbeCheckItemViewModel {
    private String label;
    private String procedure;
    private boolean checked;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getProcedure() {
        return procedure;
    }

    public void setProcedure(String procedure) {
        this.procedure = procedure;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

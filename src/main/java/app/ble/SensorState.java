/*
 * Mutable snapshot of one sensor's status: flags, label, level, peak, offset, timing, input type
 * and the latest Measurement. The copy constructor gives an independent copy of the mutable parts,
 * while the default constructor starts from zeroed values.
 */
package app.ble;

import java.util.Date;

public class SensorState {

    public boolean                     enabled;
    public boolean                     valid;
    public boolean                     ready;
    public String                      label;
    public long                        timestamp;
    public float                       offset;
    public float                       level;
    public float                       peak;
    public Date                        updatedAt;
    public Probe.InputType            inputType;
    public AbstractReading.Measurement reading;

    /**
     * Makes new label, Date and Measurement objects, so later changes to the copy's date or
     * reading leave the source alone. other.label, other.updatedAt and other.reading must be
     * non-null, or this throws NullPointerException. The copied Measurement keeps value and
     * timestamp, with its flags at 0.
     */
    public SensorState(SensorState other) {
        this.enabled = other.enabled;
        this.valid = other.valid;
        this.ready = other.ready;
        this.label =  new String(other.label);
        this.timestamp = other.timestamp;
        this.offset = other.offset;
        this.level = other.level;
        this.peak = other.peak;
        this.updatedAt = (Date) other.updatedAt.clone();
        this.inputType = other.inputType;
        this.reading = new AbstractReading.Measurement(other.reading);
    }

    public SensorState() {
        enabled = false;
        valid = false;
        ready = false;
        label = "";
        timestamp = 0;
        offset = 0.0f;
        level = 0.0f;
        peak = 0.0f;
        updatedAt = new Date( 0 );
        inputType = Probe.InputType.INPUT_TYPE_UNKNOWN;
        // reading refers to the shared Measurement.EMPTY, not a copy. Writing its fields through
        // one default state therefore changes it for every other state still holding it.
        reading = AbstractReading.Measurement.EMPTY;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * setUpdatedAt and setReading keep the passed object itself, so the caller and this state
     * share it afterwards.
     */
    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setInputType(Probe.InputType inputType) {
        this.inputType = inputType;
    }

    public void setReading(AbstractReading.Measurement reading) {
        this.reading = reading;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPeak(float peak) {
        this.peak = peak;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    public float getLevel() {
        return level;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public float getPeak() {
        return peak;
    }

    public String getLabel() {
        return label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isReady() {
        return ready;
    }

    public Probe.InputType getInputType() {
        return inputType;
    }

    public AbstractReading.Measurement getReading() { return reading; }


}

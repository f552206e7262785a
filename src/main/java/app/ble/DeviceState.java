/*
 * Holds a mutable snapshot of one device: label, product name, units, alarm and range levels,
 * three timestamps, a time offset and an array of per-sensor SensorState entries. Sensor setters
 * and getters take an index, pass it through checkIndex, then forward to the SensorState in that
 * slot. The array starts with two slots, and trimSensors later shrinks it to the count stored by
 * setSensorCount, so the count must be set first. Most setters and copy() are synchronized on the
 * instance, so a copy never sees a setter half done.
 */
package app.ble;

import java.util.Date;

/**
 * Cached snapshot of a cloud device's settings and sensor states.
 */
public class DeviceState {

    private String label;
    private SensorState[] sensors;
    private Thermometer.TemperatureUnit units;
    private boolean valid;
    private Date requestTime;
    private Date broadcastTime;
    private Date settingsTime;
    private int timeOffset;
    private String productName;
    private int sensorCount;
    private int alarmLevel;
    private int rangeLevel;


    public DeviceState() {

        sensorCount = 0;
        // Two slots exist before the real sensor count is known, so indexes 0 and 1 work straight
        // after construction.
        sensors = new SensorState[2];
        for (int i = 0; i < 2; i++) {
            sensors[i] = new SensorState();
        }

        valid = false;
        units = Thermometer.TemperatureUnit.CELSIUS;
        alarmLevel = 0;
        rangeLevel = 0;
        pollCounterValue = 0;
        timeOffset = 0;
        // Epoch-zero dates make the time getters return 0 until a real time is stored.
        requestTime = new Date(0);
        broadcastTime = new Date(0);
        settingsTime = new Date(0);
        productName = "";
        label = "";

    }

    public DeviceState(DeviceState other) {

        sensorCount = 0;
        // The copy keeps the source's current array length, whether or not trimSensors has already
        // run.
        sensors = new SensorState[other.sensors.length];
        for (int i = 0; i < other.sensors.length; i++) {
            sensors[i] = new SensorState(other.sensors[i]);
        }

        valid = other.valid;
        units = other.units;

        alarmLevel = other.alarmLevel;
        pollCounterValue = other.pollCounterValue;
        // Each Date is cloned, so changing a Date inside one snapshot leaves the other snapshot
        // unchanged.
        requestTime = (Date) other.requestTime.clone();
        timeOffset = other.timeOffset;
        productName = new String(other.productName);
        label = new String(other.label);
        rangeLevel = other.rangeLevel;
        broadcastTime = (Date) other.broadcastTime.clone();
        settingsTime = (Date) other.settingsTime.clone();


        sensorCount = other.sensorCount;

    }



    public synchronized void setLabel(String value) {
        label = value;
    }

    /**
     * Stores the cached Measurement in the slot; getSensorCache returns the same object.
     */
    public synchronized void setSensorCache(int index, AbstractReading.Measurement r) {

        checkIndex(index);
        sensors[index].setReading(r);
    }

    public synchronized void setProductName(String value) {
        productName = value;
    }

    public void setSensorCount(int value) {
        sensorCount = value;
    }

    public synchronized void setAlarmLevel(int value) {
        alarmLevel = value;
    }

    public synchronized void setRangeLevel(int value) {
        rangeLevel = value;
    }

    public synchronized void setPollCounter(long pollCounter) {
        pollCounterValue = pollCounter;
    }

    public synchronized void setSensorTimestamp(int index, long value) {
        checkIndex(index);
        sensors[index].setTimestamp(value);
    }

    public synchronized void setSensorFlag(int index, boolean value) {
        checkIndex(index);
        sensors[index].setEnabled(value);
    }

    /**
     * Stored as the slot's ready flag, which isSensorAlarmEnabled reads back.
     */
    public synchronized void setSensorAlarmEnabled(int index, boolean value) {
        checkIndex(index);
        sensors[index].setReady(value);
    }

    public synchronized void setSensorValue(int index, float value) {
        checkIndex(index);
        sensors[index].setLevel(value);
    }



    /**
     * Stored as the slot's valid flag, which hasSensorValue reads back.
     */
    public synchronized void setSensorHighAlarm(int index, boolean value) {
        checkIndex(index);
        sensors[index].setValid(value);
    }

    /**
     * Stored as the slot's peak, which getSensorHighLimit reads back.
     */
    public synchronized void setSensorHighLimit(int index, float value) {
        checkIndex(index);
        sensors[index].setPeak(value);
    }

    public synchronized void setSensorName(int index, String value) {

        checkIndex(index);
        // An empty name becomes a default built from the 1-based index, so index 0 gets "Sensor
        // 1".
        if (value.equals("")) {
            value = "Sensor " + (index + 1);
        }
        sensors[index].setLabel(value);
    }

    public synchronized void setSensorDate(int index, Date value) {
        checkIndex(index);
        sensors[index].setUpdatedAt(value);
    }

    /**
     * Stored as the slot's offset, which no getter here reads.
     */
    public synchronized void setSensorReading(int index, float reading) {
        checkIndex(index);
        sensors[index].setOffset(reading);
    }

    public synchronized void setSensorType(int index, Probe.InputType type) {
        checkIndex(index);
        sensors[index].setInputType(type);
    }

    public void touchSensor(int index) {
    }

    public synchronized void setSettingsTime(Date value) {
        settingsTime = value;
    }

    public synchronized void setRequestTime(Date value) {
        requestTime = value;
    }

    public synchronized void setUnits(Thermometer.TemperatureUnit value) {
        units = value;
    }

    public synchronized void setTimeOffset(int value) {
        timeOffset = value;
    }

    public synchronized void setBroadcastTime(Date value) {
        broadcastTime = value;
    }

    /**
     * Keeps the first getSensorCount() entries by reference, not as copies. With a count of 0 the
     * array becomes empty, and any later indexed access throws IllegalStateException from
     * checkIndex. A count larger than the current length throws while copying.
     */
    public void trimSensors() {
        SensorState[] newSensorList = new SensorState[getSensorCount()];
        for (int i = 0; i < getSensorCount(); i++) {
            newSensorList[i] = sensors[i];
        }
        sensors = newSensorList;
    }

    /**
     * Rejects a missing or empty array with IllegalStateException, and an index at or past the end
     * with IndexOutOfBoundsException. For example, with length 2 and index 2 the message reports
     * max index 1.
     */
    private void checkIndex(int index) {

        if (sensors == null || sensors.length == 0) {
            throw new IllegalStateException(
                    "Sensor access requested before sensor info has been initialised");
        }

        if (index >= sensors.length) {
            throw new IndexOutOfBoundsException(
                    String.format("Sensor access requested for index %d. Max index is %d",index, sensors.length-1));
        }
    }

    /**
     * Epoch milliseconds, or 0 when no broadcast Date is stored.
     */
    public long getBroadcastTime() {
        return broadcastTime != null ? broadcastTime.getTime() : 0;
    }

    public String getLabel() {
        return label;
    }

    public AbstractReading.Measurement getSensorCache(int index) {
        checkIndex(index);
        return sensors[index].getReading();
    }

    public String getProductName() {
        return productName;
    }

    public int getSensorCount() {
        return sensorCount;
    }

    public int getAlarmLevel() {
        return alarmLevel;
    }

    /**
     * Broadcast time plus timeOffset seconds, converted to milliseconds. For example, a broadcast
     * at 10,000 ms with offset 30 gives 40,000 ms. A null broadcast Date gives 0.
     */
    public long getExpiryTime() {
        long broadcast = broadcastTime != null ? broadcastTime.getTime() + timeOffset * 1000 : 0;
        return broadcast;
    }

    public int getRangeLevel() {
        return rangeLevel;
    }

    public long getSensorTimestamp(int index) {
        checkIndex(index);
        return sensors[index].getTimestamp();
    }

    public float getSensorValue(int index) {
        checkIndex(index);
        return sensors[index].getLevel();
    }

    public float getSensorHighLimit(int index) {
        checkIndex(index);
        return sensors[index].getPeak();
    }


    public String getSensorName(int index) {
        checkIndex(index);
        return sensors[index].getLabel();
    }

    public Probe.InputType getSensorType(int index) {
        checkIndex(index);
        return sensors[index].getInputType();

    }

    public long getSettingsTime() {
        return settingsTime != null ? settingsTime.getTime() : 0;
    }

    /**
     * Synchronized, so no synchronized setter can change fields while the copy constructor reads
     * them.
     */
    public synchronized DeviceState copy() {
        return new DeviceState(this);
    }

    public Thermometer.TemperatureUnit getUnits() {
        return units;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isSensorEnabled(int index) {
        checkIndex(index);
        return sensors[index].isEnabled();
    }

    public boolean isSensorAlarmEnabled(int index) {
        checkIndex(index);
        return sensors[index].isReady();
    }

    public boolean hasSensorValue(int index) {
        checkIndex(index);
        return sensors[index].isValid();
    }

    public synchronized void setValid(boolean value) {
        valid = value;
    }


    private long pollCounterValue;
}

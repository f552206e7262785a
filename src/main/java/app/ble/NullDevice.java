/*
 * Answers every DeviceInfoService and DeviceController call with a fixed result and keeps no
 * state. Setters and onServicesDiscovered do nothing, while getters return 0, false, empty strings
 * or arrays, CELSIUS or INPUT_TYPE_UNKNOWN. The one exception is getTextAt, which returns null.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

public class NullDevice implements GattDevice.DeviceInfoService, GattDevice.DeviceController {
    @Override
    public Thermometer.TemperatureUnit getLastError() {
        return Thermometer.TemperatureUnit.CELSIUS;
    }

    /**
     * Returns a new empty array on each call, unlike the shared constant that the GATT devices
     * return.
     */
    @Override
    public byte[] getBytes(BluetoothGattCharacteristic c) {
        return new byte[0];
    }

    @Override
    public float getMinAt(int i) {
        return 0;
    }

    @Override
    public void setMinAt(int i, float v) {
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public void setOffset(float i) {
    }

    @Override
    public void setFloatAt(int i, float v) {
    }

    @Override
    public void selectChannel(int i) {
    }

    /**
     * Returns false, as SingleProbeDevice does, while DualProbeDevice returns true.
     */
    @Override
    public boolean setTextAt(int index, String text) {
        return false;
    }

    /**
     * Returns null rather than the empty string the GATT devices give, so callers that trim or
     * compare the label must handle null.
     */
    @Override
    public String getTextAt(int index) {
        return null;
    }

    @Override
    public float getAverage() {
        return 0;
    }

    @Override
    public float getMaxAt(int i) {
        return 0;
    }

    /**
     * Returns an empty array, never null.
     */
    @Override
    public UUID[] getServiceUuids() {
        return new UUID[0];
    }

    /**
     * Returns 0 here, not the -9999 that the GATT devices use for a missing reading; getMinAt and
     * getMaxAt likewise return 0.
     */
    @Override
    public float getFloatAt(int i) {
        return 0;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getBatteryLevel() {
        return 0;
    }

    @Override
    public String getManufacturerName() {
        return "";
    }

    @Override
    public String getModelNumber() {
        return "";
    }

    @Override
    public String getFirmwareRevision() {
        return "";
    }

    @Override
    public boolean isBatteryLevelChar(BluetoothGattCharacteristic c) {
        return false;
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public Probe.InputType getType(int i) {
        return Probe.InputType.INPUT_TYPE_UNKNOWN;
    }

    @Override
    public String getSerialNumber() {
        return "";
    }

    @Override
    public String getHardwareRevision() {
        return "";
    }

    @Override
    public void writeBytes(int tag, byte[] b) {
    }

    @Override
    public String getSoftwareRevision() {
        return "";
    }

    @Override
    public void setChannel(int i) {
    }

    @Override
    public int getVersion(BluetoothGattCharacteristic c) {
        return 0;
    }

    /**
     * No sensor is enabled here, not even sensor 0, which both GATT devices always report as
     * enabled.
     */
    @Override
    public boolean isEnabledAt(int i) {
        return false;
    }

    @Override
    public boolean hasCharacteristic(BluetoothGattCharacteristic c) {
        return false;
    }

    @Override
    public void setUnit(Thermometer.TemperatureUnit unit) {
    }

    @Override
    public boolean checkCharacteristic(BluetoothGattCharacteristic c, int index) {
        return false;
    }

    @Override
    public int getIntFrom(BluetoothGattCharacteristic c) {
        return 0;
    }
}

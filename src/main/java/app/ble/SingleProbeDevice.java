/*
 * Drives a thermometer through the same characteristic UUIDs as DualProbeDevice, minus the trim
 * settings, but supports fewer operations. Label text, setOffset, getAverage and writeBytes are
 * stubs, and getIntFrom passes through only command values 1-3. onServicesDiscovered fills the
 * config and command characteristics and the index-aligned settings and reading lists. Getters
 * then decode fixed byte offsets from the cached values, and setters patch them. A sensor's type
 * comes from byte 15 of its own settings characteristic rather than from the shared config.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SingleProbeDevice extends GattDevice
        implements GattDevice.DeviceController {
    /**
     * Marks an unset alarm slot: it is read back as -9999 and written for -9999.
     */
    public static final byte[] CLEAR_VALUE_BYTES = {-1, -1, -1, -1};
    /**
     * A reading whose first four bytes match this pattern reports -9999.
     */
    public static final byte[] CLEAR_READING_BYTES = {-1, -1, -1, -1};
    public BluetoothGattCharacteristic commandCharacteristic;
    /**
     * Config bytes: 0 is the unit, 1-2 and 3-4 are UINT16 fields, and 5 is the second sensor's
     * enable flag.
     */
    public BluetoothGattCharacteristic configCharacteristic;
    /**
     * Appended in step with settingCharacteristics; getFloatAt indexes it directly by sensor.
     */
    public List<BluetoothGattCharacteristic> readingCharacteristics = new ArrayList<>();
    public List<BluetoothGattCharacteristic> settingCharacteristics = new ArrayList<>();
    public final GattBinding sensor1ReadingSpec = addService("Sensor 1 Reading", serviceUuid,
            "45544942-4c55-4554-4845-524db87ad701",
            GattBinding.PROP_BROADCAST | GattBinding.PROP_WRITE);
    public final GattBinding sensor2ReadingSpec = addService("Sensor 2 Reading", serviceUuid,
            "45544942-4c55-4554-4845-524db87ad703",
            GattBinding.PROP_BROADCAST | GattBinding.PROP_WRITE);
    public final GattBinding commandsSpec = addService("Commands+Notifications", serviceUuid,
            "45544942-4c55-4554-4845-524db87ad705",
            GattBinding.PROP_BROADCAST | GattBinding.PROP_READ | GattBinding.PROP_WRITE);
    public final GattBinding sensor1SettingsSpec = addService("Sensor 1 User RemoteSettings",
            serviceUuid,
            "45544942-4c55-4554-4845-524db87ad707",
            GattBinding.PROP_BROADCAST | GattBinding.PROP_READ);
    public final GattBinding sensor2SettingsSpec = addService("Sensor 2 User RemoteSettings",
            serviceUuid,
            "45544942-4c55-4554-4845-524db87ad708",
            GattBinding.PROP_BROADCAST | GattBinding.PROP_READ);
    public final GattBinding instrumentSettingsSpec = addService("Instrument RemoteSettings",
            serviceUuid,
            "45544942-4c55-4554-4845-524db87ad709",
            GattBinding.PROP_BROADCAST | GattBinding.PROP_READ);
    /**
     * Parallel to sensorReadingSpecs: position k in both arrays is the same sensor when
     * discoverCharacteristics pairs them.
     */
    public final GattBinding[] sensorSettingsSpecs = new GattBinding[]{sensor1SettingsSpec
            , sensor2SettingsSpec};
    public final GattBinding[] sensorReadingSpecs = new GattBinding[]{sensor1ReadingSpec
            , sensor2ReadingSpec};
    public final UUID[] serviceUuids = new UUID[]{serviceUuid};

    /**
     * The addService calls run as field initialisers after super(owner), so persistServices sees
     * all six bindings.
     */
    public SingleProbeDevice(BleDevice owner) {
        super(owner);
        persistServices();
    }

    /**
     * Config byte 0 equal to 1 gives FAHRENHEIT. Anything else, or a config that canRead rejects,
     * gives CELSIUS.
     */
    @Override
    public Thermometer.TemperatureUnit getLastError() {
        if (canRead(configCharacteristic, 1)) {
            byte[] value = configCharacteristic.getValue();
            if (value[0] == 1) {
                return Thermometer.TemperatureUnit.FAHRENHEIT;
            }
        }
        return Thermometer.TemperatureUnit.CELSIUS;
    }

    /**
     * CELSIUS writes 0 and FAHRENHEIT 1 into byte 0 of the current config value, which is then set
     * back and published. Other units write nothing.
     */
    @Override
    public void setUnit(final Thermometer.TemperatureUnit unit) {
        final int unitValue;
        switch (unit) {
            case CELSIUS:
                unitValue = 0;
                break;
            case FAHRENHEIT:
                unitValue = 1;
                break;
            default:
                unitValue = 0xff;
        }
        if (unitValue <= 1) {
            byte[] bytes;
            bytes = configCharacteristic.getValue();
            bytes[0] = (byte) unitValue;
            configCharacteristic.setValue(bytes);
            publishChange(configCharacteristic);
        }
    }

    /**
     * Low alarm from settings bytes 4-7. There is no isValidSensorIndex check, so the index must
     * be non-negative; a cleared or short slot gives -9999.
     */
    @Override
    public float getMinAt(int i) {
        return readAlarmValue(settingCharacteristics, i, 4);
    }

    /**
     * The number of sensors whose settings characteristic was found; 0 before discovery.
     */
    @Override
    public int getSize() {
        return settingCharacteristics.size();
    }

    /**
     * Discards the value, and getAverage correspondingly always returns 0.
     */
    @Override
    public void setOffset(float i) {
    }

    /**
     * Labels are not kept: nothing is stored, false is returned, and getTextAt always gives an
     * empty string.
     */
    @Override
    public boolean setTextAt(int index, String text) {
        return false;
    }

    @Override
    public String getTextAt(int index) {
        return "";
    }

    /**
     * Sends nothing for any tag.
     */
    @Override
    public void writeBytes(int tag, byte[] b) {
    }

    @Override
    public float getAverage() {
        return 0;
    }

    /**
     * High alarm from settings bytes 0-3, the slot setFloatAt writes.
     */
    @Override
    public float getMaxAt(int i) {
        return readAlarmValue(settingCharacteristics, i, 0);
    }

    /**
     * Returns the shared empty array for any characteristic.
     */
    @Override
    public byte[] getBytes(BluetoothGattCharacteristic c) {
        return Constants.EMPTY_BYTES;
    }

    @Override
    public float getFloatAt(int i) {
        // An index outside readingCharacteristics, as before discovery, gives -9999. Readings are
        // neither range-checked nor gated by isEnabledAt.
        BluetoothGattCharacteristic c = i < readingCharacteristics.size() ?
                readingCharacteristics.get(i) : null;
        if (c != null && canRead(c, 4)) {
            byte[] value = c.getValue();
            if (!ThermaUtils.regionMatches(value, 0, CLEAR_READING_BYTES, 0, CLEAR_READING_BYTES.length)) {
                return getFloatValue(c, 0);
            }
        }
        return -9999;
    }

    /**
     * Writes the high-alarm slot at offset 0. A value of -9999 stores the clear pattern.
     */
    @Override
    public void setFloatAt(int i, float v) {
        writeFloatValue(settingCharacteristics, i, 0, v);
    }

    @Override
    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    /**
     * Characteristics are looked up before notifications are enabled; until then the lists are
     * empty.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt) {
        discoverCharacteristics(gatt);
        enableNotifications();
    }

    /**
     * Returns the float at startIndex of entry index, or -9999 when the index is past the list
     * end, the value is too short, or the slot holds the clear pattern. The index must be
     * non-negative.
     */
    public final float readAlarmValue(final List<BluetoothGattCharacteristic> l,
                                      final int index, final int startIndex) {
        if (l != null && index < l.size()) {
            BluetoothGattCharacteristic c = l.get(index);
            if (canRead(c, startIndex + 4) && !ThermaUtils.regionMatches(
                    c.getValue(), startIndex, CLEAR_VALUE_BYTES, 0, 4)) {
                return getFloatValue(c, startIndex);
            }
        }
        return -9999;
    }

    /**
     * UINT16 from config bytes 3-4, the field setChannel writes.
     */
    @Override
    public int getCount() {
        if (canRead(configCharacteristic, 5)) {
            return configCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3);
        }
        return 0;
    }

    /**
     * A sensor enters the lists only when its settings characteristic is found, and its reading
     * lookup result is appended beside it. If the first sensor's settings are missing, index 0
     * holds the second sensor.
     */
    public void discoverCharacteristics(BluetoothGatt gatt) {
        //global settings
        configCharacteristic = getCharacteristic(gatt, instrumentSettingsSpec);
        commandCharacteristic = getCharacteristic(gatt, commandsSpec);
        //sensors
        for (int k = 0; k < sensorSettingsSpecs.length; k++) {
            BluetoothGattCharacteristic c = getCharacteristic(gatt,
                    sensorSettingsSpecs[k]);
            if (c != null) {
                settingCharacteristics.add(c);
                readingCharacteristics.add(getCharacteristic(gatt, sensorReadingSpecs[k]));
            }
        }
    }

    /**
     * Writes four bytes at startIndex only when the value is long enough; an index past the list
     * end is ignored.
     */
    public final void writeFloatValue(final List<BluetoothGattCharacteristic> l,
                                      final int index, final int startIndex, final float value) {
        if (l != null && index < l.size()) {
            BluetoothGattCharacteristic c = l.get(index);
            if (canRead(c, startIndex + 4)) {
                if (value == -9999) {
                    setBytes(c, startIndex, CLEAR_VALUE_BYTES);
                } else {
                    setFloatValue(c, startIndex, value);
                }
            }
        }
    }

    /**
     * UINT16 from config bytes 1-2, read little-endian, the field selectChannel writes.
     */
    @Override
    public int getIndex() {
        if (canRead(configCharacteristic, 3)) {
            return configCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
        }
        return 0;
    }

    /**
     * In this class only getType calls it.
     */
    public final boolean isValidSensorIndex(int sensorIndex) {
        return sensorIndex >= 0 && sensorIndex < 2;
    }

    /**
     * Reads byte 15 of the sensor's settings characteristic, which needs at least 16 bytes. Only a
     * value of 1 is recognised, as K thermocouple; anything else gives INPUT_TYPE_UNKNOWN.
     */
    @Override
    public Probe.InputType getType(int sensorIndex) {
        Probe.InputType result = Probe.InputType.INPUT_TYPE_UNKNOWN;
        if (isValidSensorIndex(sensorIndex) && settingCharacteristics.size() > sensorIndex) {
            BluetoothGattCharacteristic c = settingCharacteristics.get(sensorIndex);
            if (canRead(c, 16)) {
                int typeValue = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 15);
                if (typeValue == 1) {
                    result = Probe.InputType.INPUT_TYPE_K_THERMOCOUPLE;
                }
            }
        }
        return result;
    }

    /**
     * Writes the low-alarm slot at offset 4 that getMinAt reads.
     */
    @Override
    public void setMinAt(int i, float v) {
        writeFloatValue(settingCharacteristics, i, 4, v);
    }

    /**
     * Writes a UINT16 at config bytes 1-2, read back by getIndex.
     */
    @Override
    public void selectChannel(int i) {
        setIntValue(configCharacteristic, i, BluetoothGattCharacteristic.FORMAT_UINT16, 1);
    }

    /**
     * Writes a UINT16 at config bytes 3-4, read back by getCount.
     */
    @Override
    public void setChannel(int i) {
        setIntValue(configCharacteristic, i, BluetoothGattCharacteristic.FORMAT_UINT16, 3);
    }

    /**
     * && binds tighter than ||. Sensor 0 is always enabled, index 1 only when config byte 5 equals
     * 1, and higher indices never.
     */
    @Override
    public boolean isEnabledAt(int i) {
        return i == 0 || i <= 1 && canRead(configCharacteristic, 6)
                && configCharacteristic.getValue()[5] == 1;
    }

    /**
     * An identity match against the command characteristic only.
     */
    @Override
    public boolean hasCharacteristic(BluetoothGattCharacteristic c) {
        return c == commandCharacteristic;
    }

    /**
     * True when c first appears at position index in readingCharacteristics.
     */
    @Override
    public boolean checkCharacteristic(BluetoothGattCharacteristic c, int index) {
        return readingCharacteristics.indexOf(c) == index;
    }

    /**
     * Decodes the UINT16 at offset 0 of the command characteristic, where 1, 2 and 3 pass through.
     * Zero, every other value, a value under two bytes or any other characteristic give 0.
     */
    @Override
    public int getIntFrom(BluetoothGattCharacteristic c) {
        if (c == commandCharacteristic && canRead(c, 2)) {
            switch (c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0)) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
            }
        }
        return 0;
    }

}

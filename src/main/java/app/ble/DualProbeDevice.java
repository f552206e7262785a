/*
 * Reads and writes a two-sensor thermometer's state through GATT characteristics whose bindings
 * are registered during construction. onServicesDiscovered looks them up and stores one
 * instrument-config characteristic, one command characteristic and two index-aligned lists of
 * per-sensor settings and reading characteristics. Getters decode fixed byte offsets from the
 * cached characteristic values and fall back to -9999, 0, an empty string or CELSIUS when a
 * characteristic is absent or too short. Setters patch the same offsets, and config changes from
 * setUnit and setOffset are handed to publishChange. Alarm slots use a four-byte clear pattern for
 * "no value", which maps to -9999 on both read and write.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DualProbeDevice extends GattDevice
        implements GattDevice.DeviceController {
    /**
     * Marks an alarm slot in a settings characteristic as unset: readAlarmValue returns -9999 when
     * the four bytes at the slot match it, and writeFloatValue stores it when given -9999.
     */
    public static final byte[] CLEAR_VALUE_BYTES = {-1, -1, -1, -1};
    /**
     * When a reading's first four bytes match this pattern, getFloatAt returns -9999 without
     * decoding a float.
     */
    public static final byte[] CLEAR_READING_BYTES = {-1, -1, -1, -1};
    /**
     * Charset getTextAt uses to decode sensor labels.
     */
    public static final Charset TEXT_CHARSET = StandardCharsets.UTF_8;
    /**
     * Null until discoverCharacteristics assigns it; writeBytes writes opcodes into it and
     * getIntFrom decodes its value.
     */
    public BluetoothGattCharacteristic commandCharacteristic;
    /**
     * Shared config bytes: 0 is the unit, 1-2 and 3-4 are UINT16 fields, 5 is the second sensor's
     * enable flag, 6 holds both sensor types as nibbles, and 7 is the setOffset value in
     * hundredths.
     */
    public BluetoothGattCharacteristic configCharacteristic;
    /**
     * Appended in step with settingCharacteristics, so index k in both lists is the same sensor;
     * getFloatAt checks its entries for null.
     */
    public List<BluetoothGattCharacteristic> readingCharacteristics = new ArrayList<>();
    /**
     * Per-sensor layout: bytes 0-3 are the high alarm float, bytes 4-7 the low alarm float, and
     * the label starts at byte 8.
     */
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
    public final GattBinding sensor1SettingsSpec = addService("Sensor 1 User Settings",
            serviceUuid,
            "45544942-4c55-4554-4845-524db87ad707",
            GattBinding.PROP_BROADCAST | GattBinding.PROP_READ);
    public final GattBinding sensor2SettingsSpec = addService("Sensor 2 User Settings",
            serviceUuid,
            "45544942-4c55-4554-4845-524db87ad708",
            GattBinding.PROP_BROADCAST | GattBinding.PROP_READ);
    public final GattBinding instrumentSettingsSpec = addService("Instrument Settings",
            serviceUuid,
            "45544942-4c55-4554-4845-524db87ad709",
            GattBinding.PROP_BROADCAST | GattBinding.PROP_READ);
    public final GattBinding trimSettingsSpec = addService("TrimSettings",
            serviceUuid,
            "45544942-4c55-4554-4845-524db87ad70a",
            GattBinding.PROP_BROADCAST | GattBinding.PROP_READ);
    /**
     * Parallel to sensorReadingSpecs: position k in both arrays is the same sensor, which
     * discoverCharacteristics relies on when pairing settings with readings.
     */
    public final GattBinding[] sensorSettingsSpecs = new GattBinding[]{sensor1SettingsSpec
            , sensor2SettingsSpec};
    public final GattBinding[] sensorReadingSpecs = new GattBinding[]{sensor1ReadingSpec
            , sensor2ReadingSpec};
    /**
     * Returned by getServiceUuids; it holds only the inherited serviceUuid that every binding
     * above is registered under.
     */
    public final UUID[] serviceUuids = new UUID[]{serviceUuid};

    /**
     * Field initialisers, including all seven addService calls, run after super(owner) returns, so
     * persistServices sees every binding.
     */
    public DualProbeDevice(BleDevice owner) {
        super(owner);
        persistServices();
    }

    /**
     * Byte 0 of the config equal to 1 gives FAHRENHEIT. Any other value, or a config that canRead
     * rejects, gives CELSIUS.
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
     * CELSIUS maps to 0 and FAHRENHEIT to 1. Any other constant maps to 0xff, and nothing is
     * written.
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
            byte[] bytes = configCharacteristic.getValue();
            // A missing or empty value is replaced with a fresh one-byte array that holds only the
            // unit.
            if (bytes == null || bytes.length < 1) {
                bytes = new byte[1];
            }
            bytes[0] = (byte) unitValue;
            configCharacteristic.setValue(bytes);
            // The bytes are set on the characteristic before it is handed to publishChange.
            publishChange(configCharacteristic);
        }
    }
    /**
     * Low alarm from settings bytes 4-7 of sensor i. An index outside 0-1, a cleared slot or a
     * value outside the probe's range all yield -9999.
     */
    @Override
    public float getMinAt(int i) {
        return isValidSensorIndex(i) ? validateReading(
                readAlarmValue(settingCharacteristics, i, 4), "Low Alarm",
                i) : -9999;
    }

    /**
     * Scales to hundredths and rounds, so 0.095 becomes 10 and passes, while 1.01 becomes 101 and
     * throws DeviceException. The result goes into byte 7 of the config's current value array,
     * which is then published. A config shorter than 8 bytes gets no write and no error.
     */
    @Override
    public void setOffset(final float i) throws DeviceException {
        final byte[] bytes;
        final int offsetValue = Math.round(i * 100);
        if (offsetValue < 10 || offsetValue > 100) {
            throw new DeviceException(String.format("emissivity %f is not in the permitted range [0.1, 1]", i));
        }
        if (canRead(configCharacteristic, 8)) {
            bytes = configCharacteristic.getValue();
            bytes[7] = (byte) offsetValue;
            publishChange(configCharacteristic);
        }
    }

    /**
     * Reverses setOffset: config byte 7 is read unsigned and divided by 100, so a stored 95 gives
     * 0.95. A short config gives 0.
     */
    @Override
    public float getAverage() {
        if (canRead(configCharacteristic, 8)) {
            return (configCharacteristic.getValue()[7] & 0xff) / 100f;
        }
        return 0;
    }

    /**
     * UINT16 from config bytes 1-2, the field selectChannel writes. Android reads it
     * little-endian, so bytes 0x02 then 0x01 give 258.
     */
    @Override
    public int getIndex() {
        if (canRead(configCharacteristic, 3)) {
            return configCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
        }
        return 0;
    }

    /**
     * High alarm from settings bytes 0-3, the slot setFloatAt writes. It falls back to -9999 in
     * the same cases as getMinAt.
     */
    @Override
    public float getMaxAt(int i) {
        return isValidSensorIndex(i) ? validateReading(
                readAlarmValue(settingCharacteristics, i, 0), "High Alarm",
                i) : -9999;
    }

    /**
     * Tags 0-3 map to opcodes 0x10, 0x20, 0x30 and 0x40. Any other tag leaves the command
     * characteristic untouched.
     */
    @Override
    public void writeBytes(int tag, byte[] b) {
        final int opcode;
        boolean isValidWrite = true;
        switch (tag) {
            case 0:
                opcode = 0x10;
                break;
            case 1:
                opcode = 0x20;
                break;
            case 2:
                opcode = 0x30;
                break;
            case 3:
                opcode = 0x40;
                break;
            default:
                opcode = 0;
                isValidWrite = false;
        }
        if (isValidWrite) {
            b = commandCharacteristic.getValue();
            // The UINT16 opcode at offset 0 needs two bytes, so a missing or shorter value is
            // first replaced by a zeroed two-byte array set on the characteristic.
            if (b == null || b.length < 2) {
                b = new byte[2];
                commandCharacteristic.setValue(b);
            }
            setIntValue(commandCharacteristic, opcode, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
        }
    }

    /**
     * Writes a UINT16 at config bytes 1-2, the field getIndex reads back.
     */
    @Override
    public void selectChannel(int i) {
        setIntValue(configCharacteristic, i, BluetoothGattCharacteristic.FORMAT_UINT16, 1);
    }

    /**
     * Sensor label from the 12 bytes starting at settings offset 8, decoded as UTF-8 and trimmed.
     * An invalid index, a missing characteristic or a value under 20 bytes gives an empty string.
     */
    @Override
    public String getTextAt(int i) {
        final String result;
        if (isValidSensorIndex(i)) {
            BluetoothGattCharacteristic c = i < settingCharacteristics.size() ?
                    settingCharacteristics.get(i) : null;
            if (c != null && canRead(c, 20)) {
                final byte[] value = c.getValue();
                result = ThermaUtils.decodeRange(value, 8, 12, TEXT_CHARSET);
            } else {
                result = "";
            }
        } else {
            result = "";
        }
        return result.trim();
    }

    /**
     * Returns the shared empty array for any characteristic.
     */
    @Override
    public byte[] getBytes(BluetoothGattCharacteristic c) {
        return Constants.EMPTY_BYTES;
    }

    /**
     * A reading is decoded only for index 0 or 1, when isEnabledAt allows it and the reading
     * characteristic has at least four bytes. A clear pattern or a float outside the probe's range
     * gives -9999.
     */
    @Override
    public float getFloatAt(int sensorIndex) {
        if (isValidSensorIndex(sensorIndex) && isEnabledAt(sensorIndex)) {
            BluetoothGattCharacteristic c = sensorIndex < readingCharacteristics.size() ?
                    readingCharacteristics.get(sensorIndex) : null;
            if (c != null && canRead(c, 4)) {
                byte[] value = c.getValue();
                if (!ThermaUtils.regionMatches(value, 0, CLEAR_READING_BYTES, 0, CLEAR_READING_BYTES.length)) {
                    return validateReading(getFloatValue(c, 0), "Reading", sensorIndex);
                }
            }
        }
        return -9999;
    }

    /**
     * Writes the high-alarm slot at offset 0 that getMaxAt reads. A value of -9999 stores the
     * clear pattern instead.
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
     * Characteristics are looked up before notifications are enabled. Until this runs, the lists
     * are empty and the getters that check list size return their fallbacks.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt) {
        discoverCharacteristics(gatt);
        enableNotifications();
    }

    /**
     * The range comes from getType, so a sensor whose type nibble is unrecognised is checked
     * against the range of INPUT_TYPE_UNKNOWN.
     */
    public final float validateReading(float value, final String title, final int sensorIndex) {
        Probe.ValueRange limit = getType(sensorIndex).getRange();
        // values outside the probe's range are reported as missing (-9999)
        if (value < limit.min || value > limit.max) {
            if (value != -9999) {
                value = -9999;
            }
        }
        return value;
    }

    /**
     * Returns the float at startIndex of list entry index. It gives -9999 when index is past the
     * list end, the value is too short, or the four bytes equal CLEAR_VALUE_BYTES. The index must
     * be non-negative; getMinAt and getMaxAt ensure this through isValidSensorIndex.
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
     * Only 0 and 1 count as sensor indices, however many characteristics were found.
     */
    public final boolean isValidSensorIndex(final int sensorIndex) {
        return sensorIndex >= 0 && sensorIndex < 2;
    }

    /**
     * Both types share config byte 6, so 0x31 gives sensor 0 type 1 (K thermocouple) and sensor 1
     * type 3 (infrared type 1). Nibble values other than 1-3 give INPUT_TYPE_UNKNOWN.
     */
    @Override
    public Probe.InputType getType(int sensorIndex) {
        Probe.InputType result = Probe.InputType.INPUT_TYPE_UNKNOWN;
        if (isValidSensorIndex(sensorIndex) && canRead(configCharacteristic, 7)) {
            int typeValue = configCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
            // sensor 2's type sits in the upper nibble
            if (sensorIndex == 1) {
                typeValue = typeValue >> 4;
            }
            // The mask confines sensor 0 to the low nibble. The UINT8 read is unsigned, so the
            // shift for sensor 1 brings in no sign bits.
            typeValue = typeValue & 0xf;
            switch (typeValue) {
                case 1:
                    result = Probe.InputType.INPUT_TYPE_K_THERMOCOUPLE;
                    break;
                case 2:
                    result = Probe.InputType.INPUT_TYPE_K_THERMOCOUPLE_FIXED;
                    break;
                case 3:
                    result = Probe.InputType.INPUT_TYPE_INFRARED_TYPE_1;
            }
        }
        return result;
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
     * A sensor is listed only when its settings characteristic is found, and its reading lookup
     * result is then appended whatever it is, so both lists stay the same length. If the first
     * sensor's settings are missing, index 0 holds the second sensor's characteristics.
     */
    public void discoverCharacteristics(BluetoothGatt gatt) {
        //global settings
        configCharacteristic = getCharacteristic(gatt, instrumentSettingsSpec);
        getCharacteristic(gatt, trimSettingsSpec);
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
     * Writes at startIndex of entry index only when the value has room for four bytes. A value of
     * -9999 stores the clear pattern, so readAlarmValue reports -9999 again. The index must be
     * non-negative; an index past the end is ignored.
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
     * Writes the low-alarm slot at offset 4 that getMinAt reads.
     */
    @Override
    public void setMinAt(int i, float v) {
        writeFloatValue(settingCharacteristics, i, 4, v);
    }

    /**
     * Writes a UINT16 at config bytes 3-4, the field getCount reads back.
     */
    @Override
    public void setChannel(int i) {
        setIntValue(configCharacteristic, i, BluetoothGattCharacteristic.FORMAT_UINT16, 3);
    }

    /**
     * Stores the label at settings offset 8 for sensor 0 or 1, with 12 passed as the field size.
     * It returns true whether or not anything was written.
     */
    @Override
    public boolean setTextAt(final int sensorIndex, final String value) {
        if (isValidSensorIndex(sensorIndex)) {
            setStringInList(settingCharacteristics, sensorIndex, 8, value, 12);
        }
        return true;
    }

    /**
     * && binds tighter than ||. Sensor 0 is always enabled, index 1 only when config byte 5 equals
     * 1, and indices above 1 never.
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
     * The number of sensors whose settings characteristic was found; 0 before discovery.
     */
    @Override
    public int getSize() {
        return settingCharacteristics.size();
    }

    /**
     * True when c first appears at position index in readingCharacteristics.
     */
    @Override
    public boolean checkCharacteristic(BluetoothGattCharacteristic c, int index) {
        return readingCharacteristics.indexOf(c) == index;
    }

    /**
     * Decodes the UINT16 at offset 0 of the command characteristic. Values 0-4 pass through, 5
     * calls owner.requestEnableNotifications() and returns 8, and any other value returns 6. Any
     * other characteristic, or a value under two bytes, returns 0.
     */
    @Override
    public int getIntFrom(BluetoothGattCharacteristic c) {
        if (c == commandCharacteristic && canRead(c, 2)) {
            switch (c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0)) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                    return 4;
                case 5:
                    owner.requestEnableNotifications();
                    return 8;
            }
            return 6;
        }
        return 0;
    }
}

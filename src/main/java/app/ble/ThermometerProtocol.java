/*
 * Drives a two-sensor temperature instrument over one custom GATT service, reading and writing
 * byte fields inside its characteristics. findCharacteristics fills the instrument settings and
 * commands fields, plus two index-aligned lists of per-sensor reading and settings
 * characteristics. The getters decode the values held on those objects, and the setters edit those
 * values in place before handing them on through publishChange or the inherited set helpers. When
 * a characteristic is absent or canRead rejects it, numbers come back as -9999.0F, text as an
 * empty string, the unit as Celsius, the type as unknown, and counts, indexes and codes as 0.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * This class handles an implementation of the two-sensor instrument service.
 */
public class ThermometerProtocol extends GattDevice implements GattDevice.DeviceController
{
    //region Bluetooth general descriptions
    public static final Charset textCharset = StandardCharsets.UTF_8;

    /**
     * Both lists are refilled by findCharacteristics, and position i in each belongs to the same
     * sensor.
     */
    public List<BluetoothGattCharacteristic> sensorReadingChars = new ArrayList<>();
    public List<BluetoothGattCharacteristic> sensorSettingChars = new ArrayList<>();
    public BluetoothGattCharacteristic instrumentSettings;
    public BluetoothGattCharacteristic commandsNotifications;
    public final GattBinding sensor1ReadingSpec = addService("Sensor 1 Reading", serviceUuid, "45544942-4c55-4554-4845-524db87ad701", GattBinding.PROP_BROADCAST | GattBinding.PROP_WRITE);
    public final GattBinding sensor2ReadingSpec = addService("Sensor 2 Reading", serviceUuid, "45544942-4c55-4554-4845-524db87ad703", GattBinding.PROP_BROADCAST | GattBinding.PROP_WRITE);
    public final GattBinding commandsNotificationsSpec = addService("Commands+Notifications", serviceUuid, "45544942-4c55-4554-4845-524db87ad705", GattBinding.PROP_BROADCAST | GattBinding.PROP_READ | GattBinding.PROP_WRITE);
    public final GattBinding sensor1SettingsSpec = addService("Sensor 1 User Settings", serviceUuid, "45544942-4c55-4554-4845-524db87ad707", GattBinding.PROP_BROADCAST | GattBinding.PROP_READ);
    public final GattBinding sensor2SettingsSpec = addService("Sensor 2 User Settings", serviceUuid, "45544942-4c55-4554-4845-524db87ad708", GattBinding.PROP_BROADCAST | GattBinding.PROP_READ);
    public final GattBinding instrumentSettingsSpec = addService("Instrument Settings", serviceUuid, "45544942-4c55-4554-4845-524db87ad709", GattBinding.PROP_BROADCAST | GattBinding.PROP_READ);

    public final GattBinding trimSettingsSpec = addService("TrimSettings", serviceUuid, "45544942-4c55-4554-4845-524db87ad70a", GattBinding.PROP_BROADCAST | GattBinding.PROP_READ);
    //endregion

    public final GattBinding[] sensorSettingSpecs = new GattBinding[]{sensor1SettingsSpec, sensor2SettingsSpec};
    /**
     * Index i of this array and of sensorSettingSpecs describes the same sensor, which
     * findCharacteristics relies on when pairing them.
     */
    public final GattBinding[] sensorReadingSpecs = new GattBinding[]{sensor1ReadingSpec, sensor2ReadingSpec};

//region Device specs
    public final UUID[] serviceUuids = new UUID[]{serviceUuid};

    public ThermometerProtocol(BleDevice owner)
    {
        super(owner);
        // Runs after all addService field initializers, since those complete before the
        // constructor body.
        persistServices();
    }
//endregion

//region Implementation of Thermometer
    @Override
    public float getAverage()
    {
        return 0;
    }

    @Override
    public void setOffset(float value)
    {

    }

    @Override
    public Thermometer.TemperatureUnit getLastError()
    {
        Thermometer.TemperatureUnit unit = Thermometer.TemperatureUnit.CELSIUS;
        if (canRead(instrumentSettings, 1))
        {
            // Byte 0 of the instrument settings holds the unit: only 0x01 means Fahrenheit, and
            // any other value reads as Celsius, as does a value that canRead rejects.
            int index = instrumentSettings.getValue()[0] == 0x01 ? 1 : 0;
            unit = index == 1 ? Thermometer.TemperatureUnit.FAHRENHEIT : Thermometer.TemperatureUnit.CELSIUS;
        }
        return unit;
    }

    @Override
    public void setUnit(Thermometer.TemperatureUnit unit)
    {
        //Only CELSIUS (00) and FAHRENHEIT (01) can be written. Any other temperature unit
        //maps to FF and is not written.
        byte temp;
        switch (unit)
        {
            case CELSIUS:
                temp = 0x00;
                break;
            case FAHRENHEIT:
                temp = 0x01;
                break;
            default:
                temp = (byte) 0xff;
                break;
        }
        // The mask matters: without it the byte 0xff compares as -1 and would pass, while masked
        // it is 255 and the write is skipped.
        if ((temp & 0xff) <= 1)
        {
            //Get current characteristic valueBox, if available.
            byte[] valueBox = instrumentSettings.getValue();

            //If the value is missing or too short, create an empty one.
            if ((valueBox == null || valueBox.length < 1))
            {
                valueBox = new byte[1];
            }

            //Modify the first byte of the characteristic with the new information.
            valueBox[0] = temp;

            //Set the characteristic value and publish the change.
            instrumentSettings.setValue(valueBox);
            publishChange(instrumentSettings);
        }
    }
//endregion

//region Implementation of DeviceController
    @Override
    public boolean isEnabledAt(int index)
    {
        boolean enabled = false;
        // Sensor 0 is always treated as enabled; sensor 1 is enabled only when byte 5 of the
        // instrument settings is 0x01, and any higher index is disabled.
        if (index == 0)
        {
            enabled = true;
        } else if (index <= 1
                && canRead(instrumentSettings, 6))
        {
            enabled = instrumentSettings.getValue()[5] == 0x01;
        }

        return enabled;
    }

    @Override
    public int getCount()
    {
        // Bytes 3 and 4 hold an unsigned 16-bit value read little-endian, so the bytes 0x2c 0x01
        // give 300; setChannel writes this same field.
        return canRead(instrumentSettings, 5) ? instrumentSettings.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3) : 0;
    }

    @Override
    public void selectChannel(int channel)
    {
        // Writes the 16-bit field at bytes 1 and 2, which getIndex reads back, whereas setChannel
        // targets bytes 3 and 4, which getCount reads.
        setIntValue(instrumentSettings, channel, BluetoothGattCharacteristic.FORMAT_UINT16, 1);
    }

    @Override
    public void setChannel(int channel)
    {
        setIntValue(instrumentSettings, channel, BluetoothGattCharacteristic.FORMAT_UINT16, 3);
    }

    @Override
    public UUID[] getServiceUuids()
    {
        return serviceUuids;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt)
    {
        findCharacteristics(gatt);
        enableNotifications();
    }

    @Override
    public boolean hasCharacteristic(BluetoothGattCharacteristic characteristic)
    {
        // Reference comparison: only the commands characteristic found during discovery matches.
        return characteristic ==  commandsNotifications;
    }

    @Override
    public boolean checkCharacteristic(BluetoothGattCharacteristic characteristic, int type)
    {
        // Matches when the characteristic sits at position type in the reading list; indexOf gives
        // -1 for one that is not in the list.
        return sensorReadingChars.indexOf(characteristic) == type;
    }

    @Override
    public int getIndex()
    {
        return canRead(instrumentSettings, 3) ? instrumentSettings.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1) : 0;
    }

    @Override
    public int getSize()
    {
        return sensorSettingChars.size();
    }

    public final boolean isValidSensor(int index)
    {
        // Only indexes 0 and 1 count as sensors, however many characteristics were found.
        return index >= 0 && index < 2;
    }

    public final float checkRange(float value, String unused, int index)
    {
        Probe.ValueRange range = getType(index).getRange();
        // Out-of-range values become -9999.0F, the same no-value marker the readers use; for a
        // range of 0 to 100, 150 becomes -9999.0F and 50 is returned unchanged.
        return ((value < range.min)
                || (value > range.max))
                && (value != -9999.0F)
                ? -9999.0F
                : value;
    }

    @Override
    public float getFloatAt(int index)
    {
        float value = -9999.0F;
        if (isValidSensor(index))
        {
            if (isEnabledAt(index) && index < sensorReadingChars.size())
            {
                BluetoothGattCharacteristic c = sensorReadingChars.get(index);
                // A reading whose first four bytes are all 0xff means no value and leaves
                // -9999.0F; otherwise the float at offset 0 is range-checked against the sensor's
                // input type.
                if (canRead(c, 4)
                        && !ThermaUtils.regionMatches(c.getValue(), 0, noValueMarker, 0, noValueMarker.length))
                {
                    value = checkRange(getFloatValue(c, 0), "Reading", index);
                }
            }
        }
        return value;
    }

    @Override
    public void setFloatAt(int type, float offset)
    {
        writeAlarm(sensorSettingChars, type, 0, offset);
    }

    @Override
    public String getTextAt(int index)
    {
        String text = "";
        if (isValidSensor(index) && index < sensorSettingChars.size())
        {
            BluetoothGattCharacteristic c = sensorSettingChars.get(index);
            // The label occupies bytes 8 to 19 of the sensor settings, which is why 20 bytes are
            // asked of canRead; it is decoded as UTF-8 and trimmed of surrounding whitespace.
            if (c != null  && canRead(c, 20))
                text = ThermaUtils.decodeRange(c.getValue(), 8, 12, textCharset);
        }
        return text.trim();
    }

    @Override
    public boolean setTextAt(int index, String text)
    {
        if (isValidSensor(index))
            setStringInList(sensorSettingChars, index, 8, text, 12);
        return true;
    }

    @Override
    public Probe.InputType getType(int index)
    {
        Probe.InputType type = Probe.InputType.INPUT_TYPE_UNKNOWN;
        if (isValidSensor(index) && canRead(instrumentSettings, 7))
        {
            // Byte 6 packs both sensor types, sensor 0 in the low nibble and sensor 1 in the high
            // one: 0x21 gives code 1 (INPUT_TYPE_K_THERMOCOUPLE) for sensor 0 and code 2
            // (INPUT_TYPE_K_THERMOCOUPLE_FIXED) for sensor 1, and any other code stays unknown.
            int b = instrumentSettings.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
            // The second sensor's type is in the high nibble
            if (index == 1)
                b = b >> 4;
            b = b & 0x0f;
            switch (b)
            {
                case 1:
                    type = Probe.InputType.INPUT_TYPE_K_THERMOCOUPLE;
                    break;
                case 2:
                    type = Probe.InputType.INPUT_TYPE_K_THERMOCOUPLE_FIXED;
                    break;
            }
        }
        return type;
    }

    @Override
    public int getIntFrom(BluetoothGattCharacteristic c)
    {
        // Maps the code of a command notification to a result code
        if (c == commandsNotifications && canRead(c, 2))
        {
            // Codes 0 to 4 pass through unchanged, code 5 also asks the owner to enable
            // notifications and maps to 8, and any other code maps to 6, so the bytes 0x05 0x00
            // give 8.
            int value = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            switch (value)
            {
                case 0:
                {
                    return 0;
                }
                case 1:
                {
                    return 1;
                }
                case 2:
                {
                    return 2;
                }
                case 3:
                {
                    return 3;
                }
                case 5:
                {
                    owner.requestEnableNotifications();
                    return 8;
                }
                case 4:
                {
                    return 4;
                }
                default:
                    return 6;
            }
        }
        return 0;
    }

    @Override
    public void setMinAt(int index, float value)
    {
        // The low alarm float lives at offset 4 of the sensor settings; setFloatAt writes the high
        // alarm at offset 0.
        writeAlarm(sensorSettingChars, index, 4, value);
    }

    /**
     * Four 0xff bytes mark a float field that holds no value; readers turn them into -9999.0F, and
     * writeAlarm stores them when it is given -9999.0F.
     */
    public static final byte[] noValueMarker = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
    public static final byte[] noValueBytes = {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};

    public final float readAlarmValue(List<BluetoothGattCharacteristic> chars, int index, int start)
    {
        float value = -9999.0F;
        if (chars != null
                && index < chars.size())
        {
            BluetoothGattCharacteristic c = chars.get(index);
            // The count passed to canRead covers the four float bytes starting at start; an index
            // past the end of the list or a field of all 0xff bytes leaves -9999.0F.
            if (canRead(c, start + 4)
                    && !ThermaUtils.regionMatches(c.getValue(), start, noValueBytes, 0, 4))
                value = getFloatValue(c, start);
        }
        return value;
    }
    @Override
    public float getMaxAt(int index)
    {
        // The high alarm value is stored at offset 0
        int start = 0;
        return isValidSensor(index) ? checkRange(readAlarmValue(sensorSettingChars, index, start),
                "High Alarm", index) : -9999.0F;
    }

    @Override
    public float getMinAt(int index)
    {
        // The low alarm value is stored at offset 4
        int start = 4;
        return isValidSensor(index) ? checkRange(readAlarmValue(sensorSettingChars, index, start),
                "Low Alarm", index) : -9999.0F;
    }

    @Override
    public byte[] getBytes(BluetoothGattCharacteristic c)
    {
        return Constants.EMPTY_BYTES;
    }

    @Override
    public void writeBytes(int comand, byte[] data)
    {
        int c;
        boolean write = true;
        // Commands 0 to 3 become the codes 0x10, 0x20, 0x30 and 0x40, written as a 16-bit value at
        // offset 0; any other command writes nothing.
        switch (comand)
        {
            case 0:
                c = 0x10;
                break;
            case 1:
                c = 0x20;
                break;
            case 2:
                c = 0x30;
                break;
            case 3:
                c = 0x40;
                break;
            default:
                c = 0x00;
                write = false;
                break;
        }
        if (write)
        {
            byte[] values = commandsNotifications.getValue();
            // An absent or shorter value is first replaced by a zeroed two-byte array, so the
            // 16-bit code at offset 0 has room.
            if (values == null || values.length < 2)
                commandsNotifications.setValue(new byte[2]);
            setIntValue(commandsNotifications, c, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
        }
    }

    public final void writeAlarm(List<BluetoothGattCharacteristic> chars, int index, int start, float value)
    {
        if (chars != null && index < chars.size())
        {
            BluetoothGattCharacteristic c = chars.get(index);
            if (canRead(c, start + 4))
            {
                // -9999.0F is not stored as a float but as the four 0xff no-value bytes, which
                // readAlarmValue turns back into -9999.0F; nothing is written when canRead rejects
                // the characteristic.
                if (value == -9999.0F)
                {
                    Log.d("BLEProt1.0", String.format("SETTING ALARM(%d) TO NO_VALUE", index));
                    setBytes(c, start, noValueBytes);
                } else
                {
                    Log.d("BLEProt1.0", String.format("SETTING ALARM(%d) TO %f", index, value));
                    setFloatValue(c, start, value);
                }
            }
        }
    }
    public void findCharacteristics(BluetoothGatt gatt)
    {
        instrumentSettings = getCharacteristic(gatt, instrumentSettingsSpec);
        getCharacteristic(gatt, trimSettingsSpec);
        commandsNotifications = getCharacteristic(gatt, commandsNotificationsSpec);
        // Clearing first keeps a repeated discovery from appending duplicates.
        sensorSettingChars.clear();
        sensorReadingChars.clear();

        for (int i = 0; i < sensorSettingSpecs.length; ++i)
        {
            BluetoothGattCharacteristic c = getCharacteristic(gatt, sensorSettingSpecs[i]);
            // A reading is added only when its settings characteristic exists, so both lists
            // always keep the same length.
            if (c != null)
            {
                sensorSettingChars.add(c);
                sensorReadingChars.add(getCharacteristic(gatt, sensorReadingSpecs[i]));
            }
        }
    }
//endregion
}

/*
 * Describes the Generic Access, Generic Attribute, Battery and Device Information services of a
 * connected device, and reads the battery level and text identity values from them. Each
 * characteristic is declared through addService as a binding. When onServicesDiscovered calls
 * findCharacteristics, each binding is resolved into a BluetoothGattCharacteristic field, and the
 * getters read those fields, so they have nothing to read until discovery has run. getVersion
 * keeps the hardware and software revision strings between calls and yields a version only once
 * both have been seen.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Collection;
import java.util.UUID;

/**
 * This class implements the BLE DeviceInfo Service.
 */
public class DeviceInfoService extends GattDevice implements GattDevice.DeviceInfoService, GattDevice.GattListener
{

    public final UUID genericAccessUuid = registerUuid(
            "Generic Access Service", "00001800-0000-1000-8000-00805f9b34fb");
    public final UUID genericAttributeUuid = registerUuid(
            "Generic Attribute Service", "00001801-0000-1000-8000-00805f9b34fb");
    public final UUID batteryServiceUuid = registerUuid("Battery Service",
            "0000180f-0000-1000-8000-00805f9b34fb");
    public final UUID deviceInfoServiceUuid = registerUuid(
            "Device Information Service",
            "0000180a-0000-1000-8000-00805f9b34fb");

    public BluetoothGattCharacteristic batteryLevel;
    /**
     * Each Spec binding names a characteristic under the Device Information service UUID; its
     * paired Char field stays null until findCharacteristics resolves it from a discovered GATT.
     */
    public final GattBinding serialNumberSpec = addService("Serial Number",
            deviceInfoServiceUuid, "00002a25-0000-1000-8000-00805f9b34fb", GattBinding.PROP_BROADCAST);
    public BluetoothGattCharacteristic serialNumberChar;
    public final GattBinding modelNumberSpec = addService("Model Number",
            deviceInfoServiceUuid, "00002a24-0000-1000-8000-00805f9b34fb", GattBinding.PROP_BROADCAST);
    public BluetoothGattCharacteristic modelNumberChar;
    public final GattBinding manufacturerNameSpec = addService(
            "Manufacturer name", deviceInfoServiceUuid,
            "00002a29-0000-1000-8000-00805f9b34fb", GattBinding.PROP_BROADCAST);
    public BluetoothGattCharacteristic manufacturerNameChar;
    public final GattBinding hardwareRevisionSpec = addService(
            "Hardware Revision", deviceInfoServiceUuid,
            "00002a27-0000-1000-8000-00805f9b34fb", GattBinding.PROP_BROADCAST);
    public BluetoothGattCharacteristic hardwareRevisionChar;
    public final GattBinding firmwareRevisionSpec = addService(
            "Firmware Revision", deviceInfoServiceUuid,
            "00002a26-0000-1000-8000-00805f9b34fb", GattBinding.PROP_BROADCAST);
    public BluetoothGattCharacteristic firmwareRevisionChar;
    public final GattBinding softwareRevisionSpec = addService(
            "Software Revision", deviceInfoServiceUuid,
            "00002a28-0000-1000-8000-00805f9b34fb", GattBinding.PROP_BROADCAST);
    public BluetoothGattCharacteristic softwareRevisionChar;
    /**
     * Unlike the other bindings, the battery level sits under the Battery service UUID and also
     * carries the write property.
     */
    public final GattBinding batteryLevelSpec = addService("Battery Level",
            batteryServiceUuid, "00002a19-0000-1000-8000-00805f9b34fb", GattBinding.PROP_BROADCAST
            | GattBinding.PROP_WRITE);

    /**
     * Java runs field initializers in textual order, so the four UUID fields above are already set
     * when this array is built; declaring it earlier would fill it with nulls.
     */
    public final UUID[] serviceUuids = new UUID[]
            {genericAccessUuid, genericAttributeUuid, batteryServiceUuid,
                    deviceInfoServiceUuid};

    public DeviceInfoService(BleDevice owner)
    {
        super(owner);
        // Field initializers, including every addService call, finish before the constructor body
        // runs, so persistServices sees all bindings of this class.
        persistServices();
    }

    @Override
    public boolean isBatteryLevelChar(BluetoothGattCharacteristic characteristic)
    {
        // Compares references, so only the exact object stored by findCharacteristics counts as
        // the battery level.
        return characteristic == batteryLevel;
    }

    @Override
    public Collection<BluetoothGattCharacteristic> getCharacteristics()
    {
        return super.getCharacteristics();
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt)
    {
        // Every characteristic field is resolved before enableNotifications is called.
        findCharacteristics(gatt);
        enableNotifications();
    }

    @Override
    public UUID[] getServiceUuids()
    {
        return serviceUuids;
    }

    public void findCharacteristics(BluetoothGatt gatt)
    {
        serialNumberChar = getCharacteristic(gatt, serialNumberSpec);
        modelNumberChar = getCharacteristic(gatt, modelNumberSpec);
        manufacturerNameChar = getCharacteristic(gatt, manufacturerNameSpec);
        hardwareRevisionChar = getCharacteristic(gatt, hardwareRevisionSpec);
        firmwareRevisionChar = getCharacteristic(gatt, firmwareRevisionSpec);
        softwareRevisionChar = getCharacteristic(gatt, softwareRevisionSpec);
        batteryLevel = getCharacteristic(gatt, batteryLevelSpec);
    }

    @Override
    public int getBatteryLevel()
    {
        // Byte 0 is read as unsigned, so a raw 0x64 gives 100; when batteryLevel is null or
        // canRead rejects it, 0 is returned, which cannot be told apart from a real zero reading.
        if (batteryLevel != null && canRead(batteryLevel, 1))
            return batteryLevel.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        return 0;
    }

    @Override
    public String getHardwareRevision()
    {
        return readString(hardwareRevisionChar);
    }

    @Override
    public String getSerialNumber()
    {
        return readString(serialNumberChar);
    }

    @Override
    public String getModelNumber()
    {
        return readString(modelNumberChar);
    }

    @Override
    public String getManufacturerName()
    {
        return readString(manufacturerNameChar);
    }

    @Override
    public String getSoftwareRevision()
    {
        return readString(softwareRevisionChar);
    }

    @Override
    public String getFirmwareRevision()
    {
        return readString(firmwareRevisionChar);
    }

    public String softwareVersion = null;
    public String hardwareVersion = null;

    @Override
    public int getVersion(BluetoothGattCharacteristic characteristic)
    {
        // Caches whichever revision string belongs to the characteristic just passed in; any other
        // characteristic leaves both caches unchanged.
        if (characteristic == hardwareRevisionChar)
            hardwareVersion = getHardwareRevision();
        else if (characteristic == softwareRevisionChar)
            softwareVersion = getSoftwareRevision();
        // A version is returned only once both strings are cached, and it is parsed from the
        // hardware one: if the software revision arrives first the call returns -1, and the later
        // call for the hardware characteristic returns parseVersion of that hardware string.
        if (hardwareVersion != null && softwareVersion != null)
            return parseVersion(hardwareVersion);
        return -1;
    }
}

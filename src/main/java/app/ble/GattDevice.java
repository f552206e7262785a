/*
 * Models a vendor GATT service for an owning BleDevice: it collects characteristic specs and UUID
 * display names, resolves characteristics through the owner and writes typed values into them.
 * Every setter ends in notifyCharacteristic, which reports the characteristic to the owner's GATT
 * queue as changed and then as read. Specs from addService reach the owner only when
 * persistServices is called, and enableNotifications sets client configuration bits on the owner's
 * notify and indicate sets.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public abstract class GattDevice {
	static {
		TimeZone.getTimeZone("UTC");
	}

	/**
	 * Field initializers run top to bottom, so this and the next line call registerUuid before
	 * the uuidNames declaration, which has no initializer and so keeps the map they fill.
	 */
	public final UUID cccdUuid = registerUuid("CCCD", "00002902-0000-1000-8000-00805f9b34fb");
	public final UUID serviceUuid = registerUuid("Vendor Private Service", "45544942-4c55-4554-4845-524db87ad700");

	public List<GattBinding> services = new ArrayList<>();
	public List<BluetoothGattCharacteristic> characteristics = new ArrayList<>();
	public HashMap<UUID, String> uuidNames;

	public BleDevice owner;

	public GattDevice(BleDevice owner) {
		this.owner = owner;
	}

	/**
	 * Maps the four known version strings to ascending codes, Dev9 = 1, Dev10 = 2, 1.0 = 3, 1.1 =
	 * 4; any other string gives -2, and a null string throws NullPointerException.
	 */
	public static int parseVersion(String s) {
		if (s.equals("Dev10"))
			return 2;
		if (s.equals("1.0"))
			return 3;
		if (s.equals("1.1"))
			return 4;
		if (s.equals("Dev9"))
			return 1;
		return -2;
	}

	/**
	 * Only non-null results are appended, so getCharacteristics holds just the characteristics the
	 * owner actually found.
	 */
	public BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, GattBinding spec) {
		BluetoothGattCharacteristic characteristic = owner.findAndRegisterCharacteristic(gatt, spec);
		if (characteristic != null)
			characteristics.add(characteristic);
		return characteristic;

	}

	/**
	 * Returns an empty string rather than null when the characteristic is missing or the owner's
	 * length check with value type -1 fails.
	 */
	public String readString(BluetoothGattCharacteristic characteristic) {
		if (characteristic == null || !canRead(characteristic, -1))
			return "";
		return characteristic.getStringValue(0);
	}

	/**
	 * Registering the same UUID again replaces its earlier name; a malformed string makes
	 * UUID.fromString throw IllegalArgumentException.
	 */
	public UUID registerUuid(String name, String sUuid) {
		UUID uuid = UUID.fromString(sUuid);
		if (uuidNames == null)
			uuidNames = new HashMap<UUID, String>();
		uuidNames.put(uuid, name);
		return uuid;
	}

	/**
	 * Only builds and keeps the spec locally; the owner sees it after persistServices.
	 */
	public GattBinding addService(String name, UUID serid, String charid, int flags) {
		GattBinding ser = new GattBinding(name, serid, UUID.fromString(charid), flags);
		services.add(ser);
		return ser;
	}

	public void persistServices() {
		owner.addCharacteristicSpecs(services, uuidNames);
	}

	/**
	 * getFloatValue reverses this; for example 1.0f is stored as the bits 0x3F800000.
	 */
	public void setFloatValue(BluetoothGattCharacteristic ch, int offset, float value) {
		// The raw float bits are stored as an unsigned 32-bit integer
		int ivalue = Float.floatToIntBits(value);
		ch.setValue(ivalue, BluetoothGattCharacteristic.FORMAT_UINT32, offset);
		notifyCharacteristic(ch);
	}

	public void setIntValue(BluetoothGattCharacteristic characteristic, int value, int format, int offset) {
		characteristic.setValue(value, format, offset);
		notifyCharacteristic(characteristic);
	}

	/**
	 * A null value is written as an empty string, and the buffer returned by
	 * ThermaUtils.writeStringBytes replaces the characteristic's value before notifying.
	 */
	public void setStringValue(BluetoothGattCharacteristic ch, int offset, String value, int size) {
		if (value == null)
			value = "";
		byte[] bytes = ch.getValue();
		bytes = ThermaUtils.writeStringBytes(value, bytes, offset, size, StandardCharsets.UTF_8);
		ch.setValue(bytes);
		notifyCharacteristic(ch);
	}

	/**
	 * Overwrites the current value array in place from offset, so it must already hold offset +
	 * value.length bytes or ArrayIndexOutOfBoundsException is thrown.
	 */
	public void setBytes(BluetoothGattCharacteristic ch, int offset, byte[] value) {
		byte[] data = ch.getValue();
		for (byte b : value) {
			data[offset++] = b;
		}
		ch.setValue(data);
		notifyCharacteristic(ch);
	}

	public final void sendDescriptor(BluetoothGattDescriptor descriptor) {
		owner.getGattQueue().onDescriptorWrite(descriptor);
	}

	/**
	 * A null list or an index at or past the end is ignored without error.
	 */
	public void setStringInList(List<BluetoothGattCharacteristic> list, int index, int offset, String value, int size) {
		if (list == null || index >= list.size())
			return;
		setStringValue(list.get(index), offset, value, size);
	}

	/**
	 * Ors the given bits into the first byte of each CCCD value and keeps the second byte; for
	 * example {0x01, 0x00} with values 0x02 becomes {0x03, 0x00}. With no stored value it writes
	 * {values, 0x00}, and characteristics without a CCCD are skipped.
	 */
	public final void updateDescriptors(Set<BluetoothGattCharacteristic> list, int values) {
		for (BluetoothGattCharacteristic characteristic : list) {
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(cccdUuid);
			if (descriptor != null) {
				byte[] desc = descriptor.getValue();
				if (desc != null) {
					byte value = desc[0];
					value |= values;
					desc = new byte[]{value, desc[1]};
				} else {
					desc = new byte[]{(byte) values, 0x00};
				}
				descriptor.setValue(desc);
				sendDescriptor(descriptor);
			}
		}
	}

	public boolean canRead(BluetoothGattCharacteristic characteristic, int valueType) {
		return owner.checkMinLength(characteristic, valueType);
	}

	public interface DeviceInfoService extends GattListener {
		String getHardwareRevision();

		String getModelNumber();

		String getFirmwareRevision();

		String getManufacturerName();

		String getSerialNumber();

		String getSoftwareRevision();

		int getBatteryLevel();

		boolean isBatteryLevelChar(BluetoothGattCharacteristic characteristic);

		int getVersion(BluetoothGattCharacteristic characteristic);
	}

	public interface GattListener {
		UUID[] getServiceUuids();

		void onServicesDiscovered(BluetoothGatt gatt);
	}

	public interface DeviceController extends GattListener {

		int getSize();

		byte[] getBytes(BluetoothGattCharacteristic characteristic);

		int getCount();

		float getFloatAt(int offset);

		void setFloatAt(int offset, float value);

		Probe.InputType getType(int index);

		boolean isEnabledAt(int index);

		boolean setTextAt(int pointer, String value);

		float getMinAt(int offset);

		void setMinAt(int offset, float value);

		float getMaxAt(int offset);

		int getIntFrom(BluetoothGattCharacteristic characteristic);

		boolean hasCharacteristic(BluetoothGattCharacteristic characteristic);

		void writeBytes(int offset, byte[] bytes);

		int getIndex();

		float getAverage();

		void setOffset(float value) throws DeviceException;

		Thermometer.TemperatureUnit getLastError();

		void setUnit(Thermometer.TemperatureUnit unit);

		boolean checkCharacteristic(BluetoothGattCharacteristic characteristic, int valueType);

		String getTextAt(int offset);

		void setChannel(int channel);

		void selectChannel(int index);
	}

	public float getFloatValue(BluetoothGattCharacteristic characteristic, int offset) {
		int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset);
		return Float.intBitsToFloat(value);
	}

	/**
	 * Uses the standard CCCD bits, 0x01 for notifications and 0x02 for indications.
	 */
	public void enableNotifications() {
		updateDescriptors(owner.getNotifyCharacteristics(), 0x01);
		updateDescriptors(owner.getIndicateCharacteristics(), 0x02);
	}

	/**
	 * Overridable entry point, whereas notifyCharacteristic is final and is what every setter
	 * calls.
	 */
	public void publishChange(BluetoothGattCharacteristic characteristic) {
		notifyCharacteristic(characteristic);
	}

	public Collection<BluetoothGattCharacteristic> getCharacteristics() {
		return characteristics;
	}

	/**
	 * The changed event is queued before the read event for the same characteristic.
	 */
	public final void notifyCharacteristic(BluetoothGattCharacteristic characteristic) {
		owner.getGattQueue().onCharacteristicChanged(characteristic);
		owner.getGattQueue().onCharacteristicRead(characteristic);
	}
}

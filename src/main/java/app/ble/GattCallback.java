/*
 * Receives three Bluetooth GATT events: descriptor writes, characteristic reads, and
 * characteristic change notifications.
 */
package app.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public interface GattCallback {
	public void onDescriptorWrite(BluetoothGattDescriptor descriptor);
	public void onCharacteristicRead(BluetoothGattCharacteristic characteristic);
	public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);
}

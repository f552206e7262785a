/*
 * Turns GATT callbacks into queued commands that replay a descriptor write, a characteristic read
 * or a characteristic write on one BluetoothGatt, and logs each command's outcome. Each callback
 * method wraps its argument in an inner command. That command's execute issues the matching
 * BluetoothGatt call, and its reportStatus routes a CommandStatus through logCommandStatus with a
 * text description obtained from the owning BleDevice. Every queue takes its own id from a shared
 * static counter, and that id appears in each log line.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import app.queue.CommandQueue;

import java.util.Arrays;

/**
 * BLECommandQueue queues the reading and writing of the Gatt
 * characteristics and descriptors of a device.
 */

public class GattCommandQueue extends CommandQueue implements GattCallback
{
    /**
     * Shared by every instance; starts at 0 and is advanced only through allocateId.
     */
    public static int nextQueueId;
    public final BluetoothGatt gatt;
    public final BleDevice describer;
    public final int queueId;

    public GattCommandQueue(BluetoothGatt gatt, BleDevice describer)
    {
        this.gatt = gatt;
        this.describer = describer;
        queueId = allocateId();
    }

    /**
     * Synchronized on the class, so queues built on different threads still get distinct ids; the
     * post-increment returns the old value, so the first queue gets 0 and the next 1, and past
     * Integer.MAX_VALUE the counter wraps to negative.
     */
    public synchronized static int allocateId()
    {
        return nextQueueId++;
    }

    public static BluetoothGatt gattOf(GattCommandQueue gq)
    {
        return gq.gatt;
    }

    public static void logCharacteristicCommand(GattCommandQueue gq,
                                                String cmdName, BluetoothGattCharacteristic bgc, CommandStatus status)
    {
        gq.logCharacteristicResult(cmdName, bgc, status);
    }

    public static void logDescriptorCommand(GattCommandQueue gq, String cmdName,
                                            BluetoothGattDescriptor bgd, CommandStatus status)
    {
        gq.logDescriptorResult(cmdName, bgd, status);
    }

    /**
     * Each callback maps to a command: a descriptor write becomes a WriteDescriptorCommand, a read
     * becomes a ReadCharacteristicCommand, and a changed characteristic becomes a
     * WriteCharacteristicCommand built from its current value.
     */
    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor bgd)
    {
        enqueue(new WriteDescriptorCommand(bgd));
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic bgc)
    {
        enqueue(new ReadCharacteristicCommand(bgc));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic bgc)
    {
        enqueue(new WriteCharacteristicCommand(bgc));
    }

    public final String describeCharacteristic(BluetoothGattCharacteristic bgc)
    {
        return describer.describeCharacteristic(bgc);
    }

    public final String describeDescriptor(BluetoothGattDescriptor bgd)
    {
        return describer.describeDescriptor(bgd);
    }

    /**
     * Logs the result of a characteristic command.
     */
    public final void logCharacteristicResult(String weakOp,
                                              BluetoothGattCharacteristic bgc, CommandStatus status)
    {
        logCommandStatus("characteristic " + weakOp,
                describeCharacteristic(bgc), status);
    }

    public final void logDescriptorResult(String weakOp,
                                          BluetoothGattDescriptor bgd, CommandStatus status)
    {
        logCommandStatus("descriptor " + weakOp, describeDescriptor(bgd), status);
    }

    public final void logCommandStatus(String type, String desc,
                                       CommandStatus status)
    {
        // Nothing is formatted or logged unless TransportManager.enabled is set.
        if (TransportManager.enabled)
        {
            String str;
            boolean error;
            // FAILED and QUEUE_REJECTED are logged at error level and every other status at debug
            // level; a status not listed here falls to the default text.
            switch (status)
            {
                case SUCCEEDED:
                {
                    error = false;
                    str = "ACCEPTED";
                }
                break;
                case FAILED:
                {
                    error = true;
                    str = "REJECTED";
                }
                break;
                case QUEUE_ACCEPTED:
                {
                    error = false;
                    str = "QUEUED";
                }
                break;
                case QUEUE_REJECTED:
                {
                    error = true;
                    str = "Q REJECTED";
                }
                break;
                default:
                {
                    error = false;
                    str = "NONE STATUS";
                }
                break;
            }
            // For example, queue 3 holding two entries that reports a FAILED characteristic write
            // gives "qid=3, qsiz=2, characteristic write:REJECTED:" followed by the description.
            String fmt = String.format("qid=%d, qsiz=%d, %s:%s:%s", queueId,
                    size(), type, str, desc);
            if (error)
                Log.e("BLECommandQueue", fmt);
            else
                Log.d("BLECommandQueue", fmt);
        }
    }

    /**
     * Handles the writing of a characteristic.
     */
    public class WriteCharacteristicCommand extends Command
    {
        public final BluetoothGattCharacteristic characteristic;
        public final byte[] valueCopy;

        public WriteCharacteristicCommand(BluetoothGattCharacteristic characteristic)
        {
            this.characteristic = characteristic;
            // Copy the value so it is kept until the command is executed
            byte[] v = characteristic.getValue();
            valueCopy = Arrays.copyOf(v, v.length);
        }

        @Override
        public boolean execute()
        {
            // The copied bytes are put back right before writing, since the characteristic object
            // may have been given other values while this command waited.
            characteristic.setValue(valueCopy);
            // writeCharacteristic returns false when Android could not start the operation; that
            // result is logged and passed back as the command's result.
            boolean ok = gattOf(GattCommandQueue.this).writeCharacteristic(
                    characteristic);
            if (!ok)
                Log.e("BLECommandQueue", "Gatt.writeCharacteristic failed");
            return ok;
        }

        @Override
        public void reportStatus(CommandStatus status)
        {
            logCharacteristicCommand(GattCommandQueue.this, "write", characteristic,
                    status);
        }
    }

    public class ReadCharacteristicCommand extends Command
    {
        public final BluetoothGattCharacteristic characteristic;

        public ReadCharacteristicCommand(BluetoothGattCharacteristic characteristic)
        {
            this.characteristic = characteristic;
        }

        @Override
        public boolean execute()
        {
            // Returns whether BluetoothGatt accepted the read request; the value itself arrives
            // later through the GATT callback, not here.
            return gattOf(GattCommandQueue.this).readCharacteristic(characteristic);
        }

        @Override
        public void reportStatus(CommandStatus status)
        {
            logCharacteristicCommand(GattCommandQueue.this, "read",
                    characteristic, status);
        }
    }

    public class WriteDescriptorCommand extends Command
    {
        public final BluetoothGattDescriptor descriptor;

        public WriteDescriptorCommand(BluetoothGattDescriptor descriptor)
        {
            this.descriptor = descriptor;
        }

        @Override
        public boolean execute()
        {
            // Writes whatever value the descriptor holds when the command executes, since no copy
            // is taken when it is queued, unlike the characteristic write.
            return gattOf(GattCommandQueue.this).writeDescriptor(descriptor);
        }

        @Override
        public void reportStatus(CommandStatus status)
        {
            logDescriptorCommand(GattCommandQueue.this, "write", descriptor, status);
        }
    }
}

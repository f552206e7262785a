/*
 * Counts the reading records in one broadcast payload for each sensor channel of a WifiDevice,
 * then sends one cache update event per channel that got any. Checkpoint records raise a
 * notification event with their timestamp and are not counted.
 */
package app.ble;

import android.util.Log;

import java.text.ParseException;

public class BroadcastParser {
    public static void handleBroadcast2(byte[] data, WifiDevice device) {
        // The count read at offset 5 is capped by how many whole 61-byte slices fit in data; for
        // example a count of 10 with a 200-byte array gives min(10, 3) = 3.
        int count = Math.min(CloudSoap.readUInt16LE(data, 5), data.length / 61);
        int channelCount = device.getSensors().size();
        int[] counts = new int[channelCount];
        for (int i = 0; i < count; i++) {
            // Process one of the reading records in the broadcast.
            try {
                AbstractReading.Measurement sample = CloudSoap.parseRecord(data, i, 61);
                if (sample != null) {
                    if (sample.getValue() == 8888.0f && sample.getFlags() == 0) { // This is a checkpoint, NOT NORMAL DATA
                        device.sendNotificationEvent(7, null, sample.getTimestamp());
                        Log.e("handleBroadcast()", "Checkpoint added for " + sample.getTimestamp());
                    } else {
                        // Count the readings received for each channel
                        int flags = sample.getFlags();
                        // Flags also serve as the channel index here, and values outside 0 to
                        // channelCount - 1 are not counted.
                        if (flags >= 0 && flags < channelCount) {
                            Probe probe = device.getSensor(flags);
                            WifiDevice.SensorChannel channel = (WifiDevice.SensorChannel) probe;
                            if (channel != null) {
                                counts[flags]++;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int c = 0; c < channelCount; c++) {
            if (counts[c] > 0) {
                device.sendCacheUpdateEvent(device.getSensor(c), (byte) 4, counts[c], System.currentTimeMillis());
            }
        }
    }
}

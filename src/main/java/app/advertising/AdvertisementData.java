/*
 * Walks a BLE scan record's length-type-data fields. The last name field (type 0x08 or 0x09) is
 * kept as UTF-8 text, and each manufacturer field (0xFF) is kept under its little-endian 16-bit
 * company id. Callers parse once, then read the results.
 */
package app.advertising;

import android.util.SparseArray;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A BLE advertisement (scan record) split into its fields: length byte, type byte, data.
 */
public class AdvertisementData
{
    private String name = "";
    private final SparseArray<byte[]> manufacturerData = new SparseArray<>();

    public static AdvertisementData parse(byte[] record)
    {
        AdvertisementData ad = new AdvertisementData();
        int i = 0;
        // Stops at a zero length byte, at the end of the record, or when no type byte fits. A null
        // record gives an empty name and no data.
        while (record != null && i + 1 < record.length && record[i] != 0)
        {
            int len = record[i] & 0xFF;
            int type = record[i + 1] & 0xFF;
            // A length that runs past the record is clipped to its end. For example, length 3 at
            // index 0 gives end 4, so the data is bytes 2 and 3.
            int end = Math.min(i + 1 + len, record.length);
            byte[] data = Arrays.copyOfRange(record, i + 2, Math.max(i + 2, end));
            if (type == 0x08 || type == 0x09)
                ad.name = new String(data, StandardCharsets.UTF_8);
            else if (type == 0xFF && data.length >= 2)
                ad.manufacturerData.put((data[0] & 0xFF) | ((data[1] & 0xFF) << 8), Arrays.copyOfRange(data, 2, data.length));
            i = end;
        }
        return ad;
    }

    public String getName()
    {
        return name;
    }

    public byte[] getManufacturerData(int id)
    {
        // Returns null when no manufacturer field had that id.
        return manufacturerData.get(id);
    }
}

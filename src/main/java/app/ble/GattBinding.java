/*
 * Immutable description of one GATT characteristic: a display name, its service and characteristic
 * UUIDs, and a property bit mask.
 */
package app.ble;

import java.util.UUID;

public class GattBinding {

    /**
     * Single-bit flags that combine with OR into properties; for example, PROP_READ | PROP_WRITE
     * is 2 | 8 = 10.
     */
    public static int PROP_BROADCAST            = 1;
    public static int PROP_READ                 = 2;
    public static int PROP_WRITE_NO_RESPONSE    = 4;
    public static int PROP_WRITE                = 8;

    public final UUID   serviceUuid;
    public final UUID   characteristicUuid;
    public final String name;
    public final int    properties;

    public GattBinding(String name, UUID serviceUuid, UUID characteristicUUID, int properties) {
        this.name = name;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUUID;
        this.properties = properties;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    public String getName() {return name;}

    public int getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        // name and properties are left out of the text.
        return "Binding{mServiceUUID=" + serviceUuid.toString() + ", mCharacteristicUUID=" + characteristicUuid.toString() + "}";
    }

}

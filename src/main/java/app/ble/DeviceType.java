/*
 * Enumerates known thermometer models, each with a display label returned by toString and a
 * numeric type code.
 */
package app.ble;

/**
 * Known thermometer device types.
 */
public enum DeviceType {
    UNKNOWN("Unknown", 0xFF, 0),
    BT_ONE("BlueTherm® One", 0x01, 0x09),
    Q_BLUE("ThermaQ® Blue", 0x01, 0x29),
    PEN_BLUE("Thermapen® Blue", 0x01, 0x01),
    WIFI_Q("ThermaQ® WiFi", 0x02, 0x3A),
    WIFI_TD("ThermaData® WiFi", 0x02, 0x3A),
    RT_BLUE("RayTemp Blue", 0x01, 0x0D),
    SIMULATED("Simulated", 0x80, 0);

    public final String label;
    /**
     * Type codes are not unique: WIFI_Q and WIFI_TD both use 0x3A, so a code alone cannot pick one
     * constant.
     */
    public final int typeCode;

    DeviceType(String label, int key, int typeCode) {
        this.label = label;
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }

    @Override
    public String toString() {
        return label;
    }
}

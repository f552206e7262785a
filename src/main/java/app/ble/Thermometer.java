/*
 * Declares what the app needs from a connected thermometer: connection control and state, sensor
 * selection and lookup, units per sensor type, mode and offset settings, and device identity.
 * Calls that start measuring or write settings can throw DeviceException.
 */
package app.ble;

import java.util.List;

public interface Thermometer {

    void startMeasurement() throws DeviceException;

    void disconnect();

    boolean isConnected();

    /**
     * toString returns the readable label, such as Connected, instead of the constant name.
     */
    enum ConnectionState {
        UNKNOWN("Unknown"),
        UNAVAILABLE("Unavailable"),
        AVAILABLE("Available"),
        DISCONNECTED("Disconnected"),
        DISCONNECTING("Disconnecting"),
        CONNECTING("Connecting"),
        CONNECTED("Connected"),
        UNSUPPORTED("Unsupported"),
        UNREGISTERED("Unregistered");

        public String label;

        ConnectionState(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

    }


    TemperatureUnit getUnit(Probe.SensorType sensor);

    int getRssi();

    float getTemperature();

    ConnectionState getConnectionState();

    int getSensorCount();

    void selectSensor(int index);

    String getName();

    String getDescription();

    int getStatus();

    int getBatteryLevel();

    boolean isReady();


    int getMode();

    void setChannel(int index);

    long getTimestamp();

    String getModel();

    String getManufacturer();

    String getFirmwareVersion();

    String getSoftwareVersion();

    int getSampleCount();

    Probe getSensor(int index);

    int getChannelCount();

    boolean isSensorEnabled(int index);

    void setUnit(Probe.SensorType sensorType, TemperatureUnit unit);

    void setTemperatureOffset(float offset) throws DeviceException;

    void reset();

    DeviceType getDeviceType();

    void setMode(int mode) throws DeviceException;

    List<Probe> getSensors();

    void setData(int index, byte[] bytes);

    String getSensorLabel();

    String getUnitLabel();


    /**
     * Also covers the non-temperature units that Probe.SensorType uses, relative humidity and pH.
     * Neither constructor argument is stored, so toString gives the constant name, such as
     * CELSIUS.
     */
    enum TemperatureUnit {
        FAHRENHEIT("Fahrenheit", "°F"),
        CELSIUS("Celsius", "°C"),
        RELATIVEHUMIDITY("Relative Humidity", "%rh"),
        UNKNOWN("Unknown", "(Unknown unit)"),
        PH("Acidity", "pH");

        TemperatureUnit(String name, String degf) {
        }
    }
}

/*
 * In-memory thermometer whose sensor values live in one float array that the inner SimulatedSensor
 * objects read by index. Callers drive it through setReading and setBatteryLevel, which emit
 * update and battery events only once the device is ready or connected. startMeasurement walks the
 * connection states and sends the first events, and disconnect reverses it. SimulationTransport
 * finds devices through the static instances list.
 */
package app.ble;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A thermometer without hardware, found by SimulationTransport (type 128). Its sensors hold the
 * readings they are given; connecting, readings and battery go out as the same events a real
 * device sends.
 */
public class SimulatedDevice extends BaseDevice implements ExtendedThermometer {
    /**
     * The constructor does not add to this shared list. Devices appear in SimulationTransport
     * scans only after being added here, and only while calibrated.
     */
    public static List<SimulatedDevice> instances = new ArrayList<>();


    public static List<SimulatedDevice> getInstances() {
        return instances;
    }

    public final String name;
    /**
     * The varargs array is stored as given, so a caller passing an array shares it. Its length
     * fixes the sensor count, and setReading needs an index below it.
     */
    public final float[] readings;
    public int batteryLevel;
    public boolean calibrated = true;
    public TemperatureUnit unit = TemperatureUnit.CELSIUS;

    /**
     * @param readings first reading of each sensor, in Celsius
     */
    public SimulatedDevice(Context context, String address, String name, int batteryLevel, float... readings) {
        // Transport type 128 ties the device to SimulationTransport, and the device starts
        // DISCONNECTED. readings is assigned before syncCache runs, since getCacheSize and the
        // sensors read it.
        super(context, address, 128, ConnectionState.DISCONNECTED);
        this.name = name;
        this.batteryLevel = batteryLevel;
        this.readings = readings;
        syncCache();
    }

    /**
     * A new reading of one sensor; a connected device reports it at once.
     */
    public void setReading(int index, float value) {
        readings[index] = value;
        if (isReady()) {
            sendUpdateEvent(System.currentTimeMillis());
        }
    }

    public void setBatteryLevel(int level) {
        batteryLevel = level;
        if (isConnected()) {
            sendBatteryEvent(level, System.currentTimeMillis());
        }
    }

    @Override
    public void startMeasurement() {
        long now = System.currentTimeMillis();
        // Both transitions carry the same time, so listeners see CONNECTING and then CONNECTED.
        // Receiving is switched on before the battery and update events go out.
        setConnectionState(ConnectionState.CONNECTING, now);
        setConnectionState(ConnectionState.CONNECTED, now);
        setReceiving(true);
        sendBatteryEvent(batteryLevel, now);
        sendUpdateEvent(now);
    }

    @Override
    public void disconnect() {
        setReceiving(false);
        setConnectionState(ConnectionState.DISCONNECTED, System.currentTimeMillis());
    }

    @Override
    public boolean isCalibrated() {
        return calibrated;
    }

    @Override
    public float getTemperature() {
        // A device with no sensors reports -9999.0F, the same marker AbstractReading uses.
        return readings.length == 0 ? -9999.0F : readings[0];
    }

    @Override
    public long getTimestamp() {
        return System.currentTimeMillis();
    }

    @Override
    public int getCacheSize() {
        return readings.length;
    }

    @Override
    public Probe createCacheEntry(int index) {
        return new SimulatedSensor(index);
    }

    @Override
    public TemperatureUnit getUnit(Probe.SensorType sensor) {
        // Only temperature follows the settable unit; every other sensor type reports its fixed
        // unit.
        return sensor == Probe.SensorType.TEMPERATURE ? unit : sensor.unit;
    }

    @Override
    public void setUnit(Probe.SensorType sensorType, TemperatureUnit unit) {
        // Other sensor types are ignored and send no event.
        if (sensorType == Probe.SensorType.TEMPERATURE) {
            this.unit = unit;
            sendUpdateEvent(System.currentTimeMillis());
        }
    }

    @Override
    public void selectSensor(int index) {
    }

    @Override
    public void setChannel(int index) {
    }

    @Override
    public void reset() {
        // Reports a successful access completion at once without changing any state.
        sendAccessCompleteEvent(true);
    }

    @Override
    public String getName() {
        return "1.0";
    }

    @Override
    public String getDescription() {
        return "1.0";
    }

    @Override
    public String getSensorLabel() {
        return "1.0";
    }

    @Override
    public String getUnitLabel() {
        return name;
    }

    @Override
    public int getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public String getModel() {
        return DeviceType.SIMULATED.label;
    }

    @Override
    public String getManufacturer() {
        return "Simulation";
    }

    @Override
    public String getFirmwareVersion() {
        // Built from the address; this is what SimulationTransport logs for each device.
        return "SIM-" + address;
    }

    @Override
    public int getSampleCount() {
        return readings.length;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.SIMULATED;
    }

    public class SimulatedSensor extends AbstractReading {
        public String label;
        /**
         * Both limits start at the marker, so isValid is false until setScale stores another
         * value. clearData and resetValue in AbstractReading write the marker back through
         * setOffset and setScale.
         */
        public float low = -9999.0F;
        public float high = -9999.0F;

        public SimulatedSensor(int index) {
            super(index);
            label = "Sensor " + (index + 1);
        }

        @Override
        public InputType getType() {
            return InputType.INPUT_TYPE_SIMULATED;
        }

        @Override
        public float getValue() {
            // Read live from the device array, so a value passed to setReading shows here without
            // copying.
            return readings[getIndex()];
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public boolean matchesName(String lookup) {
            label = lookup;
            return true;
        }

        @Override
        public float getMinValue() {
            return low;
        }

        @Override
        public float getMaxValue() {
            return high;
        }

        @Override
        public void setOffset(float newOffset) {
            low = newOffset;
        }

        @Override
        public void setScale(float newScale) {
            high = newScale;
        }

        @Override
        public Thermometer getThermometer() {
            return SimulatedDevice.this;
        }
    }
}

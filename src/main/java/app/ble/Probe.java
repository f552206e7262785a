/*
 * Defines the contract for one input of a Thermometer, with value range, offset, scale and enable
 * state. InputType attaches a display label and a min/max range to each kind of input, and
 * SensorType ties a kind of measurement to its default unit.
 */
package app.ble;

/**
 * Represents a probe input for a Thermometer Device.
 */

public interface Probe {

    static class ValueRange {
        public float min;
        public float max;

        /**
         * Stores the bounds as given, without checking that min is not above max.
         */
        public ValueRange(float v1, float v2) {
            min = v1;
            max = v2;
        }
    }

    InputType getType();

    boolean isValid();

    float getMinValue();

    float getMaxValue();

    void setOffset(float newOffset);

    void setScale(float newScale);

    void resetValue();

    Thermometer getThermometer();


    boolean isEnabled();

    void clearData();

    enum InputType {
        INPUT_TYPE_UNKNOWN("(Unknown type)", -273, 500, SensorType.UNKNOWN),
        INPUT_TYPE_K_THERMOCOUPLE("Detachable type-K Thermocouple", -200, 1372, SensorType.TEMPERATURE),
        INPUT_TYPE_K_THERMOCOUPLE_FIXED("Fixed type-K Thermocouple", -50, 300, SensorType.TEMPERATURE),
        INPUT_TYPE_INFRARED_TYPE_1("Infrared (Type 1)", -50, 350, SensorType.TEMPERATURE),
        INPUT_TYPE_SIMULATED("Simulated", -200, 1372, SensorType.TEMPERATURE),
        INPUT_TYPE_INTERNAL_THERMISTOR("Internal Thermistor", 0, 50, SensorType.TEMPERATURE),
        INPUT_TYPE_EXTERNAL_THERMISTOR("External Thermistor", -40, 125, SensorType.TEMPERATURE),
        INPUT_TYPE_T_THERMOCOUPLE("T Thermocouple", -100, 400, SensorType.TEMPERATURE),
        INPUT_TYPE_HUMIDITY_TEMPERATURE("Humidity Temperature", -20, 85, SensorType.TEMPERATURE),
        INPUT_TYPE_HUMIDITY("Humidity", 0, 100, SensorType.HUMIDITY),
        /**
         * Both external thermistor constants share one label, so toString cannot tell them apart.
         */
        INPUT_TYPE_EXTERNAL_THERMISTOR_CONNECTOR("External Thermistor", -40, 125, SensorType.TEMPERATURE);

        public String label;
        /**
         * Each constant holds one mutable ValueRange returned to every caller of getRange, so
         * changing min or max on it changes the range for every probe of that type.
         */
        public ValueRange range;

        InputType(String descriptor, float min, float max, SensorType sensor) {
            label = descriptor;
            range = new ValueRange(min, max);
        }


        @Override
        public String toString() {
            return label;
        }

        public ValueRange getRange() {
            return range;
        }
    }

    enum SensorType {
        /**
         * TEMPERATURE defaults to Celsius, while humidity and acidity map to their own
         * TemperatureUnit members.
         */
        UNKNOWN(Thermometer.TemperatureUnit.UNKNOWN), TEMPERATURE(Thermometer.TemperatureUnit.CELSIUS), HUMIDITY(Thermometer.TemperatureUnit.RELATIVEHUMIDITY), ACIDITY(Thermometer.TemperatureUnit.PH);

        public Thermometer.TemperatureUnit unit;

        SensorType(Thermometer.TemperatureUnit unit) {
            this.unit = unit;
        }
    }

    boolean matchesName(String lookup);

    float getValue();

    int getIndex();

    String getLabel();

}

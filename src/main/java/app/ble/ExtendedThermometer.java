/*
 * Extends the Thermometer contract with a query for calibration state.
 */
package app.ble;

public interface ExtendedThermometer extends Thermometer {
    boolean isCalibrated();
}

/*
 * Looks up one thermometer through ThermalManager by the address in the intent and, if none is
 * found, shows a toast and closes. Otherwise it shows the device's label and a two-choice radio
 * group for the temperature unit. The group is checked from the device's current unit before the
 * listener is attached, so the initial check never writes back. Each later change sets the unit on
 * the device straight away.
 */
package com.daldadex.component.activity;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daldadex.R;

import app.ble.Probe;
import app.ble.ThermalManager;
import app.ble.Thermometer;

/**
 * Settings of one thermometer, found by the address in the "deviceaddress" extra: its
 * temperature unit.
 */
public class DeviceSettingsActivity extends AppCompatActivity {

    private Thermometer device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = ThermalManager.getInstance(this).getDeviceByAddress(getIntent().getStringExtra("deviceaddress"));
        if (device == null) {
            Toast.makeText(this, R.string.thermometer_not_found, Toast.LENGTH_SHORT).show();
            finish();
            // finish() does not end onCreate, so without this return the code below would
            // dereference the null device.
            return;
        }
        setContentView(R.layout.activity_device_settings);
        setTitle(device.getUnitLabel());
        ((TextView) findViewById(R.id.device_settings_name)).setText(device.getUnitLabel());
        RadioGroup units = findViewById(R.id.device_settings_unit);
        // Any unit other than FAHRENHEIT shows Celsius as checked.
        boolean fahrenheit = device.getUnit(Probe.SensorType.TEMPERATURE) == Thermometer.TemperatureUnit.FAHRENHEIT;
        units.check(fahrenheit ? R.id.device_settings_fahrenheit : R.id.device_settings_celsius);
        units.setOnCheckedChangeListener((group, checkedId) -> device.setUnit(Probe.SensorType.TEMPERATURE,
                checkedId == R.id.device_settings_fahrenheit ? Thermometer.TemperatureUnit.FAHRENHEIT : Thermometer.TemperatureUnit.CELSIUS));
    }
}

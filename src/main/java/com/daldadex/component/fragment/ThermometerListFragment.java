/*
 * Shows the devices held by the shared ThermalManager in a list and keeps that list current from
 * the manager's events. onCreateView gets the manager and builds the adapter over
 * manager.getDevices(). It then registers one listener whose callbacks redraw either the whole
 * list or a single row, and starts a scan at once. scan() first checks the Bluetooth runtime
 * permissions; when any is missing it asks for them and starts again from
 * onRequestPermissionsResult. The handle kept from registration is passed back to the manager in
 * onDestroyView.
 */
package com.daldadex.component.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.daldadex.R;

import java.util.Arrays;

import adapters.DeviceListAdapter;
import app.ble.ThermalManager;
import app.ble.Thermometer;
import app.ble.TransportManager;
import listeners.ItemActionListener;

/**
 * Lists the thermometers that ThermalManager finds on its transports (Bluetooth LE, cloud loggers,
 * simulation); a row connects, shows the reading and battery, and opens info, delete and
 * settings.
 */
public class ThermometerListFragment extends Fragment {

    /**
     * Passed to setScanOptions for every transport type each time scan() gets past the permission
     * check.
     */
    private static final int SCAN_SECONDS = 10;
    /**
     * Request code that ties onRequestPermissionsResult to the request made in scan(); results
     * with any other code are ignored.
     */
    private static final int BLUETOOTH_PERMISSIONS = 4301;

    private ThermalManager manager;
    /**
     * Returned by registerListener and handed back to the manager in onDestroyView.
     */
    private Object listenerHandle;
    private DeviceListAdapter adapter;
    /**
     * Shows the scanning state, the scan result or the permission message; whichever of these
     * writes last is what the user sees.
     */
    private TextView status;

    public static ThermometerListFragment newInstance() {
        return new ThermometerListFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thermometers, container, false);
        manager = (ThermalManager) ThermalManager.getInstance(requireContext());
        if (!manager.getTransportTypes().contains(128)) {
            manager.setPollRates(Arrays.asList(1, 2, 128));
        }
        status = view.findViewById(R.id.thermometer_status);
        // Row actions come back through this listener; a change or a click redraws only that row
        // through refreshDevice.
        adapter = new DeviceListAdapter(requireContext(), manager.getDevices(), new ItemActionListener<Thermometer>() {
            @Override
            public void onItemChanged(Thermometer item) {
                adapter.refreshDevice(item);
            }

            @Override
            public void onItemRemoved(Thermometer item) {
                manager.addDevice(item);
            }

            @Override
            public void onItemClicked(Thermometer item) {
                adapter.refreshDevice(item);
            }
        });
        ((ListView) view.findViewById(R.id.thermometer_list)).setAdapter(adapter);
        view.findViewById(R.id.thermometer_scan).setOnClickListener(v -> scan());
        // A device being added or deleted changes the number of rows, so those two events redraw
        // the whole list; the other events concern one device and redraw only its row. The string
        // is the name the listener is registered under.
        listenerHandle = manager.registerListener(new TransportManager.EmptyEventListener() {
            @Override
            public void onNewDevice(Thermometer device, long timestamp) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDeviceDeleted(String addr, int modality) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onConnectionChanged(Thermometer device, Thermometer.ConnectionState newState, long time) {
                adapter.refreshDevice(device);
            }

            @Override
            public void onDeviceReady(Thermometer device, long timestamp) {
                adapter.refreshDevice(device);
            }

            @Override
            public void onDeviceUpdated(Thermometer device, long timestamp) {
                adapter.refreshDevice(device);
            }

            @Override
            public void onBatteryLevel(Thermometer device, int percent, long timestamp) {
                adapter.refreshDevice(device);
            }

            @Override
            public void onScanResult(int transportType, TransportManager.ScanStatus errorCode, int deviceCount, String errorMessage) {
                // An error message from the transport wins; otherwise the count shown is the size
                // of the manager's whole device list, not the deviceCount reported by this one
                // transport.
                status.setText(errorMessage != null ? errorMessage : getString(R.string.thermometer_found, manager.getDevices().size()));
            }
        }, "ThermometerListFragment");
        // The scan starts as soon as the view is built; status is already bound at this point, so
        // scan() can write to it.
        scan();
        return view;
    }

    /** The runtime permissions a Bluetooth scan needs: scan and connect from Android 12, the location before. */
    private static String[] scanPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[] {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
    }

    private void scan() {
        // One missing permission is enough to request the whole set again and stop; the scan then
        // restarts from onRequestPermissionsResult, and only when every result is granted.
        for (String permission : scanPermissions()) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(scanPermissions(), BLUETOOTH_PERMISSIONS);
                return;
            }
        }
        status.setText(R.string.thermometer_scanning);
        // Every transport the manager reports gets the same scan length; results come back later
        // through onScanResult.
        for (int type : manager.getTransportTypes()) {
            manager.setScanOptions(type, SCAN_SECONDS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != BLUETOOTH_PERMISSIONS) return;
        // A request made while another is unanswered gets an empty answer, which grants nothing.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // A denial leaves the scan unstarted and explains why in the status line; the scan button
        // goes through the permission check again.
        if (granted) scan(); else status.setText(R.string.thermometer_permission_required);
    }

    @Override
    public void onDestroyView() {
        // Hands back the handle that registerListener returned while adapter and status still
        // belong to this view.
        manager.dispatch(listenerHandle);
        super.onDestroyView();
    }
}

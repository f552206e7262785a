/*
 * Scans for Bluetooth LE thermometers through the Android adapter and keeps each known device's
 * connection state in step with scans and with the adapter being switched on or off. Construction
 * checks for Bluetooth and LE support and registers a state receiver. onScanStarted clears the
 * per-scan address set and calls startNativeScan, found devices pass through onDeviceFound once
 * per address, and onScanStopped stops the native scan and completes with SUCCESS. onScanEnded
 * then marks every device that is not connected or connecting as DISCONNECTED if the scan saw it
 * and UNAVAILABLE if not, and CompatBleScanner supplies the native scan through LeScanCallback.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.advertising.AdvertisementData;

public abstract class BleTransportAdapter extends ScanAdapter {

    /**
     * Set in stopScan2 and left non-null only when a manager, an adapter and LE support are all
     * present.
     */
    public BluetoothAdapter        bluetoothAdapter         = null;
    /**
     * Addresses reported during the current scan; cleared at each scan start.
     */
    public Set<String>             seenAddresses            = new HashSet<>();
    public boolean                 scanning                 = false;

    public BleTransportAdapter(Context applicationContext, String displayName, ScanAdapter.ScanCallback owner) throws DeviceException {
        super(applicationContext, 1, displayName, owner);
        // stopScan2 runs inside the constructor, after stateReceiver and seenAddresses are
        // initialised, and any DeviceException it throws aborts construction. A subclass override
        // runs before that subclass's own field initialisers.
        stopScan2();
    }

    /**
     * On STATE_ON every device that is not UNSUPPORTED is set DISCONNECTED, and on STATE_OFF it is
     * set UNAVAILABLE; the turning states only log. Each device is cast to BaseDevice, so every
     * device from findDevices must be one.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if( action.equals( BluetoothAdapter.ACTION_STATE_CHANGED )) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch( state ) {
                    case BluetoothAdapter.STATE_ON:
                        for( Thermometer device : findDevices() ) {
                            if( device.getConnectionState() != Thermometer.ConnectionState.UNSUPPORTED ) {
                                Log.d("BLEAdapter", device.getUnitLabel() + ": Bluetooth Adapter has turned on - device became disconnected");
                                ((BaseDevice) device).setConnectionState(Thermometer.ConnectionState.DISCONNECTED, System.currentTimeMillis());
                            }
                        }
                        break;

                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d( "BLEAdapter", "Bluetooth Adapter is turning on" );
                        break;

                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d( "BLEAdapter", "Bluetooth Adapter is turning off" );
                        break;

                    case BluetoothAdapter.STATE_OFF:
                        for( Thermometer device : findDevices() ) {
                            if( device.getConnectionState() != Thermometer.ConnectionState.UNSUPPORTED ) {
                                Log.d("BLEAdapter", device.getUnitLabel() + ": Bluetooth Adapter has turned off - device became unavailable");
                                ((BaseDevice) device).setConnectionState(Thermometer.ConnectionState.UNAVAILABLE, System.currentTimeMillis());
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * debugMode is not consulted: each call builds a new CompatBleScanner, whose constructor may
     * throw DeviceException.
     */
    public static ScanAdapter create(Context applicationContext, ScanCallback callback, boolean debugMode) throws DeviceException {
        return new CompatBleScanner(applicationContext, callback);
    }

    /**
     * Registers stateReceiver, then fetches the Bluetooth manager and adapter and checks the LE
     * system feature, throwing DeviceException at the first one missing. When LE support is
     * missing, bluetoothAdapter is reset to null before the throw.
     */
    public void stopScan2() throws DeviceException {
        getContext().registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) throw new DeviceException("Cannot connect to system Bluetooth");

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null)
            throw new DeviceException("Cannot communicate with system Bluetooth Adapter");

        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            bluetoothAdapter = null;
            throw new DeviceException("Bluetooth Low Energy not supported by this device");
        }
    }

    @Override
    public void onScanEnded(TransportManager.ScanStatus reason, List<Thermometer> results) {
        Log.d( "BLEAdapter", "Post-Scan Adjustments" );

        // Both failure cases leave inScan false for every device, because an empty list and a null
        // list contain nothing, so all devices not connected or connecting become UNAVAILABLE.
        // Other reasons keep the results as passed.
        switch( reason ) {
            case FAILURE_SERVICE_NOT_CONNECTED:
                Log.d( "BLEAdapter:PSA", "Service Not Connected" );
                results = new ArrayList<>();
                break;

            case FAILURE_SCAN_IN_PROGRESS:
                Log.d( "BLEAdapter:PSA", "Scan In Progress" );
                results = null;
                break;
        }

        Log.d( "BLEAdapter:PSA", "Num of devices for this transport:" + findDevices().size() );

        for( Thermometer device : findDevices() ) {
            boolean inScan = results != null && results.contains( device );

            Log.d( "BLEAdapter:PSA", "Device: " + device.getUnitLabel() + ", current state: " + device.getConnectionState().name() + ": " + (inScan ? "was found in scan" : "WAS NOT found in scan" ));

            // A connected or connecting device keeps its state; any other becomes DISCONNECTED if
            // seen and UNAVAILABLE if not. For example, a DISCONNECTED device missing from results
            // turns UNAVAILABLE. Devices that are not BaseDevice are skipped.
            switch(device.getConnectionState()) {
                case CONNECTED:
                case CONNECTING:
                    // do nothing
                    break;

                default:
                    if( device instanceof BaseDevice ) {
                        ((BaseDevice) device).setConnectionState(inScan ? Thermometer.ConnectionState.DISCONNECTED : Thermometer.ConnectionState.UNAVAILABLE, System.currentTimeMillis() );
                    }
                    break;
            }
        }
    }

    public abstract boolean startNativeScan();

    public abstract void stopNativeScan();

    @Override
    public final void onScanStarted()  {
        // With Bluetooth off only a toast is shown and no scan result is reported, so isScanning
        // stays false.
        if( !isBluetoothEnabled() ) {
            Toast.makeText( getContext(), "Bluetooth not enabled", Toast.LENGTH_SHORT ).show();
            return;
        }

        // A second start while scanning is ignored, so seenAddresses is not cleared mid-scan.
        if( isScanning() ) {
            return;
        }

        seenAddresses.clear();

        // scanning is set only after the native scan has started. On failure the scan is finished
        // at once with FAILURE_UNSPECIFIED.
        if( !startNativeScan() ) {
            finishScan( TransportManager.ScanStatus.FAILURE_UNSPECIFIED );
            Log.e( "BLEAdapter", "Error with scanning" );
        } else {
            scanning = true;
            Log.d( "BLEAdapter", "BLE Scan Started." );
        }
    }

    @Override
    public final boolean onScanStopped() {
        Log.d("BLEAdapter", "BLE: stopScan" );
        // Returns false without reporting when no scan is active, so a stop is reported at most
        // once per successful start.
        if( !isScanning() ) {
            Log.d( "BLEAdapter", "stopScan() = scanning was not active" );
            return false;
        }

        Log.d( "BLEAdapter", "stopping scan.." );
        stopNativeScan();
        // Cleared before onScanCompleted, so isScanning reads false to anything that call reaches.
        scanning = false;

        onScanCompleted( TransportManager.ScanStatus.SUCCESS );
        return true;
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    @Override
    public boolean isAvailable() {
        // Unlike isBluetoothEnabled, this dereferences bluetoothAdapter directly. A constructed
        // instance has it set, since the constructor throws otherwise.
        return bluetoothAdapter.isEnabled();
    }

    /*
     * Adds each scanned device only once per scan, keyed by its address.
     */
    public void onDeviceFound(BluetoothDevice nativeDevice, AdvertisementData advertisement ) {
        // The BleDevice is built from the first advertisement seen for an address. Later
        // advertisements from that address in the same scan are dropped.
        if(!seenAddresses.contains(nativeDevice.getAddress())) {
            seenAddresses.add(nativeDevice.getAddress());
            addDevice(new BleDevice(getContext(), nativeDevice, advertisement));
        }
    }

    public static class CompatBleScanner extends BleTransportAdapter {

        /**
         * Created by stopScan2 during the super constructor. It has no field initialiser, which
         * would run afterwards and overwrite it. The same object goes to startLeScan and
         * stopLeScan.
         */
        public BluetoothAdapter.LeScanCallback leCallback;

        public CompatBleScanner(Context applicationContext, ScanCallback owner) throws DeviceException {
            super(applicationContext, "Bluetooth LE Scanner(Compat)", owner );
        }

        @Override
        public void stopScan2()  throws DeviceException {
            super.stopScan2();

            leCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan( final BluetoothDevice nativeDevice, int rssi, byte[] advertisementBytes ) {
                    AdvertisementData advertisement = AdvertisementData.parse( advertisementBytes );

                    // Filtered through hasVendorMarker, which needs manufacturer data under id
                    // 886; a rejected advertisement is only logged.
                    if( matchesFilter(CompatBleScanner.this, advertisement) ) {
                        onDeviceFound(nativeDevice, advertisement);
                    } else {
                        Log.d( "BLEAdapter(Compat)", String.format( "Non Acme device detected in scan : %s , %s", advertisement.getName(), nativeDevice.getAddress() ) );
                    }

                }
            };
        }

        public static boolean matchesFilter(CompatBleScanner compatBleScanner, AdvertisementData advertisement) {
            return compatBleScanner.hasVendorMarker(advertisement);
        }

        @Override
        public boolean startNativeScan() {
            Log.d( "BLEAdapter(Compat)", "COMPAT SCAN STARTED" );
            // Returns false without scanning when Bluetooth is off, which makes onScanStarted
            // finish with FAILURE_UNSPECIFIED; otherwise returns the result of startLeScan.
            return isBluetoothEnabled() && bluetoothAdapter.startLeScan( leCallback );
        }

        @Override
        public void stopNativeScan() {
            // Nothing is called while Bluetooth is off.
            if( isBluetoothEnabled() ) bluetoothAdapter.stopLeScan( leCallback );
        }

        public final boolean hasVendorMarker(AdvertisementData advertisement) {
            return advertisement.getManufacturerData( 886 ) != null;
        }
    }

    /**
     * Null-safe check used before the adapter is touched for scanning.
     */
    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }
}

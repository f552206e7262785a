/*
 * Single process-wide manager that owns one scan adapter per transport type code, tracks the
 * devices they report and announces changes as local broadcast Intents. Construction or
 * setPollRates runs initTransports, which creates an adapter for each requested type and drops the
 * types that fail. Adapters call back through the ScanCallback methods. Found devices enter both
 * the devices list and devicesByAddress, keyed by getSoftwareVersion, and removals take them out
 * of both. Lookups by address go through that map, so the list and map must be changed together.
 */
package app.ble;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThermalManager extends TransportManager implements ScanAdapter.ScanCallback {

    public static ThermalManager               instance;
    /**
     * Keyed by getSoftwareVersion, the same value the broadcasts send as the address extra.
     */
    public final Map<String, Thermometer>      devicesByAddress     = new ConcurrentHashMap<>();
    public final List<Thermometer>             devices              = new CopyOnWriteArrayList<>();
    /**
     * Only BLE (1) by default; initTransports may replace this with the subset that could be
     * built.
     */
    public List<Integer>                       transportTypes       = Arrays.asList(1);
    public final Map<Integer, ScanAdapter>     transports           = new HashMap<>();
    public Context                             context;
    public boolean                             debugMode;

    /**
     * A first call here creates the manager with debugMode false. Once it exists, every call
     * returns the same instance.
     */
    public static TransportManager getInstance( Context context) {
        return getOrCreate( context, false );
    }

    /**
     * Synchronized so that concurrent first calls build one instance. A null context is rejected
     * only when nothing has been built yet, and the application context is kept instead of the one
     * passed.
     */
    public static synchronized TransportManager getOrCreate(Context context, boolean debugMode) {
        if( instance == null ) {
            if (context == null) throw new IllegalArgumentException("Context is null");

            instance = new ThermalManager(context.getApplicationContext(), debugMode);
            Log.i("Thermalib", "Version " + instance.getVersion());
        }
        return instance;
    }

    public ThermalManager(Context context,  boolean debugMode) {
        this.context = context;
        this.debugMode = debugMode;
        // context and debugMode are assigned first because adapter creation in initTransports
        // reads them.
        initTransports();
    }

    public final void addDevice2(Thermometer device){
        // The contains check uses Thermometer equality, so a device already listed is neither
        // re-added nor broadcast again.
        if(!devices.contains(device)){
            devices.add(device);
            devicesByAddress.put( device.getSoftwareVersion(), device );
            broadcastNewDevice(device);
        }
    }

    public Thermometer findDevice( String address ) {
        // Null and empty addresses return null without touching the map, since ConcurrentHashMap
        // rejects a null key.
        return address == null || address.equals( "" ) ? null : devicesByAddress.get( address );
    }

    public List<Integer> getTransportTypes() {
        return transportTypes;
    }

    @Override
    public void onScanFinished(ScanAdapter adapter, ScanStatus reason, List<Thermometer> devices) {
        // A null device list counts as 0, and the error message is null only on SUCCESS.
        broadcastScanComplete(
                adapter.getType(),
                reason,
                devices == null ? 0 : devices.size(),
                reason == ScanStatus.SUCCESS ? null : String.format( "Scan failed: %s", reason.getMessage() )
        );
    }

    @Override
    public void onDeviceAuthorized(ScanAdapter adapter, Thermometer device, boolean permissionGranted, String reason) {
        // The revoked-access broadcast goes out whether or not the device was listed.
        if( devices.remove( device ) ) {
            devicesByAddress.remove( device.getSoftwareVersion() );
        }
        broadcastAccessRevoked( device, permissionGranted, reason );
    }

    @Override
    public void onDeviceFound(ScanAdapter adapter, Thermometer device) {
        // Only an unlisted device is added and then sent an update event, and it must be a
        // BaseDevice for the cast.
        if (device != null && !devices.contains(device)) {
            addDevice2( device );
            ((BaseDevice) device).sendUpdateEvent(System.currentTimeMillis());
        }
    }

    @Override
    public void onDeviceLost(ScanAdapter adapter, Thermometer device) {
        // Only broadcasts; the device stays in the list and map.
        broadcastRemoteScan( device );
    }

    @Override
    public boolean addDevice(Thermometer device) {
        // Removes rather than adds. A listed device is disconnected if connected, dropped from
        // list and map, announced as removed, and true is returned; an unlisted device gives false
        // and nothing happens.
        boolean shouldRemove = devices.contains( device );

        if ( shouldRemove ){
            if(device.isConnected()){
                device.disconnect();
            }
            devices.remove( device );
            devicesByAddress.remove( device.getSoftwareVersion() );
            broadcastDeviceRemoved( device );
        }
        return shouldRemove;
    }

    @Override
    public void dispatch( Object listener ) {
        // Unregisters a receiver previously returned by registerListener.
        ReceiverRegistry.unregisterReceiver( getContext(), listener );
    }

    @Override
    public List<Thermometer> getDevices() {
        return devices;
    }

    @Override
    public Thermometer getDevice(String address, int type) {
        // Null unless the address is known and the device's mode equals type; for example, a
        // device with mode 1 asked for with type 128 gives null.
        return address == null || address.length() == 0 || findDevice( address ) == null || findDevice( address ).getMode() != type ? null : findDevice( address );
    }

    @Override
    public Thermometer getDeviceByAddress(String address) {
        return findDevice( address );
    }

    @Override
    public Object registerListener(EventListener listener, String tag) {
        if( listener == null ) throw new IllegalArgumentException( "Can not register null callback" );

        // The returned receiver is the handle dispatch later needs to unregister it.
        EventReceiver receiver = new EventReceiver( listener, tag );
        ReceiverRegistry.registerReceiver( getContext(), receiver );
        return receiver;
    }

    @Override
    public void connect(Thermometer device) throws DeviceException {
        if( device == null ) throw new DeviceException("revokeDeviceAccess() called with device == null");

        // Any device that is not DISCONNECTED is disconnected before connecting again.
        if( device.getConnectionState() != Thermometer.ConnectionState.DISCONNECTED ) {
            device.disconnect();
        }

        int transportType = device.getMode();
        // Looks only in transports, without creating the adapter as getTransportAdapter would, so
        // the device's transport must already be built.
        ScanAdapter adapter = transports.get( device.getMode() );

        if( adapter == null ) {
            throw new IllegalArgumentException(String.format("revokeDeviceAccess(): unrecognised transport type: %d", transportType));
        }
        adapter.connectDevice( device );
    }

    @Override
    public void setPollRates(List<Integer> transportTypes) {
        // Adapters are rebuilt for the new types, and types whose adapter fails are removed from
        // transportTypes.
        this.transports.clear();
        this.transportTypes = transportTypes;
        initTransports();
    }

    @Override
    public boolean setScanOptions(int transportType, int options) {
        ScanAdapter transport = getTransportAdapter( transportType );

        if( transport == null ) {
            Log.d( "ThermaLib", "Null TransportAdapter" );
            return false;
        } else {
            // getTransportAdapter may create the adapter here; the scan response is returned as
            // is.
            boolean showKnownDevices = transport.startScan( options );
            Log.d( "ThermaLib", "Scan started with response = " + showKnownDevices );
            return showKnownDevices;
        }
    }

    public final ScanAdapter getTransportAdapter(int type ) {
        ScanAdapter adapter = transports.get( type );
        // Creates an adapter only for a listed type. A DeviceException or an unhandled type code
        // leaves null, which is not cached, so a later call tries again.
        if( adapter == null && transportTypes.contains( type ) ) {
            try {
                switch (type) {
                    case 128:
                        adapter = new SimulationTransport(context, "SimulationAdapter", this);
                        break;
                    case 1:
                        adapter = BleTransportAdapter.create(context, this, debugMode);
                        break;
                    case 2:
                        adapter = CloudAdapter.getInstance(context, this);
                        break;
                }
            } catch( DeviceException e ) {
                Log.e( "ThermaLib", "COULD NOT CREATE TRANSPORT ADAPTER FOR: " + ThermaUtils.transportName( type ) + ": " + e.getMessage() );
                adapter = null;
            }
        }

        if( adapter != null ){
            // Cached adapters are reused until setPollRates clears the map.
            transports.put( type, adapter );
        }
        return adapter;
    }

    public final void broadcastScanComplete(int type, ScanStatus reason, int devices, String errMsg) {
        // The ScanStatus goes in as a Serializable extra, and errMsg may be null.
        Intent intent =
                new Intent("uk.co.etiltd.thermalib.dscncmplt")
                        .putExtra("uk.co.etiltd.thermalib.dtrntyp", type)
                        .putExtra("uk.co.etiltd.thermalib.dcount", devices)
                        .putExtra("uk.co.etiltd.thermalib.dscnerrnum", reason)
                        .putExtra("uk.co.etiltd.thermalib.dmsg", errMsg);
        sendBroadcast( intent );
    }

    public final void broadcastNewDevice( Thermometer device ) {
        sendBroadcast( new Intent("uk.co.etiltd.thermalib.dnew").putExtra("uk.co.etiltd.thermalib.daddr", device.getSoftwareVersion()) );
    }
    public final void broadcastDeviceRemoved( Thermometer device ) {
        sendBroadcast( new Intent("uk.co.etiltd.thermalib.ddel")
                               .putExtra("uk.co.etiltd.thermalib.daddr", device.getSoftwareVersion())
                               .putExtra("uk.co.etiltd.thermalib.dtrntyp", device.getMode()));
    }

    public final void broadcastRemoteScan( Thermometer device ) {
        sendBroadcast( new Intent("uk.co.etiltd.thermalib.remotesc")
                               .putExtra("uk.co.etiltd.thermalib.daddr", device.getSoftwareVersion())
                               .putExtra("uk.co.etiltd.thermalib.dtrntyp", device.getMode()));
    }

    public final boolean sendBroadcast( Intent intent ) {
        // LocalBroadcastManager keeps these Intents inside the app process; the result is true
        // when any registered receiver matched.
        return androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast( intent );
    }

    public Context getContext() {
        return context;
    }

    public final void broadcastAccessRevoked( Thermometer device, boolean code, String reason ) {
        sendBroadcast( new Intent("uk.co.etiltd.thermalib.dvrvaccmpl")
                               .putExtra("uk.co.etiltd.thermalib.daddr", device.getSoftwareVersion())
                               .putExtra("uk.co.etiltd.thermalib.dtrntyp", device.getMode())
                               .putExtra("uk.co.etiltd.thermalib.rqok", code)
                               .putExtra("uk.co.etiltd.thermalib.rqfailmsg", reason == null ? "" : reason));
    }

    public final boolean ensureTransport( int key ) {
        // True only when the type is listed and an adapter exists or can be made.
        boolean ok = transportTypes.contains( key ) && getTransportAdapter( key ) != null;
        if( !ok ) Log.e( "ThermaLib", "Couldn't get transport adapter for " + ThermaUtils.transportName(key) );
        return ok;
    }

    public final void initTransports() {
        List<Integer> supportedTransports = new ArrayList<>();

        for( Integer i : getTransportTypes() ) {
            if( ensureTransport( i ) ) {
                Log.d( "ThermaLib", "Transport added: " + ThermaUtils.transportName( i ) );
                supportedTransports.add( i );
            }
        }

        // Example: types [1, 128] with BLE unsupported leave [128] and log 1 unsupported, and a
        // later getTransportAdapter(1) returns null because 1 is no longer listed.
        if( supportedTransports.size() != getTransportTypes().size() ) {
            Log.e( "ThermaLib", String.format( "%d requested transports cannot be supported",
                                               getTransportTypes().size() - supportedTransports.size() ) );
            transportTypes = supportedTransports;
        }
    }


    public String getVersion() {
        return "2.0.1";
    }
}

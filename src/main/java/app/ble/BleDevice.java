/*
 * Manages one Bluetooth LE thermometer connection and the staged setup that follows it.
 * startMeasurement opens a GATT link through openGatt, and GattCallback then drives each step:
 * service discovery hands the services to the read protocol, the enable characteristics are read,
 * and the value read picks a sensor protocol through setProtocol. That protocol's characteristics
 * are then read, and a queued callback runs initialiseDevice to turn on forwarding. GATT reads and
 * writes go through GattCommandQueue, and each result callback calls onCommandComplete so the next
 * command can run. The characteristic sets filled by findAndRegisterCharacteristic hold
 * per-connection state and are emptied on every connect and close; sensor accessors delegate to
 * mSensorProtocol and device-info accessors to mReadProtocol.
 */
package app.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.queue.CommandQueue;
import app.advertising.AdvertisementData;

/**
 * Represents a probe device.
 */
@SuppressLint ("DefaultLocale")
public class BleDevice extends BaseDevice {

    // UUID of the standard Client Characteristic Configuration descriptor (0x2902);
    // onDescriptorWrite acts only on writes to this descriptor.
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // Retry window in milliseconds, measured by computeConnectionState from the mConnectStartTime
    // that startMeasurement records.
    private static final long MAX_CONNECT_TIME = 5000L;
    // startMeasurement loads this into mConnectRetries, so one request gets the first attempt plus
    // up to two reconnects, all within MAX_CONNECT_TIME.
    private static final int NUM_CONNECT_RETRIES = 2;
    // Static, so it is shared by every instance; isBluetoothOn looks it up lazily and tries again
    // on a later call if the lookup gave null.
    private static BluetoothAdapter mBluetoothAdapter;

    private final BluetoothGattCallback mGattCallback;

    // Last newState passed to onConnectionStateChange, a BluetoothProfile STATE_ value; 0 is
    // STATE_DISCONNECTED. startMeasurement reads it to avoid opening a second link while one is
    // connected or connecting.
    private int mLastState = 0;

    // Replaced in openGatt and bound to that GATT; stays null until the first openGatt, and reset,
    // readCharacteristic and readProtocolCharacteristics call it without a null check.
    private GattCommandQueue mGattQueue;
    // Protocol type last accepted by setProtocol, returned by getLastState; -1 until setProtocol
    // first runs, and resetState sets it to 0 on every connect.
    private int mStatus = -1;
    // Gates onTimestampUpdate and sensor notification forwarding; it is set false on each connect
    // and only initialiseDevice sets it true again.
    private boolean mNotifying = false;
    // Set when a sensor notification with index 2 arrives; the next disconnect is then reported as
    // SHUTDOWN and the flag is cleared.
    private boolean mShutdownRequested;
    // Set by any failed characteristic read; reset clears it before its reads and reports the
    // outcome after them.
    private boolean mAccessFailed;
    private int mConnectRetries = 0;
    private long mConnectStartTime = 0;

    private BluetoothGatt mGatt;

    /**
     * Device instance that ignores all requests, but can be substituted for an actual device.
     */
    private NullDevice mNullDevice = new NullDevice();

    /**
     * Protocol that reads the device information characteristics.
     */
    private GattDevice.DeviceInfoService mReadProtocol = mNullDevice;

    /**
     * Mapping for the SensorProtocol, which handles GATT events for reading values from the device.
     */
    private GattDevice.DeviceController mSensorProtocol = mNullDevice;

    // Device type cached by getDeviceType; null means it has not been worked out yet.
    @Nullable
    private DeviceType mType = null;

    // Bindings and display names used only to build log text through findCharacteristicSpec and
    // getCharacteristicName.
    private Set<GattBinding> mCharSpecs = new HashSet<>();
    private HashMap<UUID, String> mCharName = new HashMap<>();

    // Characteristics registered on the current connection, sorted by binding flag bits in
    // findAndRegisterCharacteristic; all five sets sit in mStuff, so clearCharacteristicSets
    // empties them together.
    private Set<BluetoothGattCharacteristic> mValidChars = new HashSet<>();
    private Set<BluetoothGattCharacteristic> mEnableCharacteristics = new HashSet<>();
    private Set<BluetoothGattCharacteristic> mWriteCharacteristics = new HashSet<>();
    private Set<BluetoothGattCharacteristic> mNotifyCharacteristics = new HashSet<>();
    private Set<BluetoothGattCharacteristic> mIndicateCharacteristics = new HashSet<>();

    /**
     * Collection of Collections which contain Characteristics.
     */
    private Collection<?>[] mStuff = new Collection<?>[]{mValidChars, mEnableCharacteristics,
            mWriteCharacteristics, mNotifyCharacteristics, mIndicateCharacteristics};

    // Final and set once in the constructor; openGatt connects this device and getUnitLabel reads
    // its name.
    private final BluetoothDevice mBluetoothDevice;

   // The starting state is DISCONNECTED if Bluetooth is on at creation and UNAVAILABLE if not; the
   // device address goes to the base class.
   public BleDevice(@NonNull Context context, @NonNull BluetoothDevice btDevice, @NonNull AdvertisementData adData) {
        super(context, btDevice.getAddress(), 1, isBluetoothOn(context) ?
                Thermometer.ConnectionState.DISCONNECTED : Thermometer.ConnectionState.UNAVAILABLE);


        mBluetoothDevice = btDevice;
        mGattCallback = new GattCallback();

    }

    // Returns false when there is no BluetoothManager or adapter as well as when the adapter is
    // off, so callers treat a missing adapter like disabled Bluetooth.
    public static boolean isBluetoothOn(@NonNull Context context) {

        if (mBluetoothAdapter == null) {
            BluetoothManager btManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
           mBluetoothAdapter = btManager == null ? null : btManager.getAdapter();
        }

        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    // Works out the type once the device isReady and caches it, even when it is UNKNOWN. Before
    // that it returns UNKNOWN and caches nothing. Example: a name "ThermaQ Blue" becomes "THERMAQ
    // BLUE", which contains THERMAQ, giving Q_BLUE. The checks run in order, so a name containing
    // both THERMAPEN and THERMAQ yields PEN_BLUE.
    @NonNull
    @Override
    public DeviceType getDeviceType() {

        DeviceType deviceType = DeviceType.UNKNOWN;

        if (mType == null && isReady()) {
            String deviceName = getUnitLabel().toUpperCase();

            if (deviceName.contains("THERMAPEN")) {
                mType = DeviceType.PEN_BLUE;
            } else if (deviceName.contains("BLUETHERM")) {
                mType = DeviceType.BT_ONE;
            } else if (deviceName.contains("THERMAQ")) {
                mType = DeviceType.Q_BLUE;
            } else if (deviceName.contains("RAYTEMP")) {
                mType = DeviceType.RT_BLUE;
            } else {
                mType = deviceType;
            }
        }

        if (mType != null) {
            deviceType = mType;
        }

        return deviceType;
    }

    // Returns the live set, not a copy, so callers see it emptied whenever the connection is reset
    // or closed.
    @NonNull
    public Set<BluetoothGattCharacteristic> getNotifyCharacteristics() {
        return mNotifyCharacteristics;
    }

    @NonNull
    public Set<BluetoothGattCharacteristic> getIndicateCharacteristics() {
        return mIndicateCharacteristics;
    }

    // Sets DISCONNECTED on every call, including when the request is ignored because there is no
    // connected GATT.
    @Override
    public void disconnect() {

        if (mGatt == null || !isConnected()) {
            Log.d("BLEDevice", "Ignoring disconnection request: not connected");
        } else if (mGatt != null) {
            ThermaUtils.logTiming(this, "Disconnection requested");
            closeAndClearGatt();
        }

        setConnectionState(ConnectionState.DISCONNECTED,  System.currentTimeMillis());
    }

    // Closes any earlier GATT first so only one link is open at a time. autoConnect is false, so
    // connectGatt makes a direct connection attempt. The queue is rebuilt around the new GATT. If
    // Bluetooth is off, mGatt stays null and the state becomes UNAVAILABLE.
    private void openGatt() {

        closeAndClearGatt();

        if (isBluetoothOn()) {
            ThermaUtils.logTiming(this, "New Gatt");
            mGatt = mBluetoothDevice.connectGatt(getContext(), false, mGattCallback);
            mGattQueue = new GattCommandQueue(mGatt, this);
            setConnectionState(ConnectionState.CONNECTING,  System.currentTimeMillis());
        } else {
            Log.d("BLEDevice", "Bluetooth not enabled so NOT connecting " + getUnitLabel());
            setConnectionState(ConnectionState.UNAVAILABLE,  System.currentTimeMillis());
        }
    }

    // Empties the registered characteristic sets along with the GATT, because those characteristic
    // objects belong to the GATT being closed; the command queue is left as it is.
    private void closeAndClearGatt() {
        clearCharacteristicSets();
        if (mGatt != null) {
            mGatt.close();
        }
        mGatt = null;
    }

    // Copies the field into a local first, so the null check and the clear act on the same queue
    // object.
    private void cancelQueue() {
        CommandQueue queue = mGattQueue;
        if (queue != null) {
            queue.clear();
        }
    }

    // Runs on each new connection; setProtocol(0) installs a fresh DeviceInfoService and sets
    // mStatus to 0, while the sensor protocol is kept.
    private void resetState() {
        clearCharacteristicSets();
        setProtocol(0);
    }

    private void clearCharacteristicSets() {
        for (Collection<?> coll : mStuff) {
            coll.clear();
        }
    }

    private void readDescriptors(List<BluetoothGattService> services) {
        for (BluetoothGattService service : services) {
            List<BluetoothGattCharacteristic> gattCharacteristics = service.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                List<BluetoothGattDescriptor> gattDescriptors = characteristic.getDescriptors();
                for (BluetoothGattDescriptor gattDescriptor : gattDescriptors) {
                }
            }
        }
    }

    /**
     * Part 2 of initialisation of the Gatt: read the enable characteristics.
     */
    public void startInitialRead() {
        // Starts the chain that ends in processRead, because each enable read's result comes back
        // through GattCallback.onCharacteristicRead.
        ThermaUtils.logTiming(this, "Start initial characteristic read");
        readEnableCharacteristics();
    }

    // Each characteristic is handed to the GATT queue, not read at once; the results arrive later
    // through onCharacteristicRead and processRead.
    public void readEnableCharacteristics() {
        for (BluetoothGattCharacteristic characteristic : getEnableCharacteristics()) {
            readCharacteristic(characteristic);
        }
    }

    // Adds to earlier specs and names instead of replacing them; for a repeated UUID the later
    // name wins.
    public void addCharacteristicSpecs(@NonNull List<GattBinding> specs, @NonNull Map<UUID, String> names) {
        for (GattBinding spec : specs) {
            mCharSpecs.add(spec);
        }
        for (Map.Entry<UUID, String> entry : names.entrySet()) {
            mCharName.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Part 3 of initialisation of the Gatt: set notifications.
     */
    private void setClientNotifications(boolean f) {
        // Only flips the local flag that gates event forwarding; no descriptor is written here.
        mNotifying = f;
        ThermaUtils.logTiming(this, f ? "Client Notifications ON" : "Client Notifications OFF");
    }

    public void requestEnableNotifications() {
        setClientNotifications(true);
    }

    // Queued by readProtocolCharacteristics behind the protocol's reads. If both protocols'
    // services are present it turns on forwarding, syncs the cache, marks the device receiving and
    // sends a first update; if not, it sends a message event built from a string resource and
    // leaves receiving off.
    private void initialiseDevice() {

        ThermaUtils.logTiming(this, "Start final initialisation");

        if (isInitialised()) {
            setClientNotifications(true);
            syncCache();
            setReceiving(true);

            ThermaUtils.logTiming(this, "Ready");

            onTimestampUpdate( System.currentTimeMillis());
        } else {
            String message =
                    getContext().getString(ResourceIds.stringIdThree);
            sendMessageEvent(message,  System.currentTimeMillis());
        }
    }

    /**
     * Is this device ready for use?
     *
     * @return True if this device is capable of operation.
     */
    private boolean isInitialised() {

        // Needs a GATT and needs every service UUID named by both protocols to appear in its
        // discovered services.
        boolean success = false;

        if (mGatt != null) {
            List<BluetoothGattService> services = mGatt.getServices();

            success =
                    containsServices(services, mReadProtocol.getServiceUuids())
                            && containsServices(services, mSensorProtocol.getServiceUuids());
        }

        return success;
    }

    // Example: type 2 or 3 installs ThermometerProtocol, and 4 installs DualProbeDevice. Type 0
    // replaces only the read protocol. An unlisted value such as 7 reuses mStatus, so neither
    // protocol nor status changes.
    public void setProtocol(int type) {

        switch (type) {
            case 0:
                mReadProtocol = new DeviceInfoService(this);
                break;

            case 1:
                mSensorProtocol = new SingleProbeDevice(this);
                break;

            case 2:
            case 3:
                mSensorProtocol = new ThermometerProtocol(this);
                break;

            case 4:
                mSensorProtocol = new DualProbeDevice(this);
                break;

            default:
                type = mStatus;
                break;
        }

        mStatus = type;
    }


    // Runs only when the type differs from mStatus. Because resetState sets mStatus to 0 on
    // connect, a result of 0 does nothing. Otherwise it installs the protocol, lets it map the
    // discovered services, reads those of its characteristics found in the enable set, and
    // enqueues initialiseDevice behind those reads. The cast assumes the installed sensor protocol
    // is a GattDevice.
    private void readProtocolCharacteristics(BluetoothGatt gatt, int type) {

        int state = getLastState();

        if (type != state) {
            setProtocol(type);

            discoverSensorServices(gatt);

            Collection<BluetoothGattCharacteristic> chars = ((GattDevice) mSensorProtocol).getCharacteristics();
            ThermaUtils.logTiming(this, "Read protocol characteristics");
            readCharacteristics(chars);
            mGattQueue.enqueue(new CommandQueue.Callback() {

                @Override
                public boolean execute() {
                    initialiseDevice();
                    return true;
                }

                @Override
                public void onEvent(@NonNull CommandQueue.Event event) {

                }
            });
        }
    }

    // Logs only when TransportManager.enabled is set; failures go to the error log with the status
    // code.
    private void logDescriptorResult(String message, BluetoothGattDescriptor descriptor, int status) {

        if (TransportManager.enabled) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e("BLEDevice", String.format("Descriptor %s failed for %s: code %d",
                        message, describeDescriptor(descriptor), status));
            } else {
                Log.d("BLEDevice", String.format("Descriptor %s succeeded for %s",
                        message, describeDescriptor(descriptor)));
            }
        }
    }

    private void logCharacteristicResult(String message, BluetoothGattCharacteristic characteristic, int status) {
        if (TransportManager.enabled) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e("BLEDevice", String.format("Characteristic %s failed for %s: code %d",
                        message, describeCharacteristic(characteristic), status));
            } else {
                Log.d("BLEDevice", String.format("Characteristic %s succeeded for %s",
                        message, describeCharacteristic(characteristic)));
            }
        }
    }

    private void logChanged(BluetoothGattCharacteristic characteristic) {
        if (TransportManager.enabled) {
            Log.d("BLEDevice", String.format("Characteristic changed for %s",
                    describeCharacteristic(characteristic)));
        }
    }

    // Checks every UUID in serviceList against the list by string comparison and returns false at
    // the first one not found. An empty serviceList returns true.
    public boolean containsServices(List<BluetoothGattService> list, UUID[] serviceList) {

        for (UUID serviceID : serviceList) {
            boolean success = false;

            for (BluetoothGattService service : list) {

                if (service.getUuid().toString().equals(serviceID.toString())) {
                    success = true;
                    break;
                }
            }

            if (!success) {
                return false;
            }
        }

        return true;
    }

    /**
     * Passes the discovered services to the sensor protocol.
     *
     * @param gatt The Bluetooth GATT object.
     */
    public void discoverSensorServices(BluetoothGatt gatt) {
        // Called from readProtocolCharacteristics right after a new sensor protocol is installed,
        // so that protocol can locate its characteristics.
        mSensorProtocol.onServicesDiscovered(gatt);
    }

    @NonNull
    public GattCommandQueue getGattQueue() {
        return mGattQueue;
    }

    // Offers the characteristic to each sensor index through checkCharacteristic; the cast assumes
    // the sensors came from createCacheEntry.
    private void updateInvgData(BluetoothGattCharacteristic characteristic, long tstamp) {

        for (Probe probe : getSensors()) {
            if (mSensorProtocol.checkCharacteristic(characteristic, probe.getIndex())) {
                ((BleSensor) probe).markTimestamp(tstamp);
            }
        }
    }

    /**
     * Handles the result of a characteristic read using the read protocol.
     */
    private void processRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The read protocol turns the characteristic into a result: -2 ends the connection as
        // UNSUPPORTED, -1 is ignored, and any other value is a protocol type. Example: a result of
        // 4 selects DualProbeDevice, its reads are queued, and an update is sent if forwarding is
        // on.
        int result = getReadResult(characteristic);
        switch (result) {
            case -2:
                handleUnsupportedState();
                break;

            case -1:
                break;

            default:
                readProtocolCharacteristics(gatt, result);
                onTimestampUpdate(System.currentTimeMillis());
                break;
        }
    }

    private void handleUnsupportedState() {
        // Closes the GATT before setting the state, so no further callbacks drive the setup chain.
        closeAndClearGatt();
        setConnectionState(ConnectionState.UNSUPPORTED,  System.currentTimeMillis());
    }

    public int getReadResult(BluetoothGattCharacteristic characteristic) {
        return mReadProtocol.getVersion(characteristic);
    }

    private void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Hands the characteristic to the GATT queue; the result comes back through
        // GattCallback.onCharacteristicRead.
        mGattQueue.onCharacteristicRead(characteristic);

    }

    public void readCharacteristics(Collection<BluetoothGattCharacteristic> chars) {

        // Only characteristics registered with PROP_BROADCAST (read) on this connection are read; others in
        // chars are skipped.
        Set<BluetoothGattCharacteristic> valid = getEnableCharacteristics();

        for (BluetoothGattCharacteristic characteristic : chars) {
            if (valid.contains(characteristic)) {
                readCharacteristic(characteristic);
            }
        }
    }

    private boolean isNotifying() {
        return mNotifying;
    }

    public boolean isSensorCharacteristic(BluetoothGattCharacteristic characteristic) {
        return mSensorProtocol.hasCharacteristic(characteristic);
    }

    // onCharacteristicChanged uses this index to tag notification events; 3 triggers reset and 2
    // marks a shutdown.
    public int getSensorIndex(BluetoothGattCharacteristic characteristic) {
        return mSensorProtocol.getIntFrom(characteristic);
    }

    public byte[] getSensorValueBytes(BluetoothGattCharacteristic characteristic) {
        return mSensorProtocol.getBytes(characteristic);
    }

    public void discoverServices(BluetoothGatt gatt) {
        mReadProtocol.onServicesDiscovered(gatt);
    }

    @Override
    public int getSampleCount() {
        return mSensorProtocol.getIndex();
    }

    @Override
    public int getBatteryLevel() {
        return mReadProtocol.getBatteryLevel();
    }

    // Each device-info getter returns the field named in its own body; for example getName gives
    // the read protocol's hardware revision and getFirmwareVersion its serial number.
    @Override
    @Nullable
    public String getName() {
        return mReadProtocol.getHardwareRevision();
    }

    @Override
    @Nullable
    public String getFirmwareVersion() {
      return mReadProtocol.getSerialNumber();
    }

    @Override
    @Nullable
    public String getSensorLabel() {
        return mReadProtocol.getSoftwareRevision();
    }

    // Delegates to the current sensor protocol, which is a NullDevice until setProtocol installs a
    // real one.
    public int getReadingCount() {
        return mSensorProtocol.getCount();
    }

    @Override
    @Nullable
    public String getDescription() {
        return mReadProtocol.getFirmwareRevision();
    }

    @Override
    @Nullable
    public String getManufacturer() {
        return mReadProtocol.getManufacturerName();
    }

    @Override
    @Nullable
    public String getModel() {
        return mReadProtocol.getModelNumber();
    }

    @Override
    public float getTemperature() {
        return mSensorProtocol.getAverage();
    }

    /**
     * Set emissive.
     *
     * @param emissive value.
     */
    @Override
    public void setTemperatureOffset(float emissive) throws DeviceException {

        // Requires the bit with value 4 in getStatus(); otherwise a DeviceException is
        // thrown and the protocol is left untouched.
        if ((getStatus() & 4) == 0) {
            throw new DeviceException(String.format("cannot set emissivity on device %s (type %s)",
                    getFirmwareVersion(), getDeviceType().toString()));

        } else {
            mSensorProtocol.setOffset(emissive);
        }
    }

    // Each call reads through the enclosing device's current mSensorProtocol, so after setProtocol
    // swaps protocols, existing sensors report from the new one.
    public class BleSensor extends AbstractReading {

        public BleSensor(int index) {
           super(index);
        }

        private void markTimestamp(long tstamp) {

        }

        public boolean hasValue() {
            return mSensorProtocol.isEnabledAt(getIndex());
        }

        @Override
        public String getLabel() {
            return mSensorProtocol.getTextAt(getIndex());
        }

        @Override
        public void setOffset(float value) {
            mSensorProtocol.setMinAt(getIndex(), value);
        }

        @Override
        public Thermometer getThermometer() {

            return BleDevice.this;
        }

        @Override
        public Probe.InputType getType() {
            return mSensorProtocol.getType(getIndex());
        }

        @Override
        public void setScale(float value) {
            mSensorProtocol.setFloatAt(getIndex(), value);
        }

        /**
         * Writes the label into the protocol at this index and returns true in every case.
         */
        @Override
        public boolean matchesName(String label) {
           mSensorProtocol.setTextAt(getIndex(), label);
            return true;
        }



        @Override
        public float getValue() {
            // Returns -9999 when the protocol reports this index as not enabled.
            return hasValue() ? mSensorProtocol.getFloatAt(getIndex()) : -9999;
        }

        @Override
        public float getMinValue() {
            return mSensorProtocol.getMinAt(getIndex());
        }

        @Override
        public float getMaxValue() {
            return mSensorProtocol.getMaxAt(getIndex());
        }

    }

    // Does nothing until initialiseDevice has turned on forwarding; every update path ends here.
    public void onTimestampUpdate(long tstamp) {

        if (isNotifying()) {
            sendUpdateEvent(tstamp);
        }
    }

    @Override
    public void selectSensor(int index) {
        mSensorProtocol.selectChannel(index);
    }

    @Override
    public void setChannel(int option) {
        mSensorProtocol.setChannel(option);
    }

    // Re-reads the enable characteristics, then queues a callback that reports success only if
    // none of those reads failed. Example: one read returning a non-success status sets
    // mAccessFailed, so the event carries false.
    @Override
    public void reset() {

        mAccessFailed = false;
        readEnableCharacteristics();

        CommandQueue.Callback handler = new CommandQueue.Callback() {

            @Override
            public boolean execute() {
                sendAccessCompleteEvent(!mAccessFailed);
                return true;
            }

            @Override
            public void onEvent(@NonNull CommandQueue.Event event) {

            }
        };

        mGattQueue.enqueue(handler);
    }

    // Opens a link when there is no GATT, or when the last BLE state is neither connected nor
    // connecting, and resets the retry budget and retry clock first. While a link is up or still
    // connecting the call does nothing beyond logging.
    @Override
    public void startMeasurement() {

        if (mBluetoothDevice == null) {
            throw new IllegalStateException("BLEDevice: bad call to requestConnection");
        }

        ThermaUtils.logTiming(this, "Connection requested");

        if ((mGatt == null || (mLastState != BluetoothProfile.STATE_CONNECTED) && (mLastState != BluetoothProfile.STATE_CONNECTING))) {
            mConnectRetries = NUM_CONNECT_RETRIES;
            mConnectStartTime =  System.currentTimeMillis();
            openGatt();
        }
    }

    // One cache entry per sensor index reported by the protocol.
    @Override
    public int getCacheSize() {
        return getSensorCount();
    }

    @Override
    public int getSensorCount() {
        return mSensorProtocol.getSize();
    }

    @NonNull
    @Override
    public Probe createCacheEntry(int index) {
        return new BleSensor(index);
    }


    @Override
    public void setData( int index, byte[] data) {
      mSensorProtocol.writeBytes(index, data);
    }

    @Override
    public void setUnit(@NonNull Probe.SensorType type, @NonNull Thermometer.TemperatureUnit units) {

        mSensorProtocol.setUnit(units);
    }

    @Override
    public Thermometer.TemperatureUnit getUnit(@NonNull Probe.SensorType type) {
        return mSensorProtocol.getLastError();
    }


    public class GattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // Stored before anything else, including on failed status, so startMeasurement sees
            // the latest link state.
            mLastState = newState;

            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e("BLEDevice", String.format("Connection to device '%s' (Address: %s) failed",
                        getUnitLabel(), getSoftwareVersion()));
            }

            // Every state change drops pending commands, since they were built for the previous
            // link.
            cancelQueue();

            Log.d("BLEDevice", "BLE STATE : " + newState);

            ConnectionState state;

            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    ThermaUtils.logTiming(BleDevice.this, "BLE State -> connected - reset and start service discovery");
                    // resetState turns forwarding on nowhere; setClientNotifications(false) below
                    // keeps events off until initialiseDevice succeeds.
                    resetState();
                    state = ConnectionState.CONNECTED;
                    setClientNotifications(false);
                    gatt.discoverServices();
                    break;

                case BluetoothProfile.STATE_CONNECTING:
                    ThermaUtils.logTiming(BleDevice.this, "BLE State -> connecting");
                    state = ConnectionState.CONNECTING;
                    break;

                case BluetoothProfile.STATE_DISCONNECTED:
                    ThermaUtils.logTiming(BleDevice.this, "BLE State -> disconnected");
                    // May start a retry, in which case it returns CONNECTING instead of
                    // DISCONNECTED.
                    state = computeConnectionState();
                    break;

                case BluetoothProfile.STATE_DISCONNECTING:
                    ThermaUtils.logTiming(BleDevice.this, "BLE State -> disconnecting");
                    state = ConnectionState.DISCONNECTING;
                    break;

                default:
                    ThermaUtils.logTiming(BleDevice.this, "BLE State -> unknown");
                    state = ConnectionState.UNKNOWN;
            }

            // Receiving stays on only in the CONNECTED state.
            if (state != ConnectionState.CONNECTED) {
                setReceiving(false);
            }

            setConnectionState(state,  System.currentTimeMillis());
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            ThermaUtils.logTiming(BleDevice.this, "Service discovery complete");

            List<BluetoothGattService> gattServices = gatt.getServices();

            readDescriptors(gattServices);
            discoverServices(gatt);

            setConnectionState(ConnectionState.CONNECTED,  System.currentTimeMillis());

            startInitialRead();
        }

        /**
         * Process an update from the device Gatt.
         *
         * @param gatt           The device.
         * @param characteristic The updated characteristic.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            logChanged(characteristic);

            // Sensor values are forwarded only after setup finishes. Index 3 re-runs reset, and
            // index 2 marks the next disconnect as a shutdown.
            if (isSensorCharacteristic(characteristic)) {
                if (isNotifying()) {
                    int index = getSensorIndex(characteristic);
                    long tstamp =  System.currentTimeMillis();
                    sendNotificationEvent(index, getSensorValueBytes(characteristic), tstamp);
                    if (index == 3) {
                        reset();
                    }
                    if (index == 2){
                        mShutdownRequested = true;
                    }
                }
            } else {
                long tstamp =  System.currentTimeMillis();

                // Non-sensor changes are either battery updates or per-sensor timestamp marks;
                // both end in a general update event.
                if (mReadProtocol.isBatteryLevelChar(characteristic)) {
                    sendBatteryEvent(getBatteryLevel(), tstamp);
                } else {
                    updateInvgData(characteristic, tstamp);
                }

                onTimestampUpdate(tstamp);
            }
        }

        /**
         * Result of a Gatt Characteristic read.
         *
         * @param gatt           The Gatt.
         * @param characteristic The Characteristic.
         * @param status         The status of the command.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {

            logCharacteristicResult("read", characteristic, status);

            if (status != BluetoothGatt.GATT_SUCCESS) {
                mAccessFailed = true;
            }

            // Releases the queue before processRead, which may enqueue the protocol reads and the
            // initialiseDevice step.
            mGattQueue.onCommandComplete();

            processRead(gatt, characteristic);
        }

        /**
         * Result of Gatt Characteristic write.
         *
         * @param gatt           The Gatt.
         * @param characteristic The Characteristic.
         * @param status         The status of the command.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {
            logCharacteristicResult("write", characteristic, status);
            mGattQueue.onCommandComplete();
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                            BluetoothGattDescriptor descriptor,
                                            int status) {

            logDescriptorResult("read", descriptor, status);

            mGattQueue.onCommandComplete();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                             BluetoothGattDescriptor descriptor,
                                             int status) {


            logDescriptorResult("write", descriptor, status);

            mGattQueue.onCommandComplete();

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // After a successful write to the client configuration descriptor, local
                // notification is enabled only when the written bits agree with the sets the
                // characteristic was registered in.
                if (descriptor.getUuid().equals(CLIENT_CONFIG_UUID)) {
                    if (isDescriptorValid(descriptor)) {
                        setCharacteristicNotification(descriptor.getCharacteristic());
                    }
                }
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt,
                                     int rssi,
                                     int status) {

            if (status != BluetoothGatt.GATT_SUCCESS) {
                // A failed RSSI read is still reported, as Integer.MIN_VALUE.
                rssi = Integer.MIN_VALUE;
            }

            setRssi(rssi);
            sendRssiEvent(rssi,  System.currentTimeMillis());
        }
    }

    /**
     * Check that the notification and indication bits of the descriptor match the sets the
     * characteristic was registered in.
     */
    public boolean isDescriptorValid(@NonNull BluetoothGattDescriptor descriptor) {

        // Example: a value byte of 1 for a characteristic in the notify set but not the indicate
        // set passes both checks.
        return checkDescriptorFlag(descriptor, 1, mNotifyCharacteristics)
                && checkDescriptorFlag(descriptor, 2, mIndicateCharacteristics);
    }

    private boolean checkDescriptorFlag(@NonNull BluetoothGattDescriptor descriptor,
                                        int flag,
                                        @NonNull Set<BluetoothGattCharacteristic> set) {
        // Only the first byte of the descriptor value is tested, and a null value counts as 0.
        // Example: value [2] with flag 1 gives false for the raw bit, so the check passes only if
        // the characteristic is not in the set.
        byte[] bytes = descriptor == null ? null : descriptor.getValue();

        int value = bytes == null ? 0 : bytes[0];

        boolean safeRaw = (value & flag) == flag;
        boolean safeDes = set.contains(descriptor.getCharacteristic());

        return safeRaw == safeDes;
    }

    @NonNull
    public Set<BluetoothGattCharacteristic> getEnableCharacteristics() {
        return mEnableCharacteristics;
    }

    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic) {

        // Turns on local delivery through the current mGatt, which feeds onCharacteristicChanged.
        mGatt.setCharacteristicNotification(characteristic, true);

    }

    private boolean isBluetoothOn() {
        return isBluetoothOn(getContext());
    }

    public int getLastState() {
        // Returns the protocol type held in mStatus, not the BLE link state kept in mLastState.
        return this.mStatus;
    }

    /**
     * Works out the state after a disconnection, retrying the connection while the connect
     * time allows it.
     */
    private ConnectionState computeConnectionState() {
        // Example: a link started at time t drops at t+1200 while the state is still CONNECTING
        // with 2 retries left; the budget falls to 1, openGatt runs again and CONNECTING is
        // returned. A drop at t+6000, or with no retries left, picks one reason in order
        // (shutdown, Bluetooth on, Bluetooth off), sends a disconnect event and closes the GATT.
        ConnectionState current = getConnectionState();
        ConnectionState state = ConnectionState.CONNECTING;

        if (current == state && mConnectRetries > 0
                && System.currentTimeMillis() - mConnectStartTime < MAX_CONNECT_TIME) {
            mConnectRetries--;
            openGatt();
            Log.i("BLEDevice", String.format("Retrying connection to device: %s", getUnitLabel()));
        } else {
            if (mShutdownRequested) {
                state = ConnectionState.DISCONNECTED;
                sendDisconnectEvent("Device Shutdown", TransportManager.EventListener.DisconnectReason.SHUTDOWN);
                mShutdownRequested = false;
                Log.i("BLEDevice", String.format("Device Shutdown: %s", getUnitLabel()));
            } else if (isBluetoothOn()) {
                state = ConnectionState.DISCONNECTED;
                sendDisconnectEvent("Communication issue", TransportManager.EventListener.DisconnectReason.UNKNOWN);
                Log.i("BLEDevice", String.format("Communication issue: %s", getUnitLabel()));
            } else {
                state = ConnectionState.UNAVAILABLE;
                sendDisconnectEvent("Bluetooth disabled.", TransportManager.EventListener.DisconnectReason.NO_BLUETOOTH);
                Log.i("BLEDevice", String.format("Bluetooth disabled: %s", getUnitLabel()));
            }

            closeAndClearGatt();
        }

        return state;
    }

    @Override
    public final String getUnitLabel() {
        // Returns the BluetoothDevice name, which getDeviceType matches and the log messages
        // print.
        return mBluetoothDevice.getName();
    }

    public String toString() {
        // The mAddress entry prints getSoftwareVersion, and the list prints the current sensors.
        return "BLEDevice{mName='" + this.getUnitLabel() + '\'' + ", mAddress='" + this.getSoftwareVersion() + '\'' + ", mConnectionState=" + ThermaUtils.toStringOrNull(this.getConnectionState()) + ", mBatteryLevel=" + this.getBatteryLevel() + ", mRSSI=" + this.getRssi() + ", mSensorList=" + this.getSensors().toString() + ", mBluetoothDevice=" + ThermaUtils.toStringOrNull(this.mBluetoothDevice) + ", mGattCallback=" + ThermaUtils.toStringOrNull(this.mGattCallback) + ", mGatt=" + ThermaUtils.toStringOrNull(this.mGatt) + '}';
    }

    // A null characteristic returns false and prints a stack trace instead of throwing. Example: a
    // 3-byte value checked with length 4 returns false.
    public boolean checkMinLength(@Nullable BluetoothGattCharacteristic characteristic, int length) {

        boolean success = false;

        if (characteristic != null) {
            byte[] result = characteristic.getValue();

            if (result != null && result.length >= length) {
                success = true;
            }
        } else {
            IllegalArgumentException e = new IllegalArgumentException("checkMinLength called for null characteristic");
            e.printStackTrace();
        }

        return success;
    }

    @Nullable
    public BluetoothGattCharacteristic findAndRegisterCharacteristic(BluetoothGatt gatt, GattBinding binding) {

        BluetoothGattCharacteristic characteristic = null;

        if (gatt != null) {

            BluetoothGattService service = gatt.getService(binding.getServiceUuid());
            if (service != null) {
                for (BluetoothGattCharacteristic details : service.getCharacteristics()) {

                    UUID uuid = binding.getCharacteristicUuid();
                    UUID uuid2 = details.getUuid();
                    if (uuid.equals(details.getUuid())) {
                        characteristic = details;
                        break;
                    }
                }
            }
        }

        if (characteristic != null) {

            mValidChars.add(characteristic);

            int flags = binding.getProperties();

            if ((flags & GattBinding.PROP_BROADCAST) != 0) {
                mEnableCharacteristics.add(characteristic);
            }
            if ((flags & GattBinding.PROP_READ) != 0) {
                mWriteCharacteristics.add(characteristic);
            }

            if ((flags & GattBinding.PROP_WRITE) != 0) {
                mNotifyCharacteristics.add(characteristic);
            }

            if ((flags & GattBinding.PROP_WRITE_NO_RESPONSE) != 0) {
                mIndicateCharacteristics.add(characteristic);
            }
        }

        return characteristic;
    }

    // Builds "service:characteristic:descriptor
    // (serviceName:bindingName[instance]:descriptorName)", using "unknown" for any name not
    // registered.
    public String describeDescriptor(@NonNull BluetoothGattDescriptor descriptor) {

        UUID secID = descriptor.getUuid();
        BluetoothGattCharacteristic ch = descriptor.getCharacteristic();
        UUID charID = ch.getUuid();
        UUID servID = ch.getService().getUuid();

        String secName = getCharacteristicName(secID);
        String servName = getCharacteristicName(servID);

        GattBinding binding = findCharacteristicSpec(ch);

        String name = binding == null ? "unknown" : binding.getName();

        int instanceID = ch.getInstanceId();

        String message =
                String.format("%s:%s:%s (%s:%s[%d]:%s)",
                        servID.toString(), charID.toString(), secID.toString(),
                        servName, name, instanceID, secName);

        return message;
    }

    // The name in parentheses is looked up by service UUID; the value is shown both as a byte
    // array and as a String decoded with the platform charset, or "-/-" when there is no value.
    public String describeCharacteristic(@NonNull BluetoothGattCharacteristic characteristic) {

        UUID uuid = characteristic.getUuid();
        UUID serviceID = characteristic.getService().getUuid();

        String name = getCharacteristicName(serviceID);
        String rawValue = "-";
        String stringValue = rawValue;

        byte[] value = characteristic.getValue();

        if (value != null) {
            rawValue = Arrays.toString(value);
            stringValue = new String(value);
        }

        GattBinding binding = findCharacteristicSpec(characteristic);

        String charName = binding == null ? "unknown" : binding.getName();

        String message =
                String.format("%s:%s (%s:%s) value %s/%s", serviceID.toString(),
                        uuid.toString(), name, charName, rawValue, stringValue);

        return message;
    }

    private String getCharacteristicName(@NonNull UUID uuid) {
        // Unregistered UUIDs fall back to "unknown", so log formatting never gets a null name.
        String name = mCharName.get(uuid);

        if (name == null) {
            name = "unknown";
        }

        return name;
    }

    @Nullable
    private GattBinding findCharacteristicSpec(@NonNull BluetoothGattCharacteristic characteristic) {

        // Scans the specs in HashSet order and returns the first one matching both service and
        // characteristic UUID, or null.
        GattBinding retVal = null;

        for (GattBinding binding : mCharSpecs) {
            if (binding.getServiceUuid().equals(characteristic.getService().getUuid())
                    && binding.getCharacteristicUuid().equals(characteristic.getUuid())) {
                retVal = binding;
                break;
            }
        }

        return retVal;
    }
}

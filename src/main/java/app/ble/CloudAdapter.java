/*
 * Discovers and manages cloud-connected thermometers for the transport layer through a shared
 * cloud session. Calls to the session run on a dedicated background handler thread, and results
 * and connection-state changes are posted back to the main looper before callbacks fire. A scan
 * fetches the account's device list, turns each entry into a device through getRealDevice2, then
 * finishes the scan; onScanEnded then updates devices the adapter already knows. One shared
 * instance comes from getInstance, and the constructor loads the cloud credentials from system
 * properties.
 */
package app.ble;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public class CloudAdapter extends ScanAdapter {

	/**
	 * Scan completion and device status callbacks are posted here so they run on the main looper.
	 */
	public final Handler mainHandler;
    public ConnectivityManager connectivityManager;
    /**
     * True from the start of a cloud scan until its background discovery task ends, whatever the
     * outcome; isScanning reports it.
     */
    public boolean scanning = false;
    /**
     * One session shared by every background task; SettingsUpdate holds the adapter's lock while
     * it uses it.
     */
    public CloudSoap session = new SoapCloudService();
    public final Handler deviceHandler;

    public static CloudAdapter instance;

    /**
     * Synchronized so concurrent first calls create only one adapter; later calls ignore their
     * arguments and return the existing instance.
     */
    public static synchronized CloudAdapter getInstance(Context context, ScanCallback callback) {
        if (instance == null) {
            instance = new CloudAdapter(context, callback);
        }
        return instance;
    }

	public CloudAdapter(Context context, ScanCallback callback) {
		super(context, 2, "CloudAdapter", callback);

        // The thread must be started before getLooper is called, because a HandlerThread that was
        // never started has no looper to hand out.
        HandlerThread deviceThread = new HandlerThread("ThermaLib WiFi Device Handler ");
        deviceThread.start();
        mainHandler = new Handler(context.getMainLooper());
        deviceHandler = new Handler(deviceThread.getLooper());

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The credentials are set through the CloudSoap type rather than this adapter's session,
        // so any session reading them sees the same values; an unset property leaves null.
        CloudSoap.credentials.keyId = setting("daldadex.cloudKeyId");
        CloudSoap.credentials.secretId = setting("daldadex.cloudSecretId");
    }

    /** A half of the cloud account's key pair, from its setting beside daldadex.cloudUrl; unset, none. */
    private static UUID setting(String name) {
        String value = System.getProperty(name);
        // A malformed property value makes UUID.fromString throw IllegalArgumentException, so
        // construction fails instead of storing a bad key.
        return value == null ? null : UUID.fromString(value);
    }

    public boolean isConnected() {

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false; a network that is still connecting counts as connected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Can be called from any thread. The state is set, stamped with the current time, before
     * onDeviceAuthorized fires, so the callback sees the new state; the cast requires a
     * BaseDevice.
     */
    public final void notifyStatus(final Thermometer device, final boolean success, final String errorMessage, final Thermometer.ConnectionState state) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((BaseDevice) device).setConnectionState(state, System.currentTimeMillis());
                getCallback().onDeviceAuthorized(CloudAdapter.this, device, success, errorMessage);
            }
        });
    }

    /**
     * Queued on deviceHandler to push one settings snapshot to the cloud; a failed update is only
     * logged and nothing is retried.
     */
    public class SettingsUpdate implements Runnable {

        public final Thermometer device;
        public final DeviceState settings;

        public SettingsUpdate(Thermometer device, DeviceState settings) {
            this.device = device;
            this.settings = settings;
        }

        @Override
        public void run() {
            synchronized (CloudAdapter.this) {
                if(!session.updateSettings2(device, settings)) {
                    Log.e("CloudAdapter", "Error setting settings for device " + device.getSoftwareVersion());
                }
            }
        }
	}

	// Scanning related methods
	@Override
	public void onScanStarted() {
        if(session.isReady()) {
            scanning = true;
            deviceHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on the device thread so the blocking network call never holds up
                        // the main looper.
                        List<CloudSoap.DeviceInfo> devices = session.discoverDevices2();
                        // A non-null list finishes the scan as a success; a null result or a
                        // CloudException finishes it as a failure.
                        if (devices != null) {
                            for (CloudSoap.DeviceInfo deviceInfo : devices) {
                                // Each entry goes through getRealDevice2, so a device already
                                // known to the transport manager is reused rather than duplicated.
                                addDevice(getRealDevice2(deviceInfo));
                            }
                            devices.size();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finishScan(TransportManager.ScanStatus.SUCCESS);
                                }
                            });
                        } else {
                            postFinishScan(TransportManager.ScanStatus.FAILURE_UNSPECIFIED);
                        }
                    } catch (CloudException e) {
                        Log.e("CloudAdapter", "Cloud Exception during scan for devices: status " + e.getCode(), e.getCause());
                        postFinishScan(TransportManager.ScanStatus.FAILURE_UNSPECIFIED);
                    } finally {
                        // Clears the flag even when an unchecked exception escapes the try block.
                        scanning = false;
                    }
                }
            });
        }
        else {
            // With the session not ready, no background task is posted and the scan finishes at
            // once on the calling thread.
            Log.e("Scan Error","AppKey Not Initialized");
            finishScan(TransportManager.ScanStatus.FAILURE_UNSPECIFIED);
        }
	}

    private void postFinishScan(final TransportManager.ScanStatus status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishScan(status);
            }
        });
    }

    /**
     * Reports false without cancelling a discovery task that is already running.
     */
    @Override
    public boolean onScanStopped() {
        return false;
    }

	@Override
    public void onScanEnded(TransportManager.ScanStatus status, List<Thermometer> unavailableDevices) {
        // Runs only after a successful scan while the session is ready and a network is up.
        if (status == TransportManager.ScanStatus.SUCCESS && isAvailable()) {
			for (Thermometer device : findDevices()) {
				// Each known device missing from the passed list is set to UNREGISTERED; for
				// example, with known devices A and B and a list holding only A, B is changed.
				if (!unavailableDevices.contains(device)) {
                    Log.e("CloudAdapter", String.format("%s: marking as unregistered because not found in device scan", device.getFirmwareVersion()));
                    ((BaseDevice) device).setConnectionState(Thermometer.ConnectionState.UNREGISTERED, System.currentTimeMillis());
				}
			}
		}
	}

	@Override
	public boolean isScanning() {
		return scanning;
	}

    @Override
    public boolean isAvailable() {
        return session.isReady() && isConnected();
    }

    // Reuses a known cloud device for this serial number or creates a new one.
    public Thermometer getRealDevice2(CloudSoap.DeviceInfo deviceInfo) {

        // Looked up by the entry's value with transport type 2, the same type this adapter passes
        // to its superclass; the stored device must be a WifiDevice for the cast.
        WifiDevice newDevice = (WifiDevice) TransportManager.getInstance(getContext()).getDevice(deviceInfo.getValue(), 2);
        if(newDevice == null) {
            Log.d("CloudAdapter", "getRealDevice() creating device : " + deviceInfo.getValue());
            newDevice = new WifiDevice(getContext(), deviceInfo.getValue(), this);
            newDevice.setConnectionState(Thermometer.ConnectionState.DISCONNECTED, System.currentTimeMillis());
            // The display name is set only when the device is created; a later scan does not
            // update it.
            newDevice.setDisplayName(deviceInfo.getName());
        }
        else {
            Log.d("CloudAdapter", "getRealDevice() not creating device (already exists) : " + deviceInfo.getValue());
            // An existing device is brought back only from UNAVAILABLE; any other state is kept.
            if(newDevice.getConnectionState() == Thermometer.ConnectionState.UNAVAILABLE) {
                newDevice.setConnectionState(Thermometer.ConnectionState.DISCONNECTED, System.currentTimeMillis());
            }
        }
        return newDevice;
    }

    @Override
	public void connectDevice(final Thermometer device) {

        // Asks the session, on the device thread, to remove the device; success sets it to
        // UNREGISTERED, and failure or an unready session reports it with its current state
        // unchanged.
        Log.d("CloudAdapter", String.format("revokeDeviceAccess(serialNumber=%s)", device.getFirmwareVersion()));
        if(session.isReady()) {
            deviceHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(session.removeDevice2(device.getSoftwareVersion())) {
                        notifyStatus(device, true, "Revoke Device Access Successful", Thermometer.ConnectionState.UNREGISTERED);
                    }
                    else {
                        notifyStatus(device, false, "Could not Revoke Device Access", device.getConnectionState());
                    }
                }
            });
        }
        else {
            notifyStatus(device, false, "Can not Revoke Device Access - Please Initialize AppKey", device.getConnectionState());
        }
	}

    public void requestSettingsUpdate(Thermometer device, DeviceState settings) {
        Log.d("CloudAdapter", String.format("requestRemoteSettingsUpdate(serialNumber=%s, (settings))", device.getFirmwareVersion()));
        // The settings are copied when the request is made, so later changes by the caller do not
        // alter the queued update.
        deviceHandler.post(new SettingsUpdate(device, settings.copy()));
    }

    public Handler getDeviceHandler() {
        return deviceHandler;
    }

    public CloudSoap getSession() {
        return session;
    }
}

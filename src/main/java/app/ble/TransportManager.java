package app.ble;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Central point for registering devices and events for the thermometer API.
 * Use getInstance(context) to get hold of an SDK instance, then
 * register with registerListener to get callbacks as device status changes.
 * See EventListener for all possible callbacks.
 */
public abstract class TransportManager
{
	/**
	 * Return a handle to the SDK.
	 * @param context Context used to obtain the SDK instance
	 * @return TransportManager instance
	 */
	static public TransportManager getInstance(Context context)
	{
		// Each call delegates to ThermalManager.getInstance, so callers get ThermalManager's
		// shared instance rather than a new object.
		TransportManager mgr = ThermalManager.getInstance(context);
		return mgr;
	}

	static public boolean enabled;

	/**
	 * EventListener receives callback events for significant SDK and device changes.
	 */
	public interface EventListener
	{
		/**
		 * Constants travel as a Serializable extra in disconnect broadcasts and are cast back on
		 * receipt, so sender and receiver must share this enum.
		 */
		enum DisconnectReason
		{
			UNKNOWN("Unknown Reason"),
			USER("User Disconnection"),
			NO_INTERNET("No Internet"),
			NO_BLUETOOTH("No Bluetooth"),
			AUTHENTICATION_FAIL("Authentication Failed"),
			UNEXPECTED("Unexpected Disconnection"),
			SHUTDOWN("Device Shutdown");

			/**
			 * The description is not stored, so only the constant name is available at runtime.
			 */
			DisconnectReason(String description) {}
		}
		/**
		 * Called when a new device has been found.
		 * @param device Handle to the new device
		 * @param timestamp Event timestamp, in milliseconds from 1970 GMT
		 */
		void onNewDevice(Thermometer device, long timestamp);
		/**
		 * Called when a device has been deleted.
		 * @param addr Address of the removed device
		 * @param modality Transport type of the removed device
		 */
		void onDeviceDeleted(String addr, int modality);
		/**
		 * Called when a device has changed its connection state
		 * @param device Handle to the changed device
		 * @param newState New connection status
		 * @param time Event timestamp, in milliseconds from 1970 GMT
		 */
		void onConnectionChanged(Thermometer device, Thermometer.ConnectionState newState, long time);
		/**
		 * Called in reaction to a device message.
		 * @param device Handle to the message source
		 * @param message Textual content of the message
		 * @param timestamp Event timestamp, in milliseconds from 1970 GMT
		 */
		void onMessage(Thermometer device, String message, long timestamp);
		/**
		 * Called when any scan is complete
		 * @param status 0 for success, else a failure code
		 * @param deviceCount Number of devices found
		 */
		@Deprecated
		void onScanComplete(int status, int deviceCount);
		/**
		 * Called after any device scan is completed.
		 * @param transportType Scan mode that has just completed
		 * @param errorCode Success or failure code
		 * @param deviceCount Number of devices found
		 * @param errorMessage A description of the failure error, if any
		 */
		void onScanResult(int transportType, ScanStatus errorCode, int deviceCount, String errorMessage);
		/**
		 * Called when a device has been updated.
		 * @param device Handle to the communicating device
		 * @param timestamp Event timestamp, in milliseconds from 1970 GMT
		 */
		void onDeviceUpdated(Thermometer device, long timestamp);
		/**
		 * Called when a device is ready to receive commands.
		 * @param device Handle to the ready device
		 * @param timestamp Event timestamp, in milliseconds from 1970 GMT
		 */
		void onDeviceReady(Thermometer device, long timestamp);
		/**
		 * Called when a forced communication request has completed.
		 * @param device Handle to the communicating device
		 * @param success True for success; false if communication failed
		 * @param timestamp Event timestamp, in milliseconds from 1970 GMT
		 */
		void onForceComplete(Thermometer device, boolean success, long timestamp);
		/**
		 * Called whenever a notification message is received.
		 * @param device Handle to the source device
		 * @param id ID of the notification type
		 * @param payload Binary notification data. Its content depends on the
		 *                source device and notification ID.
		 * @param timestamp Event timestamp, in milliseconds from 1970 GMT
		 */
		void onNotification(Thermometer device, int id, byte[] payload, long timestamp);
		/**
		 * Called when a device reports its RSSI.
		 * @param device Handle to the source device
		 * @param rssi RSSI signal strength value
		 */
		void onRssiChanged(Thermometer device, int rssi);
		/**
		 * Called to inform user of outcome of an access request
		 * @param device Handle to the source device
		 * @param success Did the request succeed?
		 * @param message Failure message, if any
		 */
		void onAccessRequestComplete(Thermometer device, boolean success, String message);
		/**
		 * Called when a validation request has completed.
		 * @param device Handle to the communicating device
		 * @param success Were the submitted credentials validated?
		 * @param message Failure message, if any
		 */
		void onVrValidationComplete(Thermometer device, boolean success, String message);
		/**
		 * Called when device has unexpectedly disconnected
		 * @param device Handle to the disconnected device
		 * @param timestamp Event timestamp, in milliseconds from 1970 GMT
		 */
		void onDisconnected(Thermometer device, long timestamp);
		/**
		 * Called when device has unexpectedly disconnected, with the reason
		 * @param device Handle to the disconnected device
		 * @param message System information message
		 * @param reason Disconnection reason type
		 * @param timestamp Event timestamp, in milliseconds from 1970 GMT
		 */
		void onDisconnectReason(Thermometer device, String message, DisconnectReason reason, long timestamp);
		/**
		 * Called when a device has had its battery level updated
		 * @param device Handle to the device that has new battery data
		 * @param percent Battery level
		 * @param timestamp Event timestamp, in milliseconds from 1970 GMT
		 */
		void onBatteryLevel(Thermometer device, int percent, long timestamp);
		/**
		 * Called when a service request is finished
		 * @param requestType Request type ID
		 * @param success "True" indicates success; "false" indicates there was some error
		 * @param message Reason for failure if any
		 * @param tag Additional request data
		 */
		void onServiceRequestComplete(int requestType, boolean success, String message, String tag);
		/**
		 * Called in response to a remote shutdown requested by an attached device.
		 * @param device The device that has sent the shutdown request
		 */
		void onRemoteShutdown(Thermometer device);
	}

	/**
	 * Status values that may result from a scan process
	 */
	public enum ScanStatus
	{
		/**
		 * The receiver maps SUCCESS to status 0 for the deprecated onScanComplete. Every other
		 * value, and a missing status, becomes -1.
		 */
		FAILURE_UNSPECIFIED("unspecified scan failure"),
		SUCCESS("success"),
		FAILURE_SERVICE_NOT_CONNECTED("service not connected"),
		FAILURE_DEVICE_TYPE_NOT_SUPPORTED("device type not supported"),
		FAILURE_SCAN_IN_PROGRESS("scan already in progress"),
		FAILURE_AUTHORIZATION("authorization failure");

		private ScanStatus(String msg)
		{
			message = msg;
		}

		public String getMessage()
		{
			return message;
		}

		/**
		 * Public and final, so it can be read directly. getMessage returns the same string.
		 */
		public final String message;
	}

	/**
	 * Set which device types will be admitted to the devices list during a scan process.
	 * @param scanID Transport types to scan
	 * @param allowedTypes Transport types to admit
	 * @return True if new parameters were accepted, false otherwise.
	 */
	public abstract boolean setScanOptions(int scanID, int allowedTypes);


	/**
	 * Select a set of poll rates for polled devices.
	 * @param rates A list of poll rate index values
	 */
	public abstract void setPollRates(List<Integer> rates);


	/**
	 * Connects a device found during a scan process (see getDevices() API)
	 * @param device Device to connect
	 * @throws DeviceException
	 */
	public abstract void connect(Thermometer device) throws DeviceException;

	/**
	 * Use this call to register to receive user callback events. See TransportManager::EventListener.
	 * @param listener The new listener, typically an Activity
	 * @param className Tag for logging
	 * @return Opaque listener handle
	 */
	public abstract Object registerListener(EventListener listener, String className);

	/**
	 * Returns information for a device, given its address
	 * @deprecated
	 * @param address (hex string)
	 * @return Thermometer, or null if none found
	 */
	@Deprecated
	public abstract Thermometer getDeviceByAddress(String address);

	/**
	 * Returns information for a device, given its serial number
	 * @deprecated
	 * @param serialNumber Serial number of the device
	 * @param channel Transport channel via which this device is known
	 * @return Thermometer, or null if none found
	 */
	@Deprecated
	public abstract Thermometer getDevice(String serialNumber, int channel);

	/**
	 * Returns all devices that the SDK knows about, regardless of their current connection status.
	 * @return The device list
	 */
	public abstract List<Thermometer> getDevices();


	/**
	 * Manually adds a device to the monitoring list.
	 * @param device a `Thermometer` object
	 * @return `true` on success.
	 */
	public abstract boolean addDevice(Thermometer device);

	public abstract void dispatch(Object data);


	/**
	 * This event listener just does nothing, can be used for debugging
	 * or as a base class when writing more complex event listeners.
	 */
	public static class EmptyEventListener implements EventListener
	{
		/**
		 * This class does not implement CacheListener, so subclasses get cache broadcasts only if
		 * they also declare that interface.
		 */
		@Override public void onNewDevice(Thermometer device, long timestamp) {}
		@Override public void onConnectionChanged(Thermometer device, Thermometer.ConnectionState newState, long time) {}
		@Override public void onMessage(Thermometer device, String message, long timestamp) {}
		@Override public void onDeviceDeleted(String addr, int modality) {}
		@Override public void onScanComplete(int status, int deviceCount) {}
		@Override public void onDeviceUpdated(Thermometer device, long timestamp) {}
		@Override public void onDeviceReady(Thermometer device, long timestamp) {}
		@Override public void onForceComplete(Thermometer device, boolean success, long timestamp) {}
		@Override public void onNotification(Thermometer device, int id, byte[] payload, long timestamp) {}
		@Override public void onScanResult(int transportType, ScanStatus errorCode, int deviceCount, String errorMessage) {}
		@Override public void onRssiChanged(Thermometer device, int rssi) {}
		@Override public void onDisconnected(Thermometer device, long timestamp) { }
		@Override public void onAccessRequestComplete(Thermometer device, boolean success, String message) {}
		@Override public void onVrValidationComplete(Thermometer device, boolean success, String error) {}
		@Override public void onDisconnectReason(Thermometer device, String message, EventListener.DisconnectReason reason, long timestamp) {}
		@Override public void onServiceRequestComplete(int requestType, boolean success, String message, String tag) {}
		@Override public void onBatteryLevel(Thermometer device, int level, long timestamp) { }
		@Override public void onRemoteShutdown(Thermometer device) {}
	}



	/**
	 * Cache listeners receive updates as the data cache of a device is changed.
	 * To get a device's cache listener, cast from the regular listener. eg:
	 * 		if (eventListener instanceof CacheListener)
	 *  	{
	 *  		((CacheListener)eventListener).onCacheUpdate(sensor, updateType, updateCount);
	 *  	}
	 */
	public interface CacheListener
	{
		/**
		 *
		 * @param probe Probe whose cache was updated
		 * @param updateType Type of the cache update
		 * @param updateCount Number of records updated
		 */
		void onCacheUpdate(Probe probe, byte updateType, int updateCount);

		/**
		 * Called when a device's cache has filled up.
		 * Probe objects associated with the cached data are returned as the map's keys,
		 * and the corresponding values are the cached data.
		 * @param device The Thermometer that was updated
		 * @param contents Cache contents
		 */
		void onCacheFull(Thermometer device, Map<Probe, Object> contents);

	}
}

package app.ble;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class ScanAdapter
{
	public static interface ScanCallback
	{
		/**
		 * Called when the authorization of a device has been decided.
		 *
		 * @param adapter    Scan adapter that is performing this test
		 * @param device     Device to test
		 * @param authorized   "True" if access should be granted; If "false", failure reason will be provided.
		 * @param failReason Description of failure reason if there is one, else null
		 */
		void onDeviceAuthorized(ScanAdapter adapter, Thermometer device, boolean authorized, String failReason);

		/**
		 * Called when a device has been found during a scan.
		 *
		 * @param scanAdapter  Scan adapter that is performing this test
		 * @param device Device that was found
		 */
		void onDeviceFound(ScanAdapter scanAdapter, Thermometer device);

		/**
		 * Called when a device has been removed from the scan's devices list.
		 *
		 * @param scanAdapter  Scan adapter that is performing this test
		 * @param device Device that was lost
		 */
		void onDeviceLost(ScanAdapter scanAdapter, Thermometer device);

		/**
		 * Called when a scan finishes.
		 * @param scanAdapter Scan adapter that is performing this test
		 * @param status Status of scan ending, success or failure
		 * @param devices Devices found, null if the scan could not be started
		 */
		void onScanFinished(ScanAdapter scanAdapter, TransportManager.ScanStatus status, List<Thermometer> devices);
	}

	public final Context context;
	public final ScanCallback callback;
	public final int type;
	public final String name;
	public List<Thermometer> devices; // list of devices found in current scan

	/**
	 * Posted by startScan and removed by stopScan, so it fires at most once per scan.
	 */
	public final Runnable timeoutTask = new Runnable()
	{
		@Override
		public void run()
		{
			ScanAdapter.onTimeout(ScanAdapter.this);
		}
	};

	public abstract void onScanStarted();
	public abstract boolean onScanStopped();
	public abstract boolean isScanning();
	public abstract boolean isAvailable();

	public Handler handler;

	public ScanAdapter(Context context, int type, String name, ScanCallback callback)
	{
		this.context = context;
		this.name = name;
		this.callback = callback;
		this.type = type;
		devices = new ArrayList<Thermometer>();
	}

	/**
	 * Removing the pending timeout stops it from firing after a manual stop, and a null handler
	 * marks that no timeout is pending. The result of onScanStopped is ignored, and nothing is
	 * reported to the callback here.
	 */
	private void stopScan()
	{
		if (handler != null)
		{
			handler.removeCallbacks(timeoutTask);
			handler = null;
		}
		onScanStopped();
	}

	public static void onTimeout(ScanAdapter adapter)
	{
		adapter.stopScan();
	}

	public void connectDevice(Thermometer device)
	{
		callback.onDeviceAuthorized(this, device, true, null);
	}

	public int getType()
	{
		return type;
	}

	/**
	 * Passes the status and the devices found to the user's onScanFinished() callback method.
	 * @param status status code to be passed to user callback
	 */
	public final void finishScan(TransportManager.ScanStatus status)
	{
		callback.onScanFinished(this, status, devices);
	}

	/**
	 * Called at the end of the scan phase, before reporting final results to the application.
	 * Sub-classes may override this to adjust the `devices` collection.
	 * @param status Final status code
	 * @param devices Devices found, or null if the scan could not be started
	 */
	public void onScanEnded(TransportManager.ScanStatus status, List<Thermometer> devices)
	{
		MemoryRange.defaultInstance.debug("TransportAdapter", "No post-scan adjustments");
	}

	public void onScanCompleted(TransportManager.ScanStatus status)
	{
		Log.d("TransportAdapter", "ScanCompleted: " + getName() + ": " + status.getMessage());
    	// The hook runs before the callback on the same list, so subclass edits to devices are
    	// what the callback receives.
    	onScanEnded(status, devices);
		callback.onScanFinished(this, status, devices);
	}

	/**
	 * Work through list of known devices, returning ones that match
	 * the transport declared by current instance.
	 *
	 * @return the devices matching the transport type, possibly empty
	 */
	public List<Thermometer> findDevices()
	{
		// Keeps only known devices whose getMode() equals this adapter's type, and returns a new
		// list each time.
		int type = getType();
		List<Thermometer> uiDevices = new ArrayList<>();

		List<Thermometer> found = TransportManager.getInstance(getContext()).getDevices();
		for (Thermometer device : found)
		{
			if (device.getMode() == type)
			{
				uiDevices.add(device);
			}
		}
		return uiDevices;
	}

	public void addDevice(Thermometer dev)
	{
		devices.add(dev);
		callback.onDeviceFound(this, dev);
	}

	public boolean startScan(int scanDuration)
	{
		MemoryRange.defaultInstance.debug("TransportAdapter", "startScanForDevices: " + getTransportName());
		boolean error = false;
		// Results are cleared before the checks, so a failed start still empties the previous
		// results.
		devices.clear();
		if (isAvailable())
		{
			if (!isScanning())
			{
				MemoryRange.defaultInstance.debug("TransportAdapter", "Scan started for " + getTransportName());
				// A Handler built without a Looper binds to the calling thread's Looper, so
				// startScan must run on a thread that has one. The timeout of a scan that
				// finished early is taken off first, so it cannot stop this one.
				if (handler != null)
					handler.removeCallbacks(timeoutTask);
				handler = new Handler();
				// scanDuration is in seconds. 10 gives a 10000 ms timeout.
				handler.postDelayed(timeoutTask, scanDuration * 1000);
				onScanStarted();
			}
			else
			{
				error = true;
				MemoryRange.defaultInstance.error("TransportAdapter", String.format("Scan error, Already scanning for service: %s", getTransportName()));
				// The callback gets null devices, and onScanEnded is not called on this path,
				// unlike the not-connected path.
				callback.onScanFinished(this, TransportManager.ScanStatus.FAILURE_SCAN_IN_PROGRESS, null);
			}
		}
		else
		{
			error = true;
			MemoryRange.defaultInstance.error("TransportAdapter", String.format("Scan error, service (%s) not connected.", getTransportName()));
			TransportManager.ScanStatus error2 = TransportManager.ScanStatus.FAILURE_SERVICE_NOT_CONNECTED;
			onScanEnded(error2, null);
			callback.onScanFinished(this, error2, null);
		}

		// True only when a new scan was actually started.
		return !error;
	}

	public final String getTransportName()
	{
		return ThermaUtils.transportName(getType());
	}

	public final Context getContext()
	{
		return context;
	}

	public final ScanCallback getCallback()
	{
		return callback;
	}

	public final String getName()
	{
		return name;
	}

}

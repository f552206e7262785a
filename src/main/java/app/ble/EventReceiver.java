/*
 * Receives in-process broadcasts, such as those BaseDevice sends, and turns each into a call on
 * one EventListener. onReceive routes by action and address: deletions go to handleDeleted, any
 * intent carrying a device address is resolved to a Thermometer through TransportManager and
 * passed to handleDeviceEvent, and address-less scan and service-request results are unpacked
 * directly. handleDeviceEvent matches the action against a fixed set, fills in defaults for
 * missing extras, and forwards cache events only when the listener also implements CacheListener.
 */
package app.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class EventReceiver extends BroadcastReceiver
{
	public TransportManager.EventListener listener;
	/**
	 * Log tag for the unknown-device, failed-request and ignored-broadcast messages.
	 */
	public final String tag;

	public EventReceiver(TransportManager.EventListener eventReceiver, String className)
	{
		this.listener = eventReceiver;
		tag = className;
	}

	public final void handleScanCompleted(Intent intent)
	{
		// The status arrives as a serialized ScanStatus; the deprecated onScanComplete gets 0 only
		// for SUCCESS and -1 for anything else, including a missing extra, and both callbacks get
		// the same device count, defaulting to 0.
		TransportManager.ScanStatus status = (TransportManager.ScanStatus) intent.getSerializableExtra("uk.co.etiltd.thermalib.dscnerrnum");
		listener.onScanComplete(status == TransportManager.ScanStatus.SUCCESS ? 0 : -1, intent.getIntExtra("uk.co.etiltd.thermalib.dcount", 0));
		listener.onScanResult(intent.getIntExtra("uk.co.etiltd.thermalib.dtrntyp", 0), status, intent.getIntExtra("uk.co.etiltd.thermalib.dcount", 0), intent.getStringExtra("uk.co.etiltd.thermalib.dmsg"));
	}

	public final void handleDeleted(Intent intent)
	{
		String addr = intent.getStringExtra("uk.co.etiltd.thermalib.daddr");
		// -100 is the transport type reported when the intent has none.
		int type = intent.getIntExtra("uk.co.etiltd.thermalib.dtrntyp", -100);
		listener.onDeviceDeleted(addr, type);
	}

	public final void handleDeviceEvent(Thermometer dev, Intent intent)
	{
		// A null device, as onReceive passes for an unknown address, drops the event with no
		// callback.
		if (dev != null)
		{
			String action = intent.getAction();
			// Falls back to the receive time when the sender set no timestamp; broadcasts sent
			// through BaseDevice.broadcast always carry one.
			long timestamp = intent.getLongExtra("uk.co.etiltd.thermalib.tmstmp", System.currentTimeMillis());

			if (action.equals("uk.co.etiltd.thermalib.dnew"))
			{
				listener.onNewDevice(dev, timestamp);
			}
			else if (action.equals("uk.co.etiltd.thermalib.dcnxchng"))
			{
				// The new state is read from the device at delivery time, since the broadcast
				// carries none.
				listener.onConnectionChanged(dev, dev.getConnectionState(), timestamp);
			}
			else if (action.equals("uk.co.etiltd.thermalib.dmsg"))
			{
				String message = intent.getStringExtra("uk.co.etiltd.thermalib.dmsgcontent");
				listener.onMessage(dev, message, timestamp);
			}
			else if (action.equals("uk.co.etiltd.thermalib.dupd"))
			{
				listener.onDeviceUpdated(dev, timestamp);
			}
			else if (action.equals("uk.co.etiltd.thermalib.drfrcmplt"))
			{
				boolean success = intent.getBooleanExtra("uk.co.etiltd.thermalib.usrref", false);
				listener.onForceComplete(dev, success, timestamp);
			}
			else if (action.equals("uk.co.etiltd.thermalib.drdy"))
			{
				listener.onDeviceReady(dev, timestamp);
			}
			else if (action.equals("uk.co.etiltd.thermalib.dscncmplt"))
			{
				// This variant carries an address and reads the status as an int extra, unlike the
				// serialized ScanStatus read in handleScanCompleted.
				listener.onScanComplete(
						intent.getIntExtra("uk.co.etiltd.thermalib.dscnerrnum", 0),
						intent.getIntExtra("uk.co.etiltd.thermalib.dcount", 0));
			}
			else if (action.equals("uk.co.etiltd.thermalib.dnot"))
			{
				listener.onNotification(dev,
						intent.getIntExtra("uk.co.etiltd.thermalib.dnotid", 0),
						intent.getByteArrayExtra("uk.co.etiltd.thermalib.dnotpyld"),
						timestamp);
			}
			else if (action.equals("uk.co.etiltd.thermalib.drssi"))
			{
				// Integer.MIN_VALUE is reported when the value is missing; this callback takes no
				// timestamp.
				listener.onRssiChanged(dev, intent.getIntExtra("uk.co.etiltd.thermalib.drssival", Integer.MIN_VALUE));
			}
			else if (action.equals("uk.co.etiltd.thermalib.dbat"))
			{
				listener.onBatteryLevel(dev, intent.getIntExtra("uk.co.etiltd.thermalib.dbatlev", 0), timestamp);
			}
			else if (action.equals("uk.co.etiltd.thermalib.unxdscn"))
			{
				String message = intent.getStringExtra("uk.co.etiltd.thermalib.sysmsg");
				TransportManager.EventListener.DisconnectReason reason = (TransportManager.EventListener.DisconnectReason) (intent.getSerializableExtra("uk.co.etiltd.thermalib.ddr"));
				// Both disconnect callbacks fire, the plain one first; message may be null because
				// the sender adds it only when present.
				listener.onDisconnected(dev, timestamp);
				listener.onDisconnectReason(dev, message, reason, timestamp);
			}
			else if (action.equals("uk.co.etiltd.thermalib.dvrqaccmpl"))
			{
				boolean result = intent.getBooleanExtra("uk.co.etiltd.thermalib.rqok", false);
				String error = intent.getStringExtra("uk.co.etiltd.thermalib.rqfailmsg");
				listener.onAccessRequestComplete(dev, result, error);
			}
			else if (action.equals("uk.co.etiltd.thermalib.dvrvaccmpl"))
			{
				boolean result = intent.getBooleanExtra("uk.co.etiltd.thermalib.rqok", false);
				String error = intent.getStringExtra("uk.co.etiltd.thermalib.rqfailmsg");
				listener.onVrValidationComplete(dev, result, error);
			}
			else if (action.equals("uk.co.etiltd.thermalib.remotesc"))
			{
				listener.onRemoteShutdown(dev);
			}
			else if (action.equals("uk.co.etiltd.thermalib.cacheup"))
			{
				// The sensor is null when the index lies outside the device's cache bounds.
				Probe sensor = dev.getSensor(intent.getIntExtra("uk.co.etiltd.thermalib.sensindex", 0));
				byte updateType = intent.getByteExtra("uk.co.etiltd.thermalib.uptype", (byte) 0);
				int updateCount = intent.getIntExtra("uk.co.etiltd.thermalib.upcount", 0);
				// Listeners that do not implement CacheListener silently miss cache updates.
				if (listener instanceof TransportManager.CacheListener)
				{
					((TransportManager.CacheListener) listener).onCacheUpdate(sensor, updateType, updateCount);
				}
			}
			else if (action.equals("uk.co.etiltd.thermalib.cachefull"))
			{
				// The cast requires dev to be a BaseDevice, else it throws ClassCastException; the
				// map is null unless the subclass overrides getCacheContents.
				if (listener instanceof TransportManager.CacheListener)
				{
					((TransportManager.CacheListener) listener).onCacheFull(dev, ((BaseDevice) dev).getCacheContents());
				}
			}
			else
			{
				Log.d(tag, "Unrecognised broadcast ignored: action=" + action);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		String address = intent.getStringExtra("uk.co.etiltd.thermalib.daddr");

		// Checked before the address branch, so deletions are handled without any device lookup
		// even when they carry an address.
		if (action.equals("uk.co.etiltd.thermalib.ddel"))
		{
			handleDeleted(intent);
		}
		else if (address != null)
		{
			Thermometer device = TransportManager.getInstance(context).getDeviceByAddress(address);
			// An unknown address is logged yet still passed on as null, which handleDeviceEvent
			// then ignores.
			if (device == null)
			{
				Log.e(tag, String.format("Received broadcast for unknown device: %s", address));
			}
			handleDeviceEvent(device, intent);
		}
		else if (action.equals("uk.co.etiltd.thermalib.dscncmplt"))
		{
			handleScanCompleted(intent);
		}
		else if (action.equals("uk.co.etiltd.thermalib.svrqcmpl"))
		{
			// -1 marks a missing service type; the listener is called on failure too, after the
			// error is logged.
			int service = intent.getIntExtra("uk.co.etiltd.thermalib.dtrntyp", -1);
			boolean success = intent.getBooleanExtra("uk.co.etiltd.thermalib.rqok", false);
			String error = intent.getStringExtra("uk.co.etiltd.thermalib.rqfailmsg");
			String requestTag = intent.getStringExtra("uk.co.etiltd.thermalib.apky");

			if (!success)
			{
				Log.e(tag, String.format("Service request failed, service %d, error: %s", service, error));
			}
			listener.onServiceRequestComplete(service, success, error, requestTag);
		}
	}
}

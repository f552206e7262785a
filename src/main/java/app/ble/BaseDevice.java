/*
 * Abstract Thermometer base that keeps connection state, signal strength, a readiness flag and a
 * per-sensor Probe list, and reports changes as in-process broadcasts that EventReceiver turns
 * into listener callbacks. Each send method builds an Intent carrying the device address from
 * getSoftwareVersion, and broadcast stamps it with a time before handing it to
 * LocalBroadcastManager. Subclasses supply getCacheSize and createCacheEntry, which syncCache uses
 * to size the Probe list. Several methods only pass a name to ThermaUtils.logUnimplemented,
 * returning zero where a value is needed. Readiness follows the connection: setReceiving raises
 * the ready event only while connected, and isReady drops the flag once the connection is lost.
 */
package app.ble;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base device implementation that sends device events as local broadcasts.
 */
public abstract class BaseDevice implements Thermometer
{
	public final Context context;

	/**
	 * Change it through setConnectionState to get a change broadcast; assigning the field directly
	 * sends nothing.
	 */
	public Thermometer.ConnectionState connectionState = Thermometer.ConnectionState.UNKNOWN;
	/**
	 * Live Probe list indexed by sensor index; getSensors hands out this same list, and syncCache
	 * resizes it to getCacheSize.
	 */
	public List<Probe> cache = new ArrayList<>();
	public String address;
	/**
	 * Integer.MIN_VALUE means no reading yet, the same default EventReceiver reports when an RSSI
	 * broadcast lacks its value.
	 */
	public int rssi = Integer.MIN_VALUE;
	/**
	 * Set only by setReceiving while connected; isReady clears it once the connection is gone.
	 */
	public boolean ready = false;
	/**
	 * Returned by getMode, so it takes part in equals and in ScanAdapter.findDevices matching
	 * devices to a transport type.
	 */
	public int type = 0;

	public BaseDevice(Context context, String addr, int type)
	{
		this.context = context;
		this.type = type;
		this.address = addr;
	}

	/**
	 * The state is assigned directly, so no connection-change event is broadcast for the initial
	 * state.
	 */
	public BaseDevice(Context context, String addr, int type, Thermometer.ConnectionState state)
	{
		this(context, addr, type);
		connectionState = state;
	}

	public void logCall(String methodName)
	{
		ThermaUtils.logUnimplemented(this, "Device." + methodName);
	}

	@Override
	public void setData(int type, byte[] data)
	{
		logCall("sendCommand");
	}

	@Override
	public void startMeasurement() throws DeviceException
	{
		logCall("requestConnection");
	}

	@Override
	public Thermometer.ConnectionState getConnectionState()
	{
		return connectionState;
	}

	@Override
	public boolean isConnected()
	{
		return connectionState == ConnectionState.CONNECTED;
	}

	public int getRssi()
	{
		return rssi;
	}

	@Override
	public void setTemperatureOffset(float offset) throws DeviceException
	{
		// Always throws; a subclass that supports the operation must override this.
		throw new DeviceException(String.format("setEmissivity() attempted on unsupported device %s(type %s)", getFirmwareVersion(), getDeviceType().toString()));
	}

	@Override
	public String getSoftwareVersion()
	{
		// Every broadcast sends this value as the device address extra, and hashCode and equals
		// key on it.
		return address;
	}

	@Override
	public int getSensorCount()
	{
		logCall("getTransmissionInterval");
		return getSampleCount();
	}

	@Override
	final public List<Probe> getSensors()
	{
		return cache;
	}

	@Override
	public void setMode(int v) throws DeviceException
	{
		throw new DeviceException("Attempt to set poll rate on a non-polled device");
	}

	@Override
	public int getMode()
	{
		return type;
	}

	public Context getContext()
	{
		return context;
	}

	@Override
	public int getChannelCount()
	{
		logCall("getPollInterval");
		return 0;
	}

	@Override
	public float getTemperature()
	{
		logCall("getEmissivity");
		return 0;
	}

	@Override
	public long getTimestamp()
	{
		logCall("getTransmissionTime");
		return 0;
	}

	@Override
	public int getStatus()
	{
		return getDeviceType().getTypeCode();
	}

	@Override
	public boolean isSensorEnabled(int status)
	{
		// A mask matches when it shares any bit with the type code, e.g. status 6 (binary 110)
		// against code 4 (100) gives 4, so true; against code 1 it gives 0, so false.
		return (status & getStatus()) != 0;
	}

	@Override
	final public Probe getSensor(int index)
	{
		// Both bounds apply: with 4 cached probes and getCacheSize 2, index 3 gives null rather
		// than a probe, as does any negative index.
		return ((index < 0) || (index >= cache.size()) || (index >= getCacheSize())) ? null : cache.get(index);
	}

	public abstract int getCacheSize();

	/**
	 * Subclasses override this to supply the map EventReceiver passes to onCacheFull; here that
	 * map is null.
	 */
	public HashMap<Probe, Object> getCacheContents()
	{
		return null;
	}

	@Override
	public void disconnect()
	{
		logCall("requestDisconnection");
	}


	@Override
	public int hashCode()
	{
		// Agrees with equals, which also compares getSoftwareVersion; with the base
		// getSoftwareVersion a null address makes this throw NullPointerException.
		return getSoftwareVersion().hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equal only for the exact same class with equal getMode and getSoftwareVersion, so a
		// subclass instance never equals an instance of its parent class.
		return ((this == obj)
				|| ((obj != null)
						&&(obj.getClass() == getClass())
						&&(getMode() == ((Thermometer) obj).getMode())
						&& (getSoftwareVersion().equals(((Thermometer) obj).getSoftwareVersion()))
						));
	}

	public void setRssi(int rssi)
	{
		this.rssi = rssi;
	}

	public void sendNotificationEvent(int id, byte[] payload, long timestamp)
	{
		Intent intent = new Intent("uk.co.etiltd.thermalib.dnot");
		intent.putExtra("uk.co.etiltd.thermalib.daddr", getSoftwareVersion());
		intent.putExtra("uk.co.etiltd.thermalib.dnotid", id);
		intent.putExtra("uk.co.etiltd.thermalib.dnotpyld", payload);
		broadcast(intent, timestamp);
	}

	public void sendRssiEvent(int rssi, long timestamp)
	{
		Intent intent = new Intent("uk.co.etiltd.thermalib.drssi");
		intent.putExtra("uk.co.etiltd.thermalib.daddr", getSoftwareVersion());
		intent.putExtra("uk.co.etiltd.thermalib.drssival", rssi);
		broadcast(intent, timestamp);
	}

	public void sendMessageEvent(String message, long timestamp)
	{
		// The state change comes first, so listeners get a connection-change broadcast, unless the
		// state was already UNSUPPORTED, before the message broadcast.
		setConnectionState(ConnectionState.UNSUPPORTED, timestamp);
		sendStringEvent("uk.co.etiltd.thermalib.dmsg", "uk.co.etiltd.thermalib.dmsgcontent", message, timestamp);
	}

	public void sendBatteryEvent(int level, long timestamp)
	{
		Intent intent = new Intent("uk.co.etiltd.thermalib.dbat");
		intent.putExtra("uk.co.etiltd.thermalib.daddr", getSoftwareVersion());
		intent.putExtra("uk.co.etiltd.thermalib.dbatlev", level);
		broadcast(intent, timestamp);
	}

	public void sendReadyEvent()
	{
		sendEvent("uk.co.etiltd.thermalib.drdy", System.currentTimeMillis());
	}

	public void sendUpdateEvent(long timestamp)
	{
		sendEvent("uk.co.etiltd.thermalib.dupd", timestamp);
	}

	public void sendCacheUpdateEvent(Probe sensor, byte updateType, int updateCount, long timestamp)
	{
		Intent intent = new Intent("uk.co.etiltd.thermalib.cacheup");
		intent.putExtra("uk.co.etiltd.thermalib.daddr", getSoftwareVersion());
		// Only the index travels; EventReceiver resolves it with getSensor, which yields null if
		// the cache has since shrunk below it.
		intent.putExtra("uk.co.etiltd.thermalib.sensindex", sensor.getIndex());
		intent.putExtra("uk.co.etiltd.thermalib.uptype", updateType);
		intent.putExtra("uk.co.etiltd.thermalib.upcount", updateCount);
		broadcast(intent, timestamp);
	}

	public void sendAccessCompleteEvent(boolean result)
	{
		Intent intent = new Intent("uk.co.etiltd.thermalib.drfrcmplt");
		intent.putExtra("uk.co.etiltd.thermalib.daddr", getSoftwareVersion());
		intent.putExtra("uk.co.etiltd.thermalib.usrref", result);
		broadcast(intent, System.currentTimeMillis());
	}

	public final void broadcast(Intent intent, long timestamp)
	{
		// Every event gets its timestamp here; LocalBroadcastManager delivers only to receivers
		// registered in this process.
		intent.putExtra("uk.co.etiltd.thermalib.tmstmp", timestamp);
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public final void sendStringEvent(String event, String extraKey, String extraValue, long timestamp)
	{
		Intent intent = new Intent(event);
		intent.putExtra("uk.co.etiltd.thermalib.daddr", getSoftwareVersion());
		intent.putExtra(extraKey, extraValue);
		broadcast(intent, timestamp);
	}

	public final void sendEvent(String event, long timestamp)
	{
		Intent intent = new Intent(event);
		intent.putExtra("uk.co.etiltd.thermalib.daddr", getSoftwareVersion());
		broadcast(intent, timestamp);
	}

	public void sendDisconnectEvent(String message, TransportManager.EventListener.DisconnectReason reason)
	{
		Intent intent = new Intent("uk.co.etiltd.thermalib.unxdscn");
		intent.putExtra("uk.co.etiltd.thermalib.daddr", getSoftwareVersion());
		intent.putExtra("uk.co.etiltd.thermalib.ddr", reason);
		if (message != null)
		{
			intent.putExtra("uk.co.etiltd.thermalib.sysmsg", message);
		}
		broadcast(intent, System.currentTimeMillis());
	}

	public void setConnectionState(Thermometer.ConnectionState state, long timestamp)
	{
		ConnectionState old = connectionState;
		connectionState = state;

		// Broadcasts only on an actual change, so repeating the same state is silent; receivers
		// read the new state from the device, not from the intent.
		if (old != connectionState)
		{
			sendEvent("uk.co.etiltd.thermalib.dcnxchng", timestamp);
		}
	}

	public final void addCacheEntry(Probe sensor)
	{
		cache.add(sensor);
	}

	public abstract Probe createCacheEntry(int index);

	/**
	 * Grows or shrinks the sensor list to match getCacheSize().
	 */
	public final void syncCache()
	{
		// getSensors returns the cache itself, so each addCacheEntry grows sensors.size() inside
		// the loop.
		List<Probe> sensors = getSensors();
		int len = getCacheSize();

		// With 1 entry and getCacheSize 3, entries 1 and 2 are created in order; with 5 entries
		// and size 2, the while loop removes indexes 4, 3 and 2, keeping 0 and 1.
		for (int i = 0; i < len; i++)
		{
			if (i >= sensors.size())
			{
				addCacheEntry(createCacheEntry(i));
			}
		}

		int size = sensors.size();

		while (size > len)
		{
			sensors.remove(--size);
		}
	}

	public void setReceiving(boolean receiving)
	{
		if (receiving)
		{
			// only notify on transition for multiple requests
			if (!ready && (connectionState == ConnectionState.CONNECTED))
			{
				ready = true;
				sendReadyEvent();
			}
		}
		else
		{
			// Clearing lets the next setReceiving(true) while connected send a fresh ready event.
			ready = false;
		}
	}

	@Override
	public boolean isReady()
	{
		// Dropping the flag here means a reconnected device needs another setReceiving(true)
		// before it reports ready.
		if (connectionState != ConnectionState.CONNECTED)
		{
			ready = false;
		}
		return ready;
	}
}

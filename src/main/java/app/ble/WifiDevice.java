package app.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cloud-backed thermometer that polls a cached instrument state through CloudSoap. mPendingState
 * holds local edits sent to the service, and mLatestState holds the last state read back. A small
 * state machine decides when the latest state may overwrite the pending one.
 */
public class WifiDevice extends BaseDevice {
	public static String TAG = "CloudDevice";

	// In case a fetch fails for any reason, we allow a grace period before disconnecting
	private static final long STALE_LIMIT = 1000; // ms

	/**
	 * Fast poll delay used only while waiting for settings to settle.
	 */
	private static final int CONNECT_POLL_MOST_SENSORS = 2000;

	/**
	 * Default poll delay, used when no poll rate of at least one second is configured.
	 */
	private static final int CONNECT_POLL_FEW_SENSORS = 10000;

	/**
	 * Quiet period in WAIT_FOR_NO_FURTHER_UPDATES after which polling returns to normal even
	 * without a further broadcast.
	 */
	private static final int CONNECT_SLOW_TIMEOUT = 15000; // ms

	/**
	 * Poll states, set only through transitionState so that mPollDelay always matches the state.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_WAIT_FOR_INSTRUMENT = 1;
	private static final int STATE_WAIT_FOR_NO_FURTHER_UPDATES = 2;



	private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");


	private CloudAdapter mService;
	private DeviceState mPendingState;
	private DeviceState mLatestState;
	private CloudSoap mProtocol;
	private String mUid = "";
	private String mDisplayName;
	private DeviceType mDeviceType;
	private String mModelName;
	private BroadcastReceiver mNetworkReceiver;
	private int mNumSensors;

	/**
	 * Delay actually used by scheduleFetch. It follows mDeviceMode only when transitionState or
	 * setPollRate runs.
	 */
	private int mPollDelay = CONNECT_POLL_FEW_SENSORS;
	/**
	 * Configured poll rate in milliseconds; 0 means polling is off.
	 */
	private int mDeviceMode = CONNECT_POLL_FEW_SENSORS;
	/**
	 * False until the first publishState after a connect or disconnect, so NORMAL publishes at
	 * least once.
	 */
	private boolean mRequested = false;

	private long mSettingsTime;
	private long mBroadcastTime;
	private boolean mAutoReconnect;
	private long mRequestTime = 0;
	private int mState = 0;

	private long mLastServerUpdateTime;

	private boolean mRefreshing = false;

	/**
	 * Registers the connectivity receiver here, so network changes drive reset() for the whole
	 * life of the object.
	 */
	public WifiDevice(Context context, String deviceId, CloudAdapter service) {
		super(context, deviceId, 2, ConnectionState.UNREGISTERED);

		mUid = NameUtil.addDPrefix(deviceId);
		mDisplayName = NameUtil.stripDPrefix(mUid) + " Therma WiFi";
		mService = service;
		mProtocol = service.getSession();
		mPendingState = new DeviceState();
		mLatestState = new DeviceState();

		mAutoReconnect = false;
		registerNetworkReceiver(getContext());

	}


	/**
	 * The model is detected lazily and then kept, because detectModel sets mDeviceType whenever
	 * the product name is non-null.
	 */
	@Override
	public DeviceType getDeviceType() {
		if (mDeviceType == null) {
			detectModel();
		}
		return mDeviceType == null ? DeviceType.UNKNOWN : mDeviceType;
	}

	/**
	 * Only TEMPERATURE units are stored; other sensor types are ignored without error.
	 */
	@Override
	public void setUnit(Probe.SensorType type, TemperatureUnit unit) {

		if (type == Probe.SensorType.TEMPERATURE) {
			if (unit == Thermometer.TemperatureUnit.CELSIUS ||
					unit == Thermometer.TemperatureUnit.FAHRENHEIT) {

				if (unit != getUnit(type)) {
					mPendingState.setUnits(unit);
					notifyUpdated();
				}

			} else {
				throw new IllegalArgumentException(
						"Can only use Celsius or Fahrenheit for "
								+ "temperature");
			}
		}
	}

	/**
	 * Converts the poll rate back to whole seconds, so 2500 ms gives 2 and anything under 1000
	 * gives 0.
	 */
	@Override
	public int getChannelCount() {

		// Poll rate in seconds
		return (mDeviceMode >= 1000)?(mDeviceMode / 1000):0;
	}

	@Override
	public TemperatureUnit getUnit(Probe.SensorType type) {
		return type == Probe.SensorType.TEMPERATURE ? mPendingState.getUnits() : type.unit;
	}

	@Override
	public int getSensorCount() {
		return mPendingState.getTimeOffset();
	}

	@Override
	public void selectSensor(int id) {
		if (id != getSampleCount()) {
			mPendingState.setAlarmLevel(id);
			notifyUpdated();
		}
	}

	@Override
	public String getModel() {
		if (mModelName == null) {
			detectModel();
		}
		return mModelName == null ? "xxx-xxx" : mModelName;
	}

	/**
	 * Example: a range level of 170 gives (30 * 100) / 60 = 50%. Values of 200 and above clamp to
	 * 100, and values of 140 and below clamp to 0.
	 */
	@Override
	public int getBatteryLevel() {

		// Values are between 140 (0%) and 200 (100%).
		double value = (mLatestState.getRangeLevel() - 140.0);
		int level = (int) ((value * 100.0f) / 60.0f);
		level = level > 100 ? 100 : level < 0 ? 0 : level;
		return level;
	}

	@Override
	public String getFirmwareVersion() {

		return mUid;
	}

	@Override
	public String getManufacturer() {
		return mLatestState.getProductName().replace("ThermaQ", "");
	}

	@Override
	public String getUnitLabel() {

		return mDisplayName;
	}

	public int getAutoOffInterval() {
		logCall("getAutoOffInterval");
		return 0;
	}

	@Override
	public void setChannel(int i) {
		logCall("setAutoOffInterval");
	}

	/**
	 * Setting mAutoReconnect first lets later reset() calls reconnect after a network drop.
	 */
	@Override
	public void startMeasurement() throws DeviceException {
		if (!mService.isAvailable()) {
			throw new DeviceException("Service is not connected");
		}
		if (getConnectionState() == ConnectionState.UNAVAILABLE) {
			throw new DeviceException("Device is not available");
		}
		mAutoReconnect = true;
		initiateConnection();
	}

	/**
	 * Example: 5 gives 5000 ms. The fetch scheduled here still uses the current mPollDelay, which
	 * changes only at the next transitionState or setPollRate.
	 */
	@Override
	public void setMode(int deviceMode) {
		if (deviceMode < 0) {
			throw new IllegalArgumentException("attempt to set negative poll rate");
		}

		// The poll rate is given in seconds and kept in milliseconds
		mDeviceMode = deviceMode * 1000;
		if (mDeviceMode > 0) {
			scheduleFetch();
		} else {
			cancelPendingFetch();
		}
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public String getSensorLabel() {
		return "";
	}

	@Override
	public String getDescription() {
		return mLatestState.getLabel();
	}

	public void setDisplayName(String name) {
		mDisplayName = name;
	}


	/**
	 * Records when the client asked for settings. poll() leaves WAIT_FOR_INSTRUMENT only once a
	 * broadcast newer than this time arrives.
	 */
	public void setPollRate(long requestTime) {

		// set throttled initial fetch back to the configured rate
		mRequestTime = requestTime;
		if (mDeviceMode >= 1000) {
			mPollDelay = mDeviceMode;
		} else {
			mPollDelay = CONNECT_POLL_FEW_SENSORS;
		}
		transitionState(STATE_WAIT_FOR_INSTRUMENT, "Client settings request");
	}

	/**
	 * Pushes the pending state to the service before raising the update event, so listeners see
	 * the new settings.
	 */
	private void notifyUpdated() {

		// Tell the service to update the cached settings to our new pending state,
		// then post an update event.

		mService.requestSettingsUpdate(this, mPendingState);
		sendUpdateEvent(System.currentTimeMillis());

	}

	/**
	 * Returns 0 while disconnected.
	 */
	@Override
	public long getTimestamp() {

		return isConnected() ? mLatestState.getExpiryTime() : 0;
	}

	@Override
	public int getSampleCount() {
		return mPendingState.getAlarmLevel();
	}

	@Override
	public void disconnect() {
		disconnectInternal(false);
	}

	/**
	 * Each path must end in sendAccessCompleteEvent. Paths that start a fetch set mRefreshing so that
	 * poll() sends the completion. When not connected and auto-reconnect is off, nothing is sent.
	 */
	@Override
	public void reset() {

		Log.d(TAG, mUid + " refresh()");
		cancelPendingFetch();

		if (isConnected()) {
			// we're connected but as a test of connectivity to ensure we don't hang around
			// we make sure the network is still present.

			if (!isNetworkAvailable()) {
				// no internet at this point, trigger a disconnect so we can examine the state when the
				// connection settles, e.g. the user enables it again, or is asked to reenable it etc.
				Log.d(TAG, mUid + ": refresh(): no longer reachable => disconnect");
				// Keeps the current auto-reconnect flag so that the network receiver's next
				// reset() can reconnect.
				disconnectInternal(mAutoReconnect);
				sendAccessCompleteEvent(true);
			} else {
				// fetch anyway for good measure
				Log.d(TAG, mUid + ": refresh(): still connected : Initiate Fetch");
				initiateFetch();
				mRefreshing = true;
			}

		} else {
			if (mAutoReconnect) {
				if (isNetworkAvailable()) {
					Log.d(TAG, mUid + ": refresh(): autoReconnect flag set : Initiate Connection");
					initiateConnection();
					mRefreshing = true;
				} else {
					Log.d(TAG, mUid + ": refresh(): autoReconnect flag not set : no internet so not initating connection");
					sendAccessCompleteEvent(true);
				}
			}
		}
	}

	/**
	 * Removes queued runs of mFetchTask only; a run already executing continues.
	 */
	private void cancelPendingFetch() {
		Log.d(TAG, mUid +  " cancelPendingFetch");
		if (mService.getDeviceHandler() != null) {
			mService.getDeviceHandler().removeCallbacks(mFetchTask);
		}
	}

	private void initiateFetch() {
		Log.d(TAG, mUid +  " initiateFetch");
		runFetchNow();
	}

	private void initiateConnection() {

		Log.d(TAG, mUid + "initiateConnection");

		setConnectionState(ConnectionState.CONNECTING, new Date().getTime());

		// clear the cache and reset the timers to enable detection of new broadcasts

		mLatestState = new DeviceState();
		mBroadcastTime = 0;
		mSettingsTime = 0;
		initiateFetch();

	}

	/**
	 * Cancelling first keeps at most one delayed mFetchTask queued, however often this is called.
	 */
	private void scheduleFetch() {

		cancelPendingFetch();
		if (mPollDelay > 0) {

			mService.getDeviceHandler().postDelayed(mFetchTask, mPollDelay);
		}
	}


	/**
	 * Runs on the service's device handler.
	 */
	private final Runnable mFetchTask = new Runnable() {
		@Override
		public void run() {

			Log.d(TAG, mUid + " mFetchTask run()");

			if (isConnectedState()) {
				poll();
				fetchPackets();
			}
			// Checked again because poll() can report an error that sets DISCONNECTED. Without
			// this check, a dropped device would keep rescheduling.
			if (isConnectedState()) {
				scheduleFetch();
			}
		}
	};


	private void runFetchNow() {
		Log.d(TAG, mUid + " runFetchNow()");

		mService.getDeviceHandler().post(mFetchTask);

	}


	private boolean isConnectedState() {
		boolean mReady = false;

		ConnectionState device = getConnectionState();
		if (device == ConnectionState.CONNECTED ||
				device == ConnectionState.CONNECTING) {
			mReady = true;
		}
		return mReady;
	}

	// state machine to ensure we don't do anything nasty like lower the poll rate too soon or display stuff that
	// isn't settled.

	private String stateName(int state) {

		String stateName = "???";
		switch (state) {

			case STATE_NORMAL:
				stateName = "NORMAL";
				break;
			case STATE_WAIT_FOR_INSTRUMENT:
				stateName = "WAIT_FOR_INSTRUMENT";
				break;
			case STATE_WAIT_FOR_NO_FURTHER_UPDATES:
				stateName = "WAIT_FOR_NO_FURTHER_UPDATES";
				break;

		}
		return stateName;
	}

	/**
	 * Every state other than WAIT_FOR_NO_FURTHER_UPDATES restores the configured rate, falling
	 * back to 10 s when the rate is under one second. Waiting for settling polls every 2 s.
	 */
	public void transitionState(int newState, String reason) {

		Log.d(TAG, mUid + " STATE TRANSITION -> " + stateName(newState) + " : " + reason);

		mState = newState;

		// ensure we keep polling quickly for state changed
		if (newState != STATE_WAIT_FOR_NO_FURTHER_UPDATES) {
			if (mDeviceMode >= 1000) {
				mPollDelay = mDeviceMode;
			} else {
				mPollDelay = CONNECT_POLL_FEW_SENSORS;
			}
		} else {
			mPollDelay = CONNECT_POLL_MOST_SENSORS;
		}
	}

	private void logSettings(long broadcastTime, boolean broadcastChanged, long settingsTime, boolean settingsChanged) {
		String bcastTime = TIME_FORMAT.format(new Date(broadcastTime));
		String setTime = TIME_FORMAT.format(new Date(settingsTime));
		String reqTime = TIME_FORMAT.format(new Date(mRequestTime));

		Log.d(TAG, String.format("UPDATED SETTINGS: Request@%s Broadcast@%s%s Settings@%s%s", reqTime, bcastTime, (broadcastChanged ? "*" : " "), setTime, (settingsChanged ? "*" : " ")));
	}

	// poll the cloud

	private void poll() {

		// One pass of the settle state machine. It always ends by sending the pending refresh
		// completion, even after an error.
		Log.d(TAG, getFirmwareVersion() + ": POLLING, STATE=" + stateName(mState));

		try {

			DeviceState latest = mProtocol.getCachedInstrument2(this);
			if (latest != null) {

				long bcast = latest.getBroadcastTime();
				long setts = latest.getSettingsTime();
				// Strictly newer only. After initiateConnection or a disconnect both times are 0,
				// so any positive server time counts as a change.
				boolean bcastChanged = mBroadcastTime < bcast;
				boolean settsChanged = mSettingsTime < setts;

				// Stored unconditionally, so an older server time lowers the baseline too.
				mBroadcastTime = bcast;
				mSettingsTime = setts;

				if (bcastChanged || settsChanged) {
					applyState(latest);
					logSettings(mBroadcastTime, bcastChanged, mSettingsTime, settsChanged);
				}
				if (mState == STATE_WAIT_FOR_INSTRUMENT) {

					// our poll is complete when we see the timestamp change after reading events from the cloud
					if (mRequestTime < mBroadcastTime) {
						// The server has now broadcast something after the client's request, so
						// wait for settings to stop changing.
						transitionState(STATE_WAIT_FOR_NO_FURTHER_UPDATES, "Broadcast timestamp updated");
						mLastServerUpdateTime = System.currentTimeMillis();
					}
				} else if (mState == STATE_WAIT_FOR_NO_FURTHER_UPDATES) {

					// do not resume normal polling until such a time as we stop seeing changes to settings

					if (settsChanged) {
						// seen more changes
						mLastServerUpdateTime = System.currentTimeMillis();
					} else {

						// A broadcast with no settings change means the device has settled, so
						// publish at once.
						if (bcastChanged) {
							publishState();
							transitionState(STATE_NORMAL, "Further broadcast from unit");
						} else {

							// if no update from the instrument in a while, it's ok to resume polling normally.
							if ((System.currentTimeMillis() - mLastServerUpdateTime) > CONNECT_SLOW_TIMEOUT) {
								// No settings change for more than 15 s since the last one also
								// counts as settled.
								publishState();
								transitionState(STATE_NORMAL, String.format("%.2f seconds without an update", (float) (System.currentTimeMillis() - mLastServerUpdateTime) / 1000.0f));
							}
						}
					}
				} else if (mState == STATE_NORMAL) {
					// In NORMAL, publish on every settings change, and once after a connect even
					// if nothing changed.
					if (settsChanged || !mRequested) {

						// we're normal and not waiting for any more settling so publish the state.

						publishState();
					}
				}

				// An expired state is reapplied on every poll. This marks the device CONNECTED
				// again and re-sends the update event.
				if (latest.getExpiryTime() < System.currentTimeMillis()) {

					applyState(latest);
				}
			}

		} catch (Exception e) {
			handleError(e);
		}

		if (mRefreshing) {
			sendAccessCompleteEvent(true);
			mRefreshing = false;
		}
	}

	/**
	 * Replaces any unpublished local edits in mPendingState with a copy of the server state.
	 */
	private void publishState() {
		// if we've seen an update, then reset our pending state so we can publish.

		mPendingState = mLatestState.copy();
		mRequested = true;
		mService.getCallback().onDeviceFound(mService, this);
	}


	/**
	 * Failures are only logged here, so packet errors never trigger a disconnect. Each packet is
	 * forwarded as its own notification event.
	 */
	private void fetchPackets() {
		Log.d(TAG, getFirmwareVersion() + ": fetchPackets()");
		try {
			List<Long> packets = new ArrayList<Long>();
			mProtocol.fetchPackets(mService, packets);
			for (int i = 0; i < packets.size(); i++) {
				sendNotificationEvent(7, null, packets.get(i));
			}
		} catch (Exception e) {
			Log.e(TAG, "fetchPackets() threw an exception", e);
		}
	}

	/**
	 * A null active network means none is available.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager conManager
				= (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		return ((networkInfo != null) && networkInfo.isConnected());
	}

	/**
	 * Does nothing unless connected. Both states are reset to empty defaults and both times to 0,
	 * so the next connection re-applies everything.
	 */
	private void disconnectInternal(boolean autoReconnect) {

		if (isConnected()) {

			cancelPendingFetch();

			mAutoReconnect = autoReconnect;

			setReceiving(false);
			mLatestState = new DeviceState();
			mPendingState = mLatestState.copy();
			mRequested = false;

			mSettingsTime = 0;
			mBroadcastTime = 0;

			setConnectionState(ConnectionState.DISCONNECTED, System.currentTimeMillis());
		}
	}

	private void registerNetworkReceiver(Context context) {

		mNetworkReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				Log.d("NETWORK", String.format("NETWORK CHANGE -> %s, mAutoReconnect is %s", isNetworkAvailable() ? "AVAILABLE" : "NOT AVAILABLE,", mAutoReconnect ? "true" : "false"));

				// while not connected, let the refresh decide whether to reconnect
				if (!isConnected()) {
					// While connected, the fetch loop and reset() handle connectivity themselves.
					reset();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(mNetworkReceiver, filter);

	}

	/**
	 * The error reported depends on current connectivity; the actual disconnect decision is made
	 * in reportError.
	 */
	private void handleError(Exception e) {

		Log.e(TAG, "FETCH ERROR", e);

		if (e instanceof CloudException) {
			CloudException cize = (CloudException) e;
			int code = cize.getCode();
			// If the server is returning 4xx or 5xx, but the phone just lost internet, we don't want
			// to show the user a useless cryptic error message telling them some random error code.
			ConnectivityManager conManager
					= (ConnectivityManager) mService.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
			// With no active network at all, the user sees a no-internet message instead of an
			// HTTP code.
			if (networkInfo == null) {
				reportError(getContext().getString(ResourceIds.noInternetMessage),
						TransportManager.EventListener.DisconnectReason.NO_INTERNET);

			} else if (!networkInfo.isConnectedOrConnecting()) {
				// A network exists but is not connected, so the internet cannot be reached
				reportError(getContext().getString(ResourceIds.noInternetMessage),
						TransportManager.EventListener.DisconnectReason.NO_INTERNET);

			} else if (code == HttpURLConnection.HTTP_CLIENT_TIMEOUT ||
					code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
				// Reached only when the network is connected or connecting. 408 and 504 get the
				// timeout message; other codes get the generic one, each with the code appended.
				reportError(getContext().getString(ResourceIds.httpTimeoutMessage) + code,
						TransportManager.EventListener.DisconnectReason.UNEXPECTED);
			} else {
				reportError(getContext().getString(ResourceIds.httpErrorMessage) + code,
						TransportManager.EventListener.DisconnectReason.UNEXPECTED);

			}

		} else if (e instanceof ParseException) {
			reportError("Unexpected Error|invalid data received from cloud",
					TransportManager.EventListener.DisconnectReason.UNEXPECTED);
		} else {
			reportError("Unexpected Error|" + e.getLocalizedMessage(),
					TransportManager.EventListener.DisconnectReason.UNEXPECTED);
		}

	}

	/**
	 * The model string is built as prefix + family + suffix. For example, a name passing both
	 * tests with two K thermocouples gives "THS-299-121", and a name passing neither with
	 * unmatched inputs gives "298-xxx".
	 */
	private void detectModel() {

		String prodName = mLatestState.getProductName();
		if (prodName != null) {
			prodName = prodName.toLowerCase();

			// Matching is case-insensitive because the name is lowercased first.
			boolean isThermaQ = prodName.endsWith("thermaq");
			boolean isThermaS = prodName.startsWith("thermoworks");
			Probe.InputType sensor1 = mPendingState.getSensorType(0);
			Probe.InputType sensor2 = mPendingState.getSensorCount() > 1 ?
					mPendingState.getSensorType(1) : null;

			String mdlStart = isThermaS ? "THS-" : "";
			String mdlFormat = isThermaQ ? "299-" : "298-";
			String mdlEnd = "xxx";
			mDeviceType = isThermaQ ? DeviceType.WIFI_Q : DeviceType.WIFI_TD;

			if (sensor1 == Probe.InputType.INPUT_TYPE_INTERNAL_THERMISTOR) {
				// The single-sensor case uses the channel count from the latest applied state,
				// while sensor2 depends on the pending state's sensor count.
				if (getCacheSize() == 1) {
					mdlEnd = "001";
				} else {
					if (sensor2 == Probe.InputType.INPUT_TYPE_EXTERNAL_THERMISTOR) {
						mdlEnd = "011";
					} else if (sensor2 == Probe.InputType.INPUT_TYPE_EXTERNAL_THERMISTOR_CONNECTOR) {
						mdlEnd = "051";
					}
				}

			} else if (sensor1 == Probe.InputType.INPUT_TYPE_EXTERNAL_THERMISTOR_CONNECTOR &&
					sensor2 == Probe.InputType.INPUT_TYPE_EXTERNAL_THERMISTOR_CONNECTOR) {
				mdlEnd = "551";
			} else if (sensor1 == Probe.InputType.INPUT_TYPE_EXTERNAL_THERMISTOR &&
					sensor2 == Probe.InputType.INPUT_TYPE_EXTERNAL_THERMISTOR) {
				mdlEnd = "111";
			} else if (sensor1 == Probe.InputType.INPUT_TYPE_K_THERMOCOUPLE &&
					sensor2 == Probe.InputType.INPUT_TYPE_K_THERMOCOUPLE) {
				mdlEnd = "121";
			} else if (sensor1 == Probe.InputType.INPUT_TYPE_T_THERMOCOUPLE &&
					sensor2 == Probe.InputType.INPUT_TYPE_T_THERMOCOUPLE) {
				mdlEnd = "721";
			}
			mModelName = mdlStart + mdlFormat + mdlEnd;
		}
	}

	/**
	 * Errors are tolerated until expiry + 1000 ms have passed. A fresh DeviceState has expiry 0,
	 * so an error before any data disconnects immediately.
	 */
	private void reportError(String error, TransportManager.EventListener.DisconnectReason disconnectReason) {


		// Declare ourselves disconnected only once the latest state has gone stale.

		if (mLatestState != null) {

			if (mLatestState.getExpiryTime() + STALE_LIMIT < System.currentTimeMillis()) {
				setConnectionState(ConnectionState.DISCONNECTED, System.currentTimeMillis());
				sendDisconnectEvent(error, disconnectReason);
				cancelPendingFetch();
			}
		} else {

			// signal disconnected immediately, we've never received anything.

			setConnectionState(ConnectionState.DISCONNECTED, System.currentTimeMillis());
			sendDisconnectEvent(error, disconnectReason);
			cancelPendingFetch();
		}
	}

	/**
	 * Any successfully read state counts as proof of connection.
	 */
	private void applyState(DeviceState state) {

		if (getConnectionState() != ConnectionState.CONNECTED) {
			setConnectionState(ConnectionState.CONNECTED, System.currentTimeMillis());
		}

		mLatestState = state;
		// A changed sensor count rebuilds the channel cache before the update event is sent.
		applyChannelMode(mLatestState.getSensorCount());

		if (!isReady()) {
			setReceiving(true);
		}
		sendUpdateEvent(Math.max(mBroadcastTime, mSettingsTime));
	}

	public void applyChannelMode(int channelMode) {
		int current = mNumSensors;
		mNumSensors = channelMode;
		if (mNumSensors != current) {
			notifySensorsChanged();
		}
	}

	/**
	 * The cast relies on createCacheEntry producing every entry as a SensorChannel.
	 */
	private void notifySensorsChanged() {

		syncCache();
		for (Probe sensor : getSensors()) {
			((SensorChannel) sensor).resetCache();
		}
	}

	@Override
	public Probe createCacheEntry(int index) {
		return new SensorChannel(index);
	}

	@Override
	public int getCacheSize() {
		return mNumSensors;
	}


	// cached channel
	protected class SensorChannel extends AbstractReading {
		/**
		 * Last reading that was not 8888. It survives until resetCache runs on a sensor count
		 * change.
		 */
		private Measurement mCachedReading = null;

		public SensorChannel(int index) {
			super(index);
		}

		private void resetCache() {
			mCachedReading = null;
		}

		@Override
		public Thermometer getThermometer() {
			return WifiDevice.this;
		}

		/**
		 * Type comes from the server state; label, value and limits come from the pending state,
		 * so they include unpublished local edits.
		 */
		@Override
		public Probe.InputType getType() {
			return mLatestState.getSensorType(getIndex());
		}

		@Override
		public String getLabel() {
			return mPendingState.getSensorName(getIndex());
		}

		/**
		 * -9999 means the value is off.
		 */
		@Override
		public float getValue() {
			return (mPendingState.isSensorAlarmEnabled(getIndex()) ? mPendingState.getSensorValue(getIndex()) : -9999.0f);
		}

		@Override
		public float getMinValue() {

			Measurement latestCache = mLatestState.getSensorCache(getIndex());
			// Readings equal to 8888 are skipped, and the previous reading is kept instead.
			if (latestCache != null && latestCache.getValue() != 8888.0f) {
				mCachedReading = latestCache;
			}
			return mCachedReading != null ? mCachedReading.getValue() : -9999.0f;
		}

		@Override
		public float getMaxValue() {


			return (mPendingState.hasSensorValue(getIndex()) ? mPendingState.getSensorHighLimit(getIndex()) : -9999.0f);
		}

		/**
		 * Works like setScale: -9999 turns the high alarm off, and any other value turns it on and
		 * sets the limit. It is a no-op when the value equals getMaxValue.
		 */
		@Override
		public void setOffset(float temp) {

			if (temp != getMaxValue()) {

				if (temp == -9999.0f) {
					mPendingState.setSensorHighAlarm(getIndex(), false);
				} else {
					mPendingState.setSensorHighAlarm(getIndex(), true);
					mPendingState.setSensorHighLimit(getIndex(), temp);
				}

				WifiDevice.this.notifyUpdated();
			}
		}

		/**
		 * A value equal to getValue() is ignored, so writing -9999 to an already disabled channel
		 * sends no update.
		 */
		@Override
		public void setScale(float temp) {

			if (temp != getValue()) {

				if (temp == -9999.0f) {
					// unknown value so turn off alarm - this is like unplugging a probe ;)
					mPendingState.setSensorAlarmEnabled(getIndex(), false);
				} else {
					// real reading - turn on alarm and set the value

					mPendingState.setSensorAlarmEnabled(getIndex(), true);
					mPendingState.setSensorValue(getIndex(), temp);
				}
				WifiDevice.this.notifyUpdated();
			}
		}


		/**
		 * Renames the channel as a side effect and always returns true. A null name throws; an
		 * empty one becomes "Sensor n" in DeviceState.
		 */
		@Override
		public boolean matchesName(String name) {
			if (!name.equals(getLabel())) {
				mPendingState.setSensorName(getIndex(), name);
				WifiDevice.this.notifyUpdated();
			}
			return true;
		}
	}
}

/*
 * Talks to a SOAP-style cloud service for Wi-Fi temperature and humidity loggers and decodes the
 * packed binary records its replies carry. Each service call follows one pattern: build a Request
 * through the abstract newRequest, chain its parameters, add an authentication value made by
 * hashing the shared credentials with the call's key values, then pass it to sendRequest2 and read
 * the reply through the abstract XML getters. Subclasses supply the transport and the reply
 * access; this class supplies request contents, the SHA-512 authentication, and decoding of
 * readings, timestamps and settings. Settings replies are read into a DeviceState through typed
 * Setting wrappers that count failed fields and raise one ParseException at the end. Polled
 * packets are matched to known devices by a hex serial, and broadcast packets go to
 * BroadcastParser.
 */
package app.ble;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import app.ble.Probe.InputType;
import app.ble.AbstractReading.Measurement;
import app.ble.Thermometer.TemperatureUnit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Left abstract so a subclass supplies the SOAP transport (sendRequest2, newRequest) and the
 * reading of reply objects; every service helper here works only through those hooks.
 */
public abstract class CloudSoap {

    private static final String TAG = "CloudSoap";

    /**
     * Static, so every instance shares it; the authenticated calls hash its keyId and secretId,
     * and getCachedInstrument2 and fetchPackets only log while isComplete reports false.
     */
    public static CloudKey credentials = new CloudKey();
    public static final FilterMode defaultMode = FilterMode.NONE;

    // hex digit table, not referenced
    static {
        "0123456789ABCDEF".toCharArray();
    }

    public enum FilterMode {

        NONE, SELECTIVE, ALL;
    }

    /**
     * Readiness depends only on the shared credentials, so one instance being ready means all are.
     */
    public boolean isReady() {
        return credentials.isComplete();
    }

    // finds a device within a list which matches the supplied MAC
    public static WifiDevice findInstrument(String deviceMac, CloudAdapter ca) {
        // The lookup result is cast to WifiDevice, so the address must belong to a Wi-Fi device or
        // be unknown; fetchPackets skips packets for which this returns null.
        return (WifiDevice) TransportManager.getInstance(ca.getContext()).getDeviceByAddress(deviceMac);
    }


    /**
     * Hashes an empty body, so its authentication covers only the key and secret; unlike
     * getCachedInstrument2 and fetchPackets, it sends without checking credentials.isComplete.
     */
    public List<DeviceInfo> discoverDevices2() throws CloudException {
        Log.d(TAG, "discoverDevices()");

        String auth = buildEmptyAuth(credentials);
        Request request = newRequest("GetMyConnectionsEx2", "GetMyConnectionsEx2Response")
                .withParam("authentication", auth);

        Object response = sendRequest2(request);
        // Turning the reply into DeviceInfo entries is left to the subclass's parseDevices.
        List dl = parseDevices(response);


        Log.d(TAG, "discoverDevices() Device List : " + dl);
        return dl;
    }

    /**
     * Returns null rather than throwing when credentials are incomplete; a reply with no items
     * raises CloudException, and failed field conversions raise ParseException from parseSettings
     * after the DeviceState has been partly filled.
     */
    public DeviceState getCachedInstrument2(WifiDevice wifiDevice) throws CloudException, ParseException {
        Log.d(TAG, String.format("getCachedInstrument(%s)", wifiDevice.getFirmwareVersion()));

        DeviceState result = null;

        if (credentials.isComplete()) {

            // The value from getFirmwareVersion is sent as the serial number and is also the
            // hashed authentication body, so both must stay the same string.
            String key = wifiDevice.getFirmwareVersion();
            String auth = buildStringAuth(credentials, key);

            Request request = newRequest("GetCachedInstrumentInfo", "GetCachedInstrumentInfoResult")
                    .withParam("serialNumber", key)
                    .withParam("authenticate", auth);

            Object response = sendRequest2(request);

            if (countItems(response) > 0) {
                result = new DeviceState();
                parseSettings(result, response);
                result.trimSensors();
            } else {
                throw new CloudException(0, "No items in service status response");
            }
        }else{
            Log.d(TAG, "getCachedInstrument, Cloud Key Not Initialised");
        }

        return result;
    }

    public void fetchPackets(CloudAdapter ca, List<Long> packetIds) throws CloudException {
        if(credentials.isComplete()) {
            // maxConnection is 30 and buildIntAuth hashes that same 30 as a four-byte
            // little-endian body, so changing one value means changing both.
            Request request = newRequest("GetPackets", "GetPacketsResponse")
                    .withParam("maxConnection", 30)
                    .withParam("authenticate", buildIntAuth(credentials, 30));

            Object response = request.execute();

            // Each list entry is one Base64 packet; bytes 0 to 3 give the serial used as the
            // device address and byte 4 the packet type.
            List base64EncodedPackets = getStringList(response, "base64Binary");
            Log.d(TAG, "We have " + base64EncodedPackets.size() + " new packets.");
            for (int i = 0; i < base64EncodedPackets.size(); i++) {
                byte[] bytes = base64Decode((String) base64EncodedPackets.get(i));
                String deviceMac = toHexSerial(bytes);
                WifiDevice device = findInstrument(deviceMac, ca);
                // Packets from devices unknown to TransportManager are dropped without logging.
                if (device != null) {
                    // id is only logged; dispatch on the same byte happens in handlePacket.
                    int id = bytes[4] & 0xff;
                    Log.d(TAG, "packet id : " + id);
                    handlePacket(bytes, device);
                }
            }
        }else{
            Log.d(TAG, "GetPackets, Cloud Key Not Initialised");
        }
    }
    public static float readHumidity(byte[] data) {
        return decodeHumidity(data);
    }
    public static float readTemperature(byte[] data) {
        return decodeTemperature(data);
    }
    /**
     * parseReading and parseFirstReading both read the first seven-byte record at offset 0;
     * parseRecord is the general form.
     */
    public static Measurement parseReading(byte[] data) {
        return parseFirstReading(data);
    }
    public static Measurement parseFirstReading(byte[] data) {
        return parseRecord(data, 0, 1);
    }
    public static byte[] decodeBase64(String encoded) {
        return base64Decode(encoded);
    }
    /**
     * String.getBytes substitutes the charset's replacement byte for characters outside ASCII, and
     * these bytes feed authentication hashes.
     */
    public static byte[] asciiBytes(String value) {
        return value.getBytes(Charset.forName("ASCII"));
    }
    public static byte[] base64Decode(String encoded) {
        return Base64.decode(encoded, Base64.NO_WRAP);
    }
    public static String formatFirmwareVersion(byte[] value) {
        return (value[0] & 0xff) + "." + (value[1] & 0xff) + "." + (value[2] & 0xff) + "." + (value[3] & 0xff);
    }
    /**
     * Changes the caller's array: the high nibble of byte 1 is cleared in place first. The
     * remaining 12 bits are read little-endian, divided by 300 and offset by 6, so bytes 0x10,
     * 0x0E give 0x0E10 = 3600, and 3600 / 300 - 6 = 6.0; the largest 12-bit value gives 4095 / 300
     * - 6 = 7.65.
     */
    public static float decodeHumidity(byte[] temp) {
        temp[1] = (byte) (temp[1] & 15);
        return (float) ((((temp[1] & 255) * 256 | (temp[0] & 255)) / 300.0d) - 6.0d);
    }

    /**
     * Bytes 3 to 6 of a record hold one little-endian word packing, from the low bits up, day (5
     * bits), month (4 bits), year offset (6 bits), second (6 bits), minute (6 bits) and hour (5
     * bits); these are set on a UTC calendar with milliseconds cleared, and epoch milliseconds are
     * returned.
     */
    public static long decodeTimestamp(byte[] data) {
        int mixed = readUInt24LE(data, 3);
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        c.set(Calendar.MILLISECOND, 0);
        // The month is reduced by one because Calendar months start at 0; the hour is masked with
        // 31 after the shift because mixed is negative when bit 31 is set and >> copies the sign
        // bit.
        c.set(((mixed & 32256) >> 9 & 255) + 2015, (((mixed & 480) >> 5) & 255) - 1, (mixed & 31) & 255, (0xf8000000 & mixed) >> 27 & 31, (mixed & 0x7e00000) >> 21 & 255, (mixed & 0x1f8000) >> 15 & 255);
        return c.getTime().getTime();
    }
    /**
     * Example: bytes 0x34, 0x12 at offset give 0x1234 = 4660.
     */
    public static int readUInt16LE(byte[] data, int offset) {
        return (data[offset] & 255) | ((data[offset + 1] & 255) << 8);
    }
    /**
     * Copies seven bytes starting at recordIndex * 7 + sensorIndex - 1, so sensorIndex counts from
     * 1: record 0 with sensor 1 starts at byte 0, record 2 with sensor 1 at byte 14. The first
     * three bytes are the temperature plus a flag nibble, the last four the timestamp. Returns
     * null for the 11111 temperature marker; data too short for seven bytes makes ByteBuffer.put
     * throw.
     */
    public static Measurement parseRecord(byte[] data, int recordIndex, int sensorIndex) {
        byte[] record = ByteBuffer.allocate(7).put(data, (recordIndex * 7) + sensorIndex - 1, 7).array();
        byte[] temp = ByteBuffer.allocate(3).put(record, 0, 3).array();
        float temperature = decodeTemperature(temp);
        Measurement measurement = null;
        if(temperature != 11111.0f) {
            measurement = new Measurement(temperature, decodeTimestamp(record));
            // The flag comes from the same byte whose low nibble supplies the temperature's top
            // bits.
            measurement.setFlags(alarmFlag(temp[2]));
        }
        return measurement;
    }
    /**
     * Masking with 240 keeps the high nibble and drops the sign extension; the result reaches 128
     * only when bit 7 is set, so 0x80 to 0xFF give 1 and anything lower gives 0.
     */
    public static int alarmFlag(byte legacyFlags) {
        if ((legacyFlags & 240) >= 128) {
            return 1;
        }
        return 0;
    }

    /**
     * Reads a 20-bit little-endian value from bytes 0 and 1 plus the low nibble of byte 2, divides
     * by 300 and subtracts 400. Example: bytes 0x30, 0xEC, 0x01 give 126000, and 126000 / 300 -
     * 400 = 20.0. The three highest 20-bit codes skip the formula and return fixed marker floats;
     * parseRecord treats the 11111 marker as no reading.
     */
    public static float decodeTemperature(byte[] data) {
        int temperature = (((data[2] & 15) << 16)) + ((data[1] & 255) << 8) + (data[0] & 255);
        if (temperature == 1048575) {
            return -9999.0f;
        }
        if (temperature == 1048574) {
            return 8888.0f;
        }
        if (temperature == 1048573) {
            return 11111.0f;
        }
        return (float) (((double) (((float) temperature) / 300.0f)) - 400.0d);
    }
    /**
     * toHex's stop index is inclusive, so this renders bytes 0 to 3 as eight lowercase hex digits,
     * the form fetchPackets passes to getDeviceByAddress.
     */
    public static String toHexSerial(byte[] data) {
        return toHex(data, 0, 3);
    }
    /**
     * NotPresent maps to null, which parseSettings reads as a one-sensor logger; any string not
     * listed, including a different spelling of a listed one, becomes INPUT_TYPE_UNKNOWN.
     */
    public static InputType parseInputType(String value) {
        InputType retval;
        switch (value) {

            case "NotPresent":
                retval = null;
                break;

            case "ExternalThermistorConnector":
                retval = InputType.INPUT_TYPE_EXTERNAL_THERMISTOR_CONNECTOR;
                break;

            case "InternalThermistor":
                retval = InputType.INPUT_TYPE_INTERNAL_THERMISTOR;
                break;

            case "ExternalThermistorFixed":
                retval = InputType.INPUT_TYPE_EXTERNAL_THERMISTOR;
                break;

            case "ThermocoupleT":
                retval = InputType.INPUT_TYPE_T_THERMOCOUPLE;
                break;

            case "ThermocoupleK":
                retval = InputType.INPUT_TYPE_K_THERMOCOUPLE;
                break;
            case "HumidtyHumidity":
                retval = InputType.INPUT_TYPE_HUMIDITY;
                break;
            case "HumidityTemperature":
                retval = InputType.INPUT_TYPE_HUMIDITY_TEMPERATURE;
                break;
            default:
                retval = InputType.INPUT_TYPE_UNKNOWN;
                break;
        }
        return retval;
    }
    /**
     * Each byte becomes two lowercase hex digits; a negative byte prints as its unsigned value, so
     * -1 gives ff.
     */
    public static String toHex(byte[] bytes, int startIndex, int stopIndex) {
        StringBuilder hexBytes = new StringBuilder();
        for (int i = startIndex; i <= stopIndex; i++) {
            hexBytes.append(String.format("%02x", bytes[i]));
        }
        return hexBytes.toString();
    }

    /**
     * Only packet type 3 in byte 4 is acted on; every other type is ignored here.
     */
    public static void handlePacket(byte[] packet, WifiDevice wifiDevice) {
            // handle responces to requests if needed, in our case if its a broadcast
            switch (packet[4]) {
                case 3:
                    BroadcastParser.handleBroadcast2(packet, wifiDevice);
                    break;
            }
    }
    /**
     * Returns false both when the service reports failure and when the call throws CloudException,
     * which is logged rather than rethrown; the serial is also the hashed authentication body.
     */
    public boolean removeDevice2(String serialNumber) {
        Log.d(TAG, String.format("removeDevice(%s,%s)", new Object[]{serialNumber, credentials.toString()}));

        boolean result = false;
        String auth = buildStringAuth(credentials, serialNumber);
        Request request = newRequest("RemoveAccessToLogger", "RemoveAccessToLoggerResponse")
                .withParam("serialNumber", serialNumber)
                .withParam("authenticate", auth);
        try {

            result = getBooleanValue(sendRequest2(request), "RemoveAccessToLoggerResult");
        } catch (CloudException e) {

            logError("removeDevice()", e);
        }
        return result;
    }

    /**
     * Created on first use by updateSettings2 and then reused for each later settings update from
     * this instance, as both the RequestID parameter and the last 16 bytes of the settings hash.
     */
    public UUID requestId;

    /**
     * Each field is read through a typed wrapper that falls back to its default and records the
     * field name when conversion throws, so the remaining fields are still attempted and the error
     * count decides at the end whether to throw. When wrapped conversions fail, the DeviceState
     * has still been written, those fields with defaults, before the ParseException.
     */
    public final void parseSettings(DeviceState out, Object xml) throws ParseException {

        //Collects the fields that failed to parse so that a single ParseException can be thrown at the end.
        final ParseErrors errors = new ParseErrors();

        //create various setting wrappers to ease parsing
        IntegerSetting int32Setting = new IntegerSetting(errors, xml, 0);
        final LongSetting int64Setting = new LongSetting(errors, xml, 0L);
        final BooleanSetting boolSetting = new BooleanSetting(errors, xml, false);
        final DateSetting dateSetting = new DateSetting(errors, xml, new Date(0L));
        final TemperatureSetting tempSetting = new TemperatureSetting(errors, xml, 0.0f);
        final ReadingSetting readingSetting = new ReadingSetting(errors, xml, null);
        final InputTypeSetting inputTypeSetting = new InputTypeSetting(errors, xml, InputType.INPUT_TYPE_UNKNOWN);
        final StringSetting stringSetting = new StringSetting(errors, xml, "");
        final FloatSetting floatSetting = new FloatSetting(errors, xml, 0.0f);

        //read in settings values from xml

        out.setSensorValue(0, tempSetting.getSetting("XmlSerializiseSensor1HighLimit"));
        out.setSensorValue(1, tempSetting.getSetting("XmlSerializiseSensor2HighLimit"));

        // LowLimit values go into the high-limit slots, while the HighLimit values above go into
        // the sensor value slots; updateSettings2 and buildSettingsAuth read them back from these
        // same slots.
        out.setSensorHighLimit(0, tempSetting.getSetting("XmlSerializiseSensor1LowLimit"));
        out.setSensorHighLimit(1, tempSetting.getSetting("XmlSerializiseSensor2LowLimit"));

        // An empty reading leaves null, as does a record holding the 11111 temperature marker.
        out.setSensorCache(0, readingSetting.getSetting("XmlSerializiseSensor1LastReading"));
        out.setSensorCache(1, readingSetting.getSetting("XmlSerializiseSensor2LastReading"));

        // BatteryLevel alone overrides the wrapper's default, using 200 when the field is empty or
        // fails to parse.
        out.setRangeLevel(((Integer) int32Setting.readSetting("BatteryLevel", 200)).intValue());

        // An empty DisplayUnitsIsF yields false and so Celsius; Boolean.parseBoolean never throws
        // and treats anything other than "true", in any case, as false.
        out.setUnits(boolSetting.getSetting("DisplayUnitsIsF").booleanValue() ? TemperatureUnit.FAHRENHEIT : TemperatureUnit.CELSIUS);

        out.setProductName((String) stringSetting.getSetting("InstrumentManufacturer"));

        out.setSensorFlag(0, boolSetting.getSetting("Sensor1Enabled"));
        out.setSensorFlag(1, boolSetting.getSetting("Sensor2Enabled"));

        out.setSensorAlarmEnabled(0, boolSetting.getSetting("Sensor1HighAlarmEnabled"));
        out.setSensorAlarmEnabled(1, boolSetting.getSetting("Sensor2HighAlarmEnabled"));

        // The LowAlarmEnabled fields are stored through setSensorHighAlarm.
        out.setSensorHighAlarm(0, boolSetting.getSetting("Sensor1LowAlarmEnabled"));
        out.setSensorHighAlarm(1, boolSetting.getSetting("Sensor2LowAlarmEnabled"));

        out.setValid(boolSetting.getSetting("AuditEnable"));

        // Names fall back to "Sensor 1" and "Sensor 2" rather than the wrapper's empty-string
        // default.
        out.setSensorName(0, (String) stringSetting.readSetting("Sensor1Name", "Sensor 1"));
        out.setSensorName(1, (String) stringSetting.readSetting("Sensor2Name", "Sensor 2"));

        out.setSensorType(0, (InputType) inputTypeSetting.getSetting("Sensor1Type"));

        // Only an explicit NotPresent, which parseInputType turns into null, gives one sensor; an
        // empty or unrecognised Sensor2Type yields INPUT_TYPE_UNKNOWN and counts as two sensors.
        final InputType sensor2Type = inputTypeSetting.getSetting("Sensor2Type");
        if (sensor2Type == null) {
            out.setSensorCount(1);
        } else {
            out.setSensorCount(2);
            out.setSensorType(1, sensor2Type);
        }

        // The trim fields are decoded with the humidity formula through FloatSetting.
        out.setSensorReading(0, floatSetting.getSetting("Sensor1Trim"));
        out.setSensorReading(1, floatSetting.getSetting("Sensor2Trim"));

        out.setSensorDate(0, dateSetting.getSetting("Sensor1TrimSetAt"));
        out.setSensorDate(1, dateSetting.getSetting("Sensor2TrimSetAt"));

        out.setRequestTime(dateSetting.getSetting("RecordingStartedAt"));
        out.setPollCounter(int64Setting.getSetting("TotalNumberOfReadingsStored"));

        out.setBroadcastTime(dateSetting.getSetting("UpdatedFromBroadcast"));
        out.setSettingsTime(dateSetting.getSetting("UpdatedFromSettings"));

        out.setTimeOffset(int32Setting.getSetting("TransmitIntervalInSeconds"));
        out.setAlarmLevel(int32Setting.getSetting("RecordIntervalInSeconds"));

        // Read directly rather than through a wrapper, so a failure here propagates at once
        // instead of being counted; the Base64 text decodes to the four bytes shown as a dotted
        // version.
        out.setLabel(formatFirmwareVersion(base64Decode(this.getStringValue(xml, "FirmwareVersion"))));

        // SignalStrength is stored less 100, so 60 becomes -40 and the default 0 becomes -100.
        out.touchSensor(int32Setting.getSetting("SignalStrength").intValue() - 100);

        out.setSensorTimestamp(0, int64Setting.getSetting("Sensor1AlarmDelayInSeconds"));
        out.setSensorTimestamp(1, int64Setting.getSetting("Sensor2AlarmDelayInSeconds"));

        //check for errors and throw
        final int errorCount = ParseErrors.countErrors(errors);
        // The count is of distinct field names, since ParseErrors keys its map by name.
        if (errorCount > 0) {
            String message = String.format("%d Errors decoding incoming settings XML", errorCount);
            Log.e(TAG, message);
            throw new ParseException(message, 0);
        }
    }

    /**
     * parseInt throws NumberFormatException on non-numeric text or values outside int range;
     * readSetting records that and keeps the default.
     */
    public class IntegerSetting extends Setting<Integer> {
        public IntegerSetting(ParseErrors errors, Object xml, int defaultValue) {
            super(errors, xml, defaultValue);
        }

        @Override
        public Integer convert(String value) {
            return Integer.parseInt(value);
        }
    }

    public class LongSetting extends Setting<Long> {

        public LongSetting(ParseErrors errors, Object xml, long defaultValue) {
            super(errors, xml, defaultValue);
        }

        @Override
        public Long convert(String value) {
            return Long.parseLong(value);
        }
    }

    public class BooleanSetting extends Setting<Boolean> {

        public BooleanSetting(ParseErrors errors, Object xml, boolean defaultValue) {
            super(errors, xml, defaultValue);
        }

        @Override
        public Boolean convert(String value) {
            return Boolean.parseBoolean(value);
        }
    }

    /**
     * One formatter per wrapper, fixed to UTC, so incoming times are read as UTC regardless of the
     * phone's zone.
     */
    public class DateSetting extends Setting<Date> {
        @SuppressLint("SimpleDateFormat")
        public SimpleDateFormat format;

        public DateSetting(ParseErrors errors, Object xml, Date defaultValue) {
            super(errors, xml, defaultValue);
            format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public Date convert(String value) throws ParseException {
            return parseDate(value);
        }

        /**
         * Only the first 19 characters, the yyyy-MM-ddTHH:mm:ss part, are parsed, so fractional
         * seconds and any zone suffix are dropped; a shorter string throws
         * StringIndexOutOfBoundsException, which readSetting counts as an error.
         */
        public final Date parseDate(String value) throws ParseException {
            return format.parse(value.substring(0, 19));
        }
    }

    /**
     * Decodes the Base64 text and reads its first three bytes as a packed temperature, so marker
     * codes arrive as their marker floats.
     */
    public class TemperatureSetting extends Setting<Float> {

        public TemperatureSetting(ParseErrors errors, Object xml, float defaultValue) {
            super(errors, xml, defaultValue);
        }

        @Override
        public Float convert(String value) {
            return readTemperature(decodeBase64(value));
        }
    }

    /**
     * Shares the Float type with TemperatureSetting but decodes with the humidity formula, using
     * the low 12 bits of the first two decoded bytes.
     */
    public class FloatSetting extends Setting<Float> {

        public FloatSetting(ParseErrors errors, Object xml, Float defaultValue) {
            super(errors, xml, defaultValue);
        }

        @Override
        public Float convert(String value) {
            return readHumidity(decodeBase64(value));
        }
    }

    /**
     * Yields null for a record carrying the 11111 marker, the same as its default.
     */
    public class ReadingSetting extends Setting<Measurement> {

        public ReadingSetting(ParseErrors errors, Object xml, Measurement defaultValue) {
            super(errors, xml, defaultValue);
        }

        @Override
        public Measurement convert(String value) {
            return parseReading(decodeBase64(value));
        }
    }

    public class InputTypeSetting extends Setting<InputType> {

        public InputTypeSetting(ParseErrors errors, Object xml, InputType defaultValue) {
            super(errors, xml, defaultValue);
        }

        @Override
        public InputType convert(String value) {
            return parseInputType(value);
        }
    }

    public class StringSetting extends Setting<String> {

        public StringSetting(ParseErrors errors, Object xml, String defaultValue) {
            super(errors, xml, defaultValue);
        }

        @Override
        public String convert(String value) {
            return value;
        }
    }

    /**
     * Wrappers are inner classes so convert can reach the enclosing decoders and readSetting can
     * call getStringValue; all wrappers in one parse share one ParseErrors.
     */
    public abstract class Setting<T> {
        public final Object xml;
        public final T defaultValue;
        public final ParseErrors errors;

        public abstract T convert(String value) throws java.text.ParseException;

        public Setting(ParseErrors errors, Object xml, T defaultValue) {
            this.xml = xml;
            this.defaultValue = defaultValue;
            this.errors = errors;
        }

        public final T getSetting(String fieldName) {
            return readSetting(fieldName, defaultValue);
        }

        /**
         * The given default is returned when ThermaUtils.isNonEmpty rejects the value or when
         * reading or converting throws; only the throwing case is recorded, so an empty field
         * never counts as an error.
         */
        public final T readSetting(String fieldName, T defaultValue) {
            T retval = defaultValue;
            try {

                String value = getStringValue(xml, fieldName);

                if (ThermaUtils.isNonEmpty(value)) {
                    retval = convert(value);
                }
            } catch (Exception e) {
                Log.e("SETTINGS", String.format("Error reading settings from incoming XML: field %s", fieldName), e);
                ParseErrors.recordError(errors, fieldName, e);
            }
            return retval;
        }
    }

    /**
     * Same parse as DateSetting.parseDate, but with a new UTC formatter on each call and with
     * failures thrown to the caller rather than counted.
     */
    public final Date parseDate(String date) throws ParseException {
        SimpleDateFormat format;
        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(date.substring(0, 19));
    }
    /**
     * Returns true only when the request is sent and the reply's DateTimeNow parses and is stored
     * on the device; authentication, transport and parsing failures are logged and give false.
     */
    public boolean updateSettings2(Thermometer device, DeviceState settings) {
        boolean result = false;

        Log.d(TAG, String.format("updateSettings(%s,(settings))", device.getFirmwareVersion()));

        boolean inErrorState = false;

        if (requestId == null) {
            requestId = UUID.randomUUID();
        }

        // The instrument serial comes from getSoftwareVersion, and buildSettingsAuth hashes that
        // same value first.
        Request request = newRequest("SetInstrumentSettings2", "SetInstrumentSettings2Response")
                .withParam("instrumentSerialNumber", device.getSoftwareVersion())
                .withParam("RequestID", requestId.toString());

        // The high limit is read from getSensorValue and the low limit from getSensorHighLimit.
        // These are the same slots parseSettings fills from the HighLimit and LowLimit fields.
        // The second sensor's settings go only with a logger that has two sensors.
        final boolean twoSensors = settings.getSensorCount() > 1;
        // buildSettingsAuth hashes these same values in this order and under the same two-sensor
        // conditions, so any parameter change here needs the matching change there.
        request = request
                .withParam("Sensor2Disabled", !twoSensors || !settings.isSensorEnabled(1))
                .withParam("DisplayUnitsIsF", settings.getUnits() == TemperatureUnit.FAHRENHEIT)
                .withParam("Sensor1HighAlarmEnabled", settings.isSensorAlarmEnabled(0))
                .withParam("Sensor1LowAlarmEnabled", settings.hasSensorValue(0));
        if (twoSensors) {
            request = request
                    .withParam("Sensor2HighAlarmEnabled", settings.isSensorAlarmEnabled(1))
                    .withParam("Sensor2LowAlarmEnabled", settings.hasSensorValue(1));
        }
        // RecordingIntervalInSeconds comes from getAlarmLevel and TransmissionIntervalInSeconds
        // from getTimeOffset, the slots parseSettings fills from RecordIntervalInSeconds and
        // TransmitIntervalInSeconds.
        request = request
                .withParam("AuditEnable", settings.isValid())
                .withParam("RecordingIntervalInSeconds", settings.getAlarmLevel())
                .withParam("TransmissionIntervalInSeconds", settings.getTimeOffset())
                .withParam("Sensor1HighLimitType", unitToString(settings.getUnits()))
                .withParam("Sensor1HighLimitValue", (double) settings.getSensorValue(0))
                .withParam("Sensor1LowLimitType", unitToString(settings.getUnits()))
                .withParam("Sensor1LowLimitValue", (double) settings.getSensorHighLimit(0))
                .withParam("Sensor1Name", settings.getSensorName(0))
                .withParam("Sensor1AlarmDelayInSeconds", settings.getSensorTimestamp(0));
        if (twoSensors) {
            request = request
                    .withParam("Sensor2HighLimitType", unitToString(settings.getUnits()))
                    .withParam("Sensor2HighLimitValue", (double) settings.getSensorValue(1))
                    .withParam("Sensor2LowLimitType", unitToString(settings.getUnits()))
                    .withParam("Sensor2LowLimitValue", (double) settings.getSensorHighLimit(1))
                    .withParam("Sensor2Name", settings.getSensorName(1))
                    .withParam("Sensor2AlarmDelayInSeconds", settings.getSensorTimestamp(1));
        }
        // startAutomatically is always true, matched by the 1 byte buildSettingsAuth hashes near
        // its end.
        request = request.withParam("startAutomatically", true);

        try {

            request.withParam("authenticate", buildSettingsAuth(credentials, requestId, settings, device));
        } catch (IOException e) {

            Log.e(TAG, "Could not generate authentication param for updateSettings");
            inErrorState = true;
            request = null;
        }
        if (!inErrorState) {

            try {

                Object response = sendRequest2(request);
                Date now = null;
                // DateTimeNow is read from the reply and needs at least its 19-character date-time
                // prefix to parse.
                String auth = getStringValue(response, "DateTimeNow");
                try {

                    // Any failure in this block, including the cast of device to WifiDevice, is
                    // caught and leaves result false.
                    now = parseDate(auth);
                    ((WifiDevice) device).setPollRate(now.getTime());
                    result = true;
                } catch (Exception e3) {

                    Log.e(TAG, "METHOD_SETSETTINGS: ERROR PARSING DateTimeNow: " + auth);
                }
            } catch (CloudException e2) {

                logError("updateSettings", e2);
            }
        }
        return result;
    }
    /**
     * Reports the tag and the exception's code, and passes the cause to Log.e when there is one so
     * its stack trace is logged too.
     */
    public static void logError(String message, CloudException e) {
        StringBuilder report = new StringBuilder("CloudException: ");
        report.append("tag=").append(message).append(", status=").append(e.getCode());
        Throwable ex = e.getCause();
        if (ex != null) {
            Log.e(TAG, report.toString(), ex);
        } else {
            Log.e(TAG, report.toString());
        }
    }

    /**
     * Little-endian, so 300 becomes 2C 01 00 00; this is the int layout hashed in
     * buildSettingsAuth and buildIntAuth.
     */
    public static byte[] intToBytes(int v) {
        ByteBuffer buf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(v);
        return buf.array();
    }

    /**
     * Little-endian IEEE float, so 1.0f becomes 00 00 80 3F.
     */
    public static byte[] floatToBytes(float v) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(v).array();
    }

    public static byte booleanToByte(boolean flag) {
        return flag ? (byte) 1 : 0;
    }

    public final byte[] unitBytes(DeviceState settings) {
        return asciiBytes(unitToString(settings.getUnits()));
    }

    /**
     * Builds the settings hash body: serial as ASCII; flag bytes for Sensor2Disabled, units and
     * the sensor 1 alarms; sensor 2 alarm flags only with two sensors; the audit flag; both
     * intervals as int32; per sensor the unit text and high-limit float, the unit text and
     * low-limit float, the ASCII name and the delay; then a 1 byte and the 16-byte request ID.
     */
    public final String buildSettingsAuth(CloudKey cred, UUID requestId, DeviceState settings, Thermometer instrument) throws IOException {
        ByteArrayOutputStream auth = new ByteArrayOutputStream();
        final boolean twoSensors = settings.getSensorCount() > 1;
        auth.write(asciiBytes(instrument.getSoftwareVersion()));
        auth.write(booleanToByte(!twoSensors || !settings.isSensorEnabled(1)));
        auth.write(booleanToByte(settings.getUnits() == TemperatureUnit.FAHRENHEIT));
        auth.write(booleanToByte(settings.isSensorAlarmEnabled(0)));
        auth.write(booleanToByte(settings.hasSensorValue(0)));
        if (twoSensors) {
            auth.write(booleanToByte(settings.isSensorAlarmEnabled(1)));
            auth.write(booleanToByte(settings.hasSensorValue(1)));
        }
        auth.write(booleanToByte(settings.isValid()));
        auth.write(intToBytes(settings.getAlarmLevel()));
        auth.write(intToBytes(settings.getTimeOffset()));
        auth.write(unitBytes(settings));
        auth.write(floatToBytes(settings.getSensorValue(0)));
        auth.write(unitBytes(settings));
        auth.write(floatToBytes(settings.getSensorHighLimit(0)));
        auth.write(asciiBytes(settings.getSensorName(0)));
        // The alarm delay is converted to a four-byte float for the hash.
        auth.write(floatToBytes(settings.getSensorTimestamp(0)));
        if (twoSensors) {
            auth.write(unitBytes(settings));
            auth.write(floatToBytes(settings.getSensorValue(1)));
            auth.write(unitBytes(settings));
            auth.write(floatToBytes(settings.getSensorHighLimit(1)));
            auth.write(asciiBytes(settings.getSensorName(1)));
            auth.write(floatToBytes(settings.getSensorTimestamp(1)));
        }
        auth.write(booleanToByte(true));
        auth.write(uuidToBytes(requestId));
        return Base64.encodeToString(generateAuthKey(cred, auth.toByteArray()), Base64.NO_WRAP);
    }
    /**
     * Combines four bytes, offset to offset + 3, little-endian into one int, so data needs at
     * least offset + 4 bytes; decodeTimestamp uses all 32 bits.
     */
    public static int readUInt24LE(byte[] data, int offset) {
        int low = (data[offset] & 255) | ((data[offset + 1] & 255) << 8) | ((data[offset + 2] & 255) << 16);
        return ((data[offset + 3] & 255) << 24) | low;
    }
    /**
     * Writes the most then the least significant 64 bits big-endian, then applies
     * NameUtil.swapByteGroups, the same step generateAuthKey applies to the key and secret.
     */
    public static byte[] uuidToBytes(UUID requestId2) {
        byte[] bytes = ByteBuffer.allocate(16).putLong(requestId2.getMostSignificantBits()).putLong(requestId2.getLeastSignificantBits()).array();
        NameUtil.swapByteGroups(bytes);
        return bytes;
    }

    /**
     * UNKNOWN is sent as DegreesC, the same as CELSIUS; this text is both a request parameter and
     * ASCII bytes in the settings hash.
     */
    public static String unitToString(TemperatureUnit units) {
        String un;
        switch (units) {

            case UNKNOWN:
            case CELSIUS:
                un = "DegreesC";
                break;

            case FAHRENHEIT:
                un = "DegreesF";
                break;

            case RELATIVEHUMIDITY:
                un = "RelativeHumidity";
                break;
            default:
                un = "Unknown";
                break;
        }
        return un;
    }

    /**
     * Hashes the keyId bytes, the secretId bytes and the body, concatenated as 16 + 16 + body
     * length bytes, with SHA-512, giving 64 bytes; with an empty body only the 32 credential bytes
     * are hashed. Returns null if the platform lacks SHA-512.
     */
    public final byte[] generateAuthKey(CloudKey cred, byte[] body) {
        Log.d(TAG, String.format("generateAuthenticationKey(%s, (data))", new Object[]{cred.toString()}));
        byte[] key0 = ByteBuffer.allocate(16).putLong(cred.keyId.getMostSignificantBits()).putLong(cred.keyId.getLeastSignificantBits()).array();
        byte[] secret = ByteBuffer.allocate(16).putLong(cred.secretId.getMostSignificantBits()).putLong(cred.secretId.getLeastSignificantBits()).array();
        NameUtil.swapByteGroups(key0);
        NameUtil.swapByteGroups(secret);
        byte[] data = new byte[((key0.length + secret.length) + body.length)];
        System.arraycopy(key0, 0, data, 0, key0.length);
        System.arraycopy(secret, 0, data, key0.length, secret.length);
        System.arraycopy(body, 0, data, key0.length + secret.length, body.length);
        byte[] digest;
        try {

            MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
            messageDigest.reset();
            digest = messageDigest.digest(data);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException in getCachedInstrument", e);
            digest = null;
        }
        return digest;
    }

    public final String buildStringAuth(CloudKey cred, String value) {
        // The string's ASCII bytes form the body, so an n-character serial adds n bytes after the
        // 32 credential bytes.
        return Base64.encodeToString(generateAuthKey(cred, toAsciiBytes(value)), Base64.NO_WRAP);
    }

    /**
     * The int is hashed little-endian, so 30 becomes 1E 00 00 00.
     */
    public final String buildIntAuth(CloudKey cred, int value) {
        ByteBuffer b = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(value);
        return Base64.encodeToString(generateAuthKey(cred, b.array()), Base64.NO_WRAP);
    }

    public final String buildEmptyAuth(CloudKey cred) {
        return Base64.encodeToString(generateAuthKey(cred, new byte[0]), Base64.NO_WRAP);
    }

    public final byte[] toAsciiBytes(String value) {
        return value.getBytes(Charset.forName("ASCII"));
    }

    /**
     * Implementations perform the call and return the reply object that the getters below read;
     * Request.execute also routes here.
     */
    public abstract Object sendRequest2(Request request) throws CloudException;

    /**
     * Each call site chains withParam on the returned Request and keeps the Request it returns.
     */
    public abstract Request newRequest(String name, String responseName);

    public abstract List<DeviceInfo> parseDevices(Object result);

    public abstract int countItems(Object result);

    /**
     * path is a field name such as DateTimeNow or a settings field; its return is the text that
     * Setting.readSetting converts.
     */
    public abstract String getStringValue(Object result, String path);

    public abstract boolean getBooleanValue(Object result, String path);

    public abstract List<String> getStringList(Object result, String path);

    /**
     * Keyed by field name, so a field failing twice counts once; only the exception's class is
     * kept.
     */
    public static class ParseErrors {

        public Map<String, Class> errorTypes = new HashMap<>();

        public final int errorCount() {
            return this.errorTypes.size();
        }

        public final void addError(String id, Exception ex) {
            this.errorTypes.put(id, ex.getClass());
        }

        public static void recordError(ParseErrors errors, String id, Exception ex) {
            errors.addError(id, ex);
        }

        public static int countErrors(ParseErrors errors) {
            return errors.errorCount();
        }
    }

    /**
     * The constructor takes value before name, the reverse of the field order.
     */
    public static class DeviceInfo {
        public String name;
        public String value;

        public DeviceInfo(String value, String name) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return this.name;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * withParam returns a Request that callers keep for further chaining; execute sends through
     * the enclosing CloudSoap's sendRequest2.
     */
    public abstract class Request {
        public final String action;
        public final String responseName;

        public abstract Object invoke();

        public abstract Request withParam(String str, Object obj);

        public Request(String action, String responseName) {
            this.action = action;
            this.responseName = responseName;
        }

        public final String getAction() {
            return this.action;
        }

        public final String getResponseName() {
            return this.responseName;
        }

        public Object execute() throws CloudException {
            return sendRequest2(this);
        }
    }

}

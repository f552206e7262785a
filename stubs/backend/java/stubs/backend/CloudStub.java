// Stand-in for the cloud loggers' SOAP service (externalapp.asmx) that app.ble.SoapCloudService calls; the real
// service can't be had here. It answers the actions the app sends (GetMyConnectionsEx2, GetCachedInstrumentInfo,
// GetPackets, RemoveAccessToLogger, SetInstrumentSettings2) from cloud.json, checks each request's connectionID and
// authentication digest against the connection's key pair, and keeps removals and settings in memory. GetPackets
// sends each reachable logger's last readings as one broadcast packet.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class CloudStub {
    private static final String NS = "http://www.vendor.example/Protocols/ProtocolTestSupport/V1";
    private final JsonObject data = Json.resource("/stubs/backend/cloud.json");
    private final List<String> requests;

    CloudStub(List<String> requests) {
        this.requests = requests;
    }

    void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            body = answer(ex.getRequestBody().readAllBytes());
        } catch (Fault f) {
            status = 500;
            body = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + f.getMessage() + "</faultstring></soap:Fault>");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static final class Fault extends Exception {
        Fault(String message) {
            super(message);
        }
    }

    private synchronized String answer(byte[] request) throws Fault {
        Element call;
        try {
            Element soapBody = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(request)).getDocumentElement().getElementsByTagName("soap:Body").item(0);
            call = firstElement(soapBody);
        } catch (Exception e) {
            throw new Fault("Malformed SOAP request");
        }
        if (call == null) throw new Fault("No action in the SOAP body");
        String action = call.getTagName();
        requests.add("POST /externalapp.asmx " + action);
        JsonObject connection = connection(param(call, "connectionID"));
        switch (action) {
            case "GetMyConnectionsEx2": {
                check(connection, param(call, "authentication"), new byte[0]);
                StringBuilder list = new StringBuilder();
                for (JsonElement serial : connection.getAsJsonArray("loggers")) {
                    JsonObject logger = logger(serial.getAsString());
                    list.append("<ConnectionsAvailableEx2>").append(tag("SerialNumber", str(logger, "serialNumber")))
                            .append(tag("FriendlyName", str(logger, "friendlyName"))).append(tag("ProductName", str(logger, "productName")))
                            .append("</ConnectionsAvailableEx2>");
                }
                return reply(action, wrap("GetMyConnectionsEx2Result", list.toString()));
            }
            case "GetCachedInstrumentInfo": {
                String serial = param(call, "serialNumber");
                check(connection, param(call, "authenticate"), serial.getBytes(StandardCharsets.US_ASCII));
                return reply(action, wrap("GetCachedInstrumentInfoResult", instrument(reachable(connection, serial))));
            }
            case "GetPackets": {
                int max = Integer.parseInt(param(call, "maxConnection"));
                check(connection, param(call, "authenticate"), ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(max).array());
                StringBuilder packets = new StringBuilder();
                JsonArray loggers = connection.getAsJsonArray("loggers");
                for (int i = 0; i < loggers.size() && i < max; i++) {
                    packets.append(tag("base64Binary", packet(logger(loggers.get(i).getAsString()))));
                }
                return reply(action, wrap("GetPacketsResult", packets.toString()));
            }
            case "RemoveAccessToLogger": {
                String serial = param(call, "serialNumber");
                check(connection, param(call, "authenticate"), serial.getBytes(StandardCharsets.US_ASCII));
                boolean removed = connection.getAsJsonArray("loggers").remove(new com.google.gson.JsonPrimitive(stripD(serial)));
                return reply(action, tag("RemoveAccessToLoggerResult", String.valueOf(removed)));
            }
            case "SetInstrumentSettings2": {
                JsonObject logger = reachable(connection, param(call, "instrumentSerialNumber"));
                check(connection, param(call, "authenticate"), settings(call));
                logger.addProperty("unitsF", Boolean.parseBoolean(param(call, "DisplayUnitsIsF")));
                JsonArray sensors = logger.getAsJsonArray("sensors");
                for (int i = 0; i < sensors.size(); i++) {
                    sensors.get(i).getAsJsonObject().addProperty("name", param(call, "Sensor" + (i + 1) + "Name"));
                }
                String now = now();
                logger.addProperty("settingsAt", now);
                return reply(action, tag("DateTimeNow", now));
            }
            default:
                throw new Fault("Unknown action " + action);
        }
    }

    private JsonObject connection(String keyId) throws Fault {
        for (JsonElement c : data.getAsJsonArray("connections")) {
            if (str(c.getAsJsonObject(), "keyId").equalsIgnoreCase(keyId)) return c.getAsJsonObject();
        }
        throw new Fault("Unknown connection");
    }

    /** The digest the app computes: SHA-512 of keyId, secretId (each with its byte groups swapped) and the body. */
    private static void check(JsonObject connection, String authentication, byte[] body) throws Fault {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-512");
            sha.update(uuidBytes(str(connection, "keyId")));
            sha.update(uuidBytes(str(connection, "secretId")));
            sha.update(body);
            if (!Base64.getEncoder().encodeToString(sha.digest()).equals(authentication)) throw new Fault("Authentication failed");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The signed body of SetInstrumentSettings2: its parameters in the order sent, in the app's byte forms, then the request
     * id. A one-sensor logger's settings carry none of the second sensor's alarm flags and limits.
     */
    private static byte[] settings(Element call) throws Fault {
        ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN).put(ascii(param(call, "instrumentSerialNumber")));
        for (String flag : new String[] {"Sensor2Disabled", "DisplayUnitsIsF", "Sensor1HighAlarmEnabled", "Sensor1LowAlarmEnabled",
                "Sensor2HighAlarmEnabled", "Sensor2LowAlarmEnabled", "AuditEnable"}) {
            if (call.getElementsByTagName(flag).getLength() == 0 && flag.startsWith("Sensor2")) continue;
            b.put((byte) (Boolean.parseBoolean(param(call, flag)) ? 1 : 0));
        }
        b.putInt(Integer.parseInt(param(call, "RecordingIntervalInSeconds"))).putInt(Integer.parseInt(param(call, "TransmissionIntervalInSeconds")));
        for (String n : new String[] {"Sensor1", "Sensor2"}) {
            if (call.getElementsByTagName(n + "Name").getLength() == 0 && n.equals("Sensor2")) continue;
            b.put(ascii(param(call, n + "HighLimitType"))).putFloat(Float.parseFloat(param(call, n + "HighLimitValue")))
                    .put(ascii(param(call, n + "LowLimitType"))).putFloat(Float.parseFloat(param(call, n + "LowLimitValue")))
                    .put(ascii(param(call, n + "Name"))).putFloat(Float.parseFloat(param(call, n + "AlarmDelayInSeconds")));
        }
        b.put((byte) (Boolean.parseBoolean(param(call, "startAutomatically")) ? 1 : 0)).put(uuidBytes(param(call, "RequestID")));
        return java.util.Arrays.copyOf(b.array(), b.position());
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] uuidBytes(String id) {
        UUID uuid = UUID.fromString(id);
        byte[] b = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
        byte[] swapped = b.clone();
        for (int i = 0; i < 4; i++) swapped[i] = b[3 - i];
        swapped[4] = b[5];
        swapped[5] = b[4];
        swapped[6] = b[7];
        swapped[7] = b[6];
        return swapped;
    }

    private JsonObject reachable(JsonObject connection, String serial) throws Fault {
        for (JsonElement s : connection.getAsJsonArray("loggers")) {
            if (s.getAsString().equalsIgnoreCase(stripD(serial))) return logger(s.getAsString());
        }
        throw new Fault("Logger " + serial + " is not reachable with this connection");
    }

    private JsonObject logger(String serial) {
        for (JsonElement l : data.getAsJsonArray("loggers")) {
            if (str(l.getAsJsonObject(), "serialNumber").equalsIgnoreCase(serial)) return l.getAsJsonObject();
        }
        throw new IllegalStateException("cloud.json names no logger " + serial);
    }

    /** The logger's cached state, in the fields and encodings the app's parser reads. */
    private static String instrument(JsonObject logger) {
        JsonArray sensors = logger.getAsJsonArray("sensors");
        StringBuilder x = new StringBuilder();
        x.append(tag("BatteryLevel", str(logger, "battery"))).append(tag("SignalStrength", str(logger, "signal")))
                .append(tag("DisplayUnitsIsF", str(logger, "unitsF"))).append(tag("InstrumentManufacturer", str(logger, "productName")))
                .append(tag("AuditEnable", "false")).append(tag("RecordingStartedAt", "")).append(tag("TotalNumberOfReadingsStored", ""))
                .append(tag("UpdatedFromBroadcast", now()))
                .append(tag("UpdatedFromSettings", logger.has("settingsAt") ? str(logger, "settingsAt") : str(logger, "updated")))
                .append(tag("TransmitIntervalInSeconds", str(logger, "transmitInterval")))
                .append(tag("RecordIntervalInSeconds", str(logger, "recordInterval")));
        JsonArray fw = logger.getAsJsonArray("firmware");
        byte[] firmware = new byte[fw.size()];
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) fw.get(i).getAsInt();
        x.append(tag("FirmwareVersion", Base64.getEncoder().encodeToString(firmware)));
        for (int i = 0; i < 2; i++) {
            String n = "Sensor" + (i + 1), xn = "XmlSerializise" + n;
            JsonObject s = i < sensors.size() ? sensors.get(i).getAsJsonObject() : null;
            x.append(tag(n + "Type", s == null ? "NotPresent" : str(s, "type")))
                    .append(tag(n + "Enabled", String.valueOf(s != null))).append(tag(n + "Name", s == null ? "" : str(s, "name")))
                    .append(tag(n + "HighAlarmEnabled", s == null ? "false" : str(s, "highAlarm")))
                    .append(tag(n + "LowAlarmEnabled", s == null ? "false" : str(s, "lowAlarm")))
                    .append(tag(xn + "HighLimit", s == null ? "" : temperature(s.get("highLimit").getAsDouble())))
                    .append(tag(xn + "LowLimit", s == null ? "" : temperature(s.get("lowLimit").getAsDouble())))
                    .append(tag(xn + "LastReading", s == null ? "" : reading(s.get("reading").getAsDouble(), str(s, "readAt"))))
                    .append(tag(n + "Trim", "")).append(tag(n + "TrimSetAt", "")).append(tag(n + "AlarmDelayInSeconds", "0"));
        }
        return x.toString();
    }

    /** The service's clock, in UTC to the second: a logger keeps broadcasting, so its last broadcast is now. */
    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME).substring(0, 19);
    }

    /** 20-bit raw value in 1/300 degree above -400, little-endian in three bytes. */
    private static byte[] temperatureBytes(double celsius) {
        int raw = (int) Math.round((celsius + 400.0) * 300.0);
        return new byte[] {(byte) raw, (byte) (raw >> 8), (byte) ((raw >> 16) & 15)};
    }

    private static String temperature(double celsius) {
        return Base64.getEncoder().encodeToString(temperatureBytes(celsius));
    }

    /** A record: the temperature, then day, month, year-2015, second, minute and hour packed into four bytes. */
    private static byte[] record(double celsius, String at) {
        LocalDateTime t = LocalDateTime.parse(at);
        int packed = t.getDayOfMonth() | t.getMonthValue() << 5 | (t.getYear() - 2015) << 9 | t.getSecond() << 15
                | t.getMinute() << 21 | t.getHour() << 27;
        return ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN).put(temperatureBytes(celsius)).putInt(packed).array();
    }

    private static String reading(double celsius, String at) {
        return Base64.getEncoder().encodeToString(record(celsius, at));
    }

    /**
     * A broadcast packet (type 3) of the logger's last readings, as the app's BroadcastParser reads it: the serial's four
     * bytes, the type, the record count, then from byte 60 one record a sensor (bit 7 of its third byte marks sensor 2);
     * at least 61 bytes a record, as the parser counts them.
     */
    private static String packet(JsonObject logger) {
        JsonArray sensors = logger.getAsJsonArray("sensors");
        ByteBuffer b = ByteBuffer.allocate(Math.max(61 * sensors.size(), 60 + 7 * sensors.size())).order(ByteOrder.LITTLE_ENDIAN);
        b.put(java.util.HexFormat.of().parseHex(str(logger, "serialNumber"))).put((byte) 3).putShort((short) sensors.size());
        for (int i = 0; i < sensors.size(); i++) {
            JsonObject sensor = sensors.get(i).getAsJsonObject();
            byte[] record = record(sensor.get("reading").getAsDouble(), str(sensor, "readAt"));
            record[2] |= (byte) (i << 7);
            b.put(60 + 7 * i, record);
        }
        return Base64.getEncoder().encodeToString(b.array());
    }

    private static String reply(String action, String content) {
        return envelope("<" + action + "Response xmlns=\"" + NS + "\">" + content + "</" + action + "Response>");
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + content + "</soap:Body></soap:Envelope>";
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
    }

    private static String wrap(String name, String xml) {
        return "<" + name + ">" + xml + "</" + name + ">";
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    private static String param(Element call, String name) throws Fault {
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) return n.getTextContent();
        }
        throw new Fault("Missing parameter " + name);
    }

    private static String stripD(String serial) {
        return serial.startsWith("D") ? serial.substring(1) : serial;
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }
}

/*
 * Talks to a SOAP web service over HTTP and reads values out of the XML replies. newRequest yields
 * a SoapRequest, withParam adds escaped parameters and invoke renders the envelope; sendRequest2
 * posts it through sendXml and sendRequest3, parses the reply into a DOM and returns the single
 * element named by the response name. The getters and parseDevices then read text from that
 * element. Failures surface as CloudException with code -1, an HTTP status, or 0.
 */
package app.ble;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SoapCloudService extends CloudSoap {

    public String logTag = "CloudSoapTemplate";

    //Basic XML Parsing Utilities
    public final String nodeToString(Element node) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMSource source = new DOMSource(node);
        StreamResult result = new StreamResult(new StringWriter());
        transformer.transform(source, result);
        return result.getWriter().toString();
    }

    /**
     * Returns null instead of throwing when the builder cannot be made or parsing fails, and
     * sendRequest2 turns that null into a CloudException with code 0; if the feature is rejected,
     * parsing goes on without it.
     */
    public final Document parseDocument(InputStream inputStream) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Refuse DOCTYPE declarations so a response cannot pull in external entities
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        DocumentBuilder builder;
        Document parse;
        try {
            builder = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource(inputStream);
            parse = builder.parse(inputSource);
        } catch (Exception e1) {
            parse = null;
            e1.printStackTrace();
        }
        return parse;
    }

    /**
     * The endpoint comes from a system property with a default host; request bodies are logged
     * when defaultMode is ALL or encode is true, and sendXml always passes true.
     */
    public final Document sendRequest3(String xmlString, boolean encode) throws CloudException { // Everything goes through here

        HttpURLConnection connection = null;
        URL url = null;
        int code = -1;
        try {
            url = new URL(System.getProperty("daldadex.cloudUrl", "https://cloud.example") + "/externalapp.asmx");
            connection = (HttpURLConnection) url.openConnection();

            //Send request
            byte[] bytes = xmlString.getBytes("UTF-8");
            // Content-Length counts UTF-8 bytes, not characters, so a body with one é is one byte
            // longer than its char count.
            int lengthOfXml = bytes.length;

            Log.d(logTag, "sendRequest(String xmlString) bytes " + lengthOfXml);

            if (CloudSoap.defaultMode == FilterMode.ALL || encode) {
                Log.d(logTag, "SEND XML: " + xmlString);
            }


            connection.setDoOutput(true);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("Content-Length", String.valueOf(lengthOfXml));

            connection.getOutputStream().write(bytes);
            connection.getOutputStream().flush();
            connection.getOutputStream().close();

            //Get Response
            connection.connect();
            Log.d("sendRequest", "response code " + connection.getResponseCode());
            InputStream in = connection.getInputStream();

            if (CloudSoap.defaultMode == FilterMode.ALL) {
                // Logging the reply consumes the stream, so the bytes are buffered and replaced by
                // a ByteArrayInputStream that parseDocument reads from the start.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
                byte[] byteBuffer = new byte[4096];
                int c;
                while ((c = in.read(byteBuffer)) != -1) {
                    baos.write(byteBuffer, 0, c);
                }
                baos.flush();

                Log.d(logTag, "RECEIVE XML: " + new String(baos.toString(StandardCharsets.UTF_8.name())));

                in = new ByteArrayInputStream(baos.toByteArray());
            }

            Document document = parseDocument(in);
            in.close();
            return document;

        } catch (UnknownHostException e) {
            Log.e(logTag, "Unknown Host Exception: hostname=cloud.example");
            throw new CloudException(-1, e);
        } catch (Exception e) {
            try {
                if (connection != null) {
                    code = connection.getResponseCode();
                }
            } catch (IOException ignored) {
            }
            Log.e(logTag, "getInputStream threw: Response code " + code, e);

            if (code == 404) {
                Log.e(logTag, "NOT FOUND: " + ((url != null) ? url.toString() : "<not set>"));
            }

            e.printStackTrace();


            throw new CloudException(code, e);
        } finally {
            // Runs on success and failure alike, so each call releases its connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public final Document sendXml(String xmlString) throws CloudException {
        return sendRequest3(xmlString, true);
    }

    @Override
    public String getStringValue(Object node, String name) {
        String result = "";
        if (node != null)
        {
            NodeList list = ((Element) node).getElementsByTagName(name);
            if (list.getLength() == 1) {
                result = list.item(0).getTextContent();
            } else {
                throw new IllegalArgumentException(String.format("Tag '%s' is not found or is not unique", name));
            }
        }
        return result;
    }

    @Override
    public Request newRequest(String type, String name) {
        return new SoapRequest(type, name);
    }

    @Override
    public List<String> getStringList(Object node, String name) {
        List<String> result = new ArrayList<>();
        if (node != null)
        {
            NodeList list = ((Element) node).getElementsByTagName(name);
            if (list.getLength() > 0) {
                for (int i = 0; i < list.getLength(); i++) {
                    result.add(list.item(i).getTextContent());
                }
            }
        }
        return result;
    }

    @Override
    public Object sendRequest2(Request request) throws CloudException {
        String s = (String) request.invoke();

        try {
            Document document = sendXml(s);
            if (document == null) {
                throw new CloudException(0, "Empty response from service");
            } else {
                Element element = document.getDocumentElement();
                if (request.getResponseName() != null) {
                    NodeList nodeList = element.getElementsByTagName(request.getResponseName());
                    if (nodeList.getLength() == 1) {
                        Node node = nodeList.item(0);
                        if (node instanceof Element) {
                            return node;
                        } else {
                            return element;
                        }
                    } else {
                        throw new CloudException(0, String.format("%s: %d(<>1) answers in service message", request.getAction(), nodeList.getLength()));
                    }
                } else {
                    return element;
                }
            }
        } catch (CloudException ex) {
            Log.e(logTag, String.format("CloudException: response %d", ex.getCode()), ex.getCause());
            throw ex;
        }
    }

    @Override
    public List<DeviceInfo> parseDevices(Object document) {

        List<DeviceInfo> deviceList = new ArrayList<>();

        // A null document gives an empty list, and each ConnectionsAvailableEx2 element becomes
        // one DeviceInfo.
        if (document != null) {
            NodeList resultNode = ((Element) document).getElementsByTagName("ConnectionsAvailableEx2");

            Log.v(logTag, "decodeDeviceList() device list : " + resultNode.getLength());

            if (resultNode.getLength() != 0) {
                for (int i = 0; i < resultNode.getLength(); i++) {

                    Element deviceNode = (Element) resultNode.item(i);

                    try {
                        Log.v(logTag, "decodeDeviceList() device list : " + nodeToString(deviceNode));
                    } catch (TransformerException e) {
                        e.printStackTrace();
                    }

                    String sn = deviceNode.getElementsByTagName("SerialNumber").item(0).getTextContent();
                    String fn;
                    // A missing FriendlyName or the literal text anyType{} counts as no name.
                    if (deviceNode.getElementsByTagName("FriendlyName").getLength() == 0 || deviceNode.getElementsByTagName("FriendlyName").item(0).getTextContent().equals("anyType{}")) {
                        fn = "";
                    } else {
                        fn = deviceNode.getElementsByTagName("FriendlyName").item(0).getTextContent();
                    }

                    // An empty name falls back to the serial plus the first word of ProductName,
                    // so serial SN1 with product Alpha Unit becomes "SN1 Alpha".
                    if (fn.isEmpty()) {
                        fn = sn + " " + deviceNode.getElementsByTagName("ProductName").item(0).getTextContent().split(" ")[0];
                    }

                    deviceList.add(new DeviceInfo(sn, fn));
                }
            }
        }
        return deviceList;
    }

    @Override
    public int countItems(Object result) {
        return ((Element) result).getChildNodes().getLength();
    }

    @Override
    public boolean getBooleanValue(Object resultObj, String tagName) {
        String s = getStringValue(resultObj, tagName);
        return Boolean.parseBoolean(s);
    }

    public class SoapRequest extends Request {
        /**
         * The connectionID entry is built at construction, so credentials and its keyId must be
         * set by then; this value skips escapeXml, which a UUID string does not need.
         */
        public StringBuilder parameters = new StringBuilder(getEntry("connectionID", credentials.keyId.toString()));


        public SoapRequest(String action, String responseName) {
            super(action, responseName);
        }

        @Override
        public Request withParam(String name, Object value) {
            parameters.append(getEntry(name, escapeXml(String.valueOf(value))));
            return this;
        }

        /**
         * Ampersands go first so entities added by the later replacements are not escaped again:
         * "<" becomes "&lt;", not "&amp;lt;".
         */
        private String escapeXml(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("'", "&apos;");
        }

        @Override
        public Object invoke() {
            String body = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope %s %s %s><soap:Body>%s</soap:Body></soap:Envelope>",
                    "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"",
                    "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"",
                    "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"",
                    wrapWithNamespace(getAction(), parameters.toString())
            );
            return body;
        }

        /**
         * Neither name nor value is escaped here; withParam escapes values before calling it.
         */
        public final String getEntry(String name, String value) {
            return String.format("<%s>%s</%s>", name, value, name);
        }

        public final String wrapWithNamespace(String action, String content) {
            return String.format("<%s xmlns=\"http://www.vendor.example/Protocols/ProtocolTestSupport/V1\">%s</%s>", action, content, action);
        }
    }
}

// Stand-in for ksoap2-android (org.ksoap2), which the Maven registry does not serve:
// POSTs a SOAP envelope over HttpURLConnection and reads the reply into it.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

    /**
     * debug is never read in this stub; in ksoap2 it makes the transport keep requestDump and
     * responseDump.
     */
    public boolean debug;

    private final String url;
    private final int timeout;
    private String xmlVersionTag = "";
    private HttpURLConnection connection;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        call(soapAction, envelope, null);
    }

    /**
     * Sends the envelope with the given headers and returns the response headers. Throws on an
     * HTTP error that carries no SOAP envelope, and SocketTimeoutException on a timeout.
     */
    public List<HeaderProperty> call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers)
            throws IOException, XmlPullParserException {
        byte[] request = envelope.write(xmlVersionTag).getBytes(StandardCharsets.UTF_8);
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        if (headers != null) {
            for (HeaderProperty header : headers)
                connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        List<HeaderProperty> responseHeaders = new ArrayList<>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            for (String value : field.getValue())
                responseHeaders.add(new HeaderProperty(field.getKey(), value));
        }
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null)
            throw new IOException("HTTP request failed, HTTP status: " + status);
        try {
            envelope.parse(in);
        } catch (IOException | XmlPullParserException e) {
            if (status >= 400)
                throw new IOException("HTTP request failed, HTTP status: " + status, e);
            throw e;
        } finally {
            in.close();
        }
        return responseHeaders;
    }

    /**
     * Gives the connection that the last call opened, or a new one when there was no call yet, as
     * an HttpURLConnection, unlike ksoap2, which returns a new ServiceConnection each time.
     */
    public HttpURLConnection getServiceConnection() throws IOException {
        if (connection == null)
            connection = (HttpURLConnection) new URL(url).openConnection();
        return connection;
    }
}

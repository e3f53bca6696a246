/*
 * Runs the app's SOAP call against a JDK HttpServer on the loopback interface that records each
 * request's SOAPAction header, body and Cookie header, then answers with a set status code and a
 * body wrapped in a SOAP envelope. Each answer also sets a session cookie numbered by the count of
 * requests so far, so the tests can follow the id the app stores and sends back. Tests set status
 * and result before calling, then check the returned status, the recorded requests and the
 * parser's bundle.
 */
package com.ralvevan.mybustrip.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.ralvevan.mybustrip.TestApp;
import com.ralvevan.mybustrip.core.ConfigurationManager;
import com.ralvevan.mybustrip.core.Constants;
import com.ralvevan.mybustrip.model.BaseResponse;
import com.ralvevan.mybustrip.model.StopRealtime;
import com.ralvevan.mybustrip.parser.FindStopsParser;
import com.ralvevan.mybustrip.parser.GetArrivalsForStopsParser;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SOAP call as the app makes it, against a server that records the requests. */
@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsV1Test {

    /**
     * Namespace of the service: the SOAPAction must start with it and the canned responses declare
     * it as their xmlns.
     */
    private static final String NS = "http://www.transitdata.example/";

    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private final List<String> cookies = new ArrayList<>();
    /**
     * Sent as the HTTP status of every response; 200 unless a test changes it.
     */
    private int status = 200;
    private String result = "";
    private String url;

    @Before
    public void startServer() throws Exception {
        TestApp.resetSingletons();
        // as the splash screen does before any request
        ConfigurationManager.getInstance(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, read back below for url; backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // getFirst returns null when a header is missing, so a request without SOAPAction or
            // Cookie records null.
            requests.add(exchange.getRequestHeaders().getFirst("SOAPAction") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
            byte[] body = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + result
                    + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            // Counted after the request is recorded: the first answer sets s1, the second s2.
            exchange.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=s" + requests.size() + "; path=/");
            // The length is given up front, so the body written below must be exactly that many
            // bytes.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The parser class is instantiated through its no-argument constructor; the context goes in
     * behind a WeakReference.
     */
    private int call(Constants.WebServiceMethod method, HashMap<String, Object> params, Bundle bundle, Class<?> parser) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return DownloadUtilsV1.makeSoapCall(new WeakReference<>(context), url, NS, method, params, bundle,
                (com.ralvevan.mybustrip.parser.Parser) parser.newInstance());
    }

    @Test
    public void requestCarriesParametersAndTheResponseFillsTheParsersBundle() throws Exception {
        result = "<GetArrivalsForStopsAtTimeOffsetResponse xmlns=\"" + NS + "\"><GetArrivalsForStopsAtTimeOffsetResult><Stops><VirtualStop>"
                + "<StopRef>REF1</StopRef><StopName>Market</StopName><StopArrivals><StopRealtime><JourneyPublicServiceCode>7</JourneyPublicServiceCode>"
                + "<Destination>Hospital</Destination></StopRealtime></StopArrivals></VirtualStop></Stops>"
                + "</GetArrivalsForStopsAtTimeOffsetResult></GetArrivalsForStopsAtTimeOffsetResponse>";
        HashMap<String, Object> params = new HashMap<>();
        params.put("stopRefs", "REF1");
        params.put("minResults", 10);
        Bundle bundle = new Bundle();

        assertEquals(DownloadUtilsV1.Status.OK, call(Constants.WebServiceMethod.GET_ARRIVALS_FOR_STOPS_AT_TIME_OFFSET, params, bundle, GetArrivalsForStopsParser.class));

        String request = requests.get(0);
        // The recorded string starts with the SOAPAction header, here the namespace plus the
        // method name, then a space before the body.
        assertTrue(request, request.startsWith(NS + "GetArrivalsForStopsAtTimeOffset "));
        // The stopRefs parameter is sent wrapped in a string element, while the integer minResults
        // goes as plain text.
        assertTrue(request, request.contains("<stopRefs><string>REF1</string></stopRefs>"));
        assertTrue(request, request.contains("<minResults>10</minResults>"));
        // The request also carries a 32-character lowercase hex code and an id starting with a,
        // neither set by the test.
        assertTrue(request, request.matches(".*<code>[0-9a-f]{32}</code>.*"));
        assertTrue(request, request.matches(".*<id>a\\w+</id>.*"));
        // The arrivals parser leaves its result in the bundle under stop_realtime; the one
        // arrival's destination shows the response was parsed.
        List<?> items = ((BaseResponse) bundle.getSerializable("stop_realtime")).getList();
        assertEquals("Hospital", ((StopRealtime) items.get(0)).destination);
    }

    @Test
    public void sessionCookieIsStoredAndSentBack() throws Exception {
        result = "<FindStopsByReferenceResponse xmlns=\"" + NS + "\"><FindStopsByReferenceResult><Stops/></FindStopsByReferenceResult></FindStopsByReferenceResponse>";
        HashMap<String, Object> params = new HashMap<>();
        params.put("searchName", "Market");

        call(Constants.WebServiceMethod.FIND_STOPS_BY_REFERENCE, params, new Bundle(), FindStopsParser.class);
        call(Constants.WebServiceMethod.FIND_STOPS_BY_REFERENCE, params, new Bundle(), FindStopsParser.class);

        // Before any response no id is stored, so the first request's cookie shows null as the id.
        assertEquals("ASP.NET_SessionId=null", cookies.get(0));
        assertEquals("ASP.NET_SessionId=s1", cookies.get(1));
        // The second answer's s2 replaced the stored s1, so the latest Set-Cookie wins.
        assertEquals("s2", ConfigurationManager.getInstance(RuntimeEnvironment.getApplication()).getString("SessionId", ""));
    }

    @Test
    public void faultEndsAsException() throws Exception {
        // A 500 status with a SOAP fault body must come back as the EXCEPTION status rather than
        // as a thrown error.
        status = 500;
        result = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>no such stop</faultstring></soap:Fault>";

        assertEquals(DownloadUtilsV1.Status.EXCEPTION, call(Constants.WebServiceMethod.FIND_STOPS_BY_REFERENCE, new HashMap<>(), new Bundle(), FindStopsParser.class));
    }
}

// Stand-in for the bus-data web service, which can't be had: a small SOAP 1.1 server on localhost
// that answers the app's twelve operations (core/Constants.WebServiceMethod), computing every
// answer from busdata.txt beside it and the clock. Start it with
//   java -cp target/test-classes busdata.BusDataServer [port]
package busdata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BusDataServer {

    public static final int DEFAULT_PORT = 8089;
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final double NEAR_METERS = 1000;
    private static final double VEHICLES_NEAR_METERS = 3000;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static class Stop {
        int id;
        String ref, name, road;
        double lat, lng;
    }

    static class Service {
        int id, operatorId, headway, between;
        String code, vehicleType, via;
        List<Stop> stops = new ArrayList<>();

        List<Stop> stops(int direction) {
            List<Stop> list = new ArrayList<>(stops);
            if (direction == 1)
                java.util.Collections.reverse(list);
            return list;
        }
    }

    /** One run of a service in one direction, starting at a minute of local time. */
    class Journey {
        final Service service;
        final int direction;
        final long start;

        Journey(Service service, int direction, long start) {
            this.service = service;
            this.direction = direction;
            this.start = start;
        }

        int id() {
            return (int) (start * 20 + services.indexOf(service) * 2 + direction);
        }

        int delay() {
            return (int) (start / service.headway % 4);
        }

        List<Stop> stops() {
            return service.stops(direction);
        }

        long scheduled(int index) {
            return start + (long) index * service.between;
        }

        /** Minutes the bus has run at local minute now, counting its delay. */
        double elapsed(double now) {
            return now - start - delay();
        }

        boolean running(double now) {
            double elapsed = elapsed(now);
            return elapsed >= 0 && elapsed < (stops().size() - 1) * service.between;
        }
    }

    private final Map<String, String> config = new LinkedHashMap<>();
    private final List<String[]> cities = new ArrayList<>();
    private final Map<Integer, Stop> stops = new LinkedHashMap<>();
    private final Map<Integer, String> operators = new HashMap<>();
    private final List<Service> services = new ArrayList<>();
    private final Map<String, double[]> postcodes = new HashMap<>();
    private final List<String[]> places = new ArrayList<>();
    private final List<String[]> messages = new ArrayList<>();
    private final List<String> sessions = new ArrayList<>();
    private HttpServer server;

    public BusDataServer() throws IOException {
        try (InputStream in = BusDataServer.class.getResourceAsStream("busdata.txt")) {
            load(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        }
    }

    private void load(BufferedReader reader) throws IOException {
        String section = "";
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            if (line.startsWith("[")) {
                section = line.substring(1, line.length() - 1);
                continue;
            }
            if (section.equals("config")) {
                int eq = line.indexOf('=');
                config.put(line.substring(0, eq), line.substring(eq + 1));
                continue;
            }
            String[] f = line.split("\\|");
            switch (section) {
                case "city":
                    cities.add(f);
                    break;
                case "stop":
                    Stop stop = new Stop();
                    stop.id = Integer.parseInt(f[0]);
                    stop.ref = f[1];
                    stop.name = f[2];
                    stop.road = f[3];
                    stop.lat = Double.parseDouble(f[4]);
                    stop.lng = Double.parseDouble(f[5]);
                    stops.put(stop.id, stop);
                    break;
                case "operator":
                    operators.put(Integer.parseInt(f[0]), f[1]);
                    break;
                case "service":
                    Service service = new Service();
                    service.id = Integer.parseInt(f[0]);
                    service.code = f[1];
                    service.operatorId = Integer.parseInt(f[2]);
                    service.vehicleType = f[3];
                    service.headway = Integer.parseInt(f[4]);
                    service.between = Integer.parseInt(f[5]);
                    service.via = f[6];
                    for (String id : f[7].split(","))
                        service.stops.add(stops.get(Integer.parseInt(id)));
                    services.add(service);
                    break;
                case "postcode":
                    postcodes.put(normalise(f[0]), new double[]{Double.parseDouble(f[1]), Double.parseDouble(f[2])});
                    break;
                case "place":
                    places.add(f);
                    break;
                case "message":
                    messages.add(f);
                    break;
                default:
                    throw new IOException("unknown section " + section);
            }
        }
    }

    /** Serves on localhost at the given port until stop is called. */
    public BusDataServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new BusDataServer().start(port);
        System.out.println("bus-data stand-in on http://localhost:" + port + "/BusData.asmx");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Document request;
            try (InputStream in = exchange.getRequestBody()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
                factory.setNamespaceAware(true);
                request = factory.newDocumentBuilder().parse(in);
            }
            Element operation = firstChild((Element) request.getDocumentElement().getElementsByTagNameNS(ENV, "Body").item(0));
            Map<String, String> params = new HashMap<>();
            for (Element param = firstChild(operation); param != null; param = nextSibling(param)) {
                Element nested = firstChild(param);
                params.put(param.getLocalName(), (nested != null ? nested : param).getTextContent());
            }
            String name = operation.getLocalName();
            String result = answer(name, params);
            if (result == null) {
                status = 500;
                body = fault("Unknown operation " + name);
            } else {
                body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                        + "<" + name + "Response xmlns=\"" + operation.getNamespaceURI() + "\"><" + name + "Result>"
                        + result + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
            }
        } catch (Exception e) {
            status = 500;
            body = fault(String.valueOf(e));
        }
        exchange.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + session(exchange.getRequestHeaders().getFirst("Cookie")) + "; path=/");
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The session the cookie names when it is one of ours, else a new one. */
    private synchronized String session(String cookie) {
        if (cookie != null) {
            String id = cookie.substring(cookie.indexOf('=') + 1);
            if (sessions.contains(id))
                return id;
        }
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        sessions.add(id);
        return id;
    }

    private static String fault(String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + escape(text) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    private static Element firstChild(Element parent) {
        return element(parent.getFirstChild());
    }

    private static Element nextSibling(Element element) {
        return element(element.getNextSibling());
    }

    private static Element element(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
            node = node.getNextSibling();
        return (Element) node;
    }

    /** The content of the operation's result element, or null for an unknown operation. */
    String answer(String operation, Map<String, String> p) {
        double now = LocalDateTime.now().toEpochSecond(ZoneOffset.UTC) / 60.0;
        switch (operation) {
            case "GetConfiguration":
                return configuration();
            case "FindStopsByReference":
                return stopsMatching(p.get("searchName"), number(p.get("latitude")), number(p.get("longitude")));
            case "FindPublicServices":
                return publicServices(p.get("publicServiceCode"));
            case "GetStopsNearPostcode":
                double[] point = postcodes.get(normalise(p.get("postcode")));
                return point == null ? "<Stops/>" : stopsNear(point[0], point[1], now, false);
            case "GetArrivalsForStops":
                Stop stop = stopByRef(p.get("stopRefs"));
                return "<Stops>" + (stop == null ? "" : virtualStop(stop, "")) + "</Stops>";
            case "GetArrivalsForStopsAtTimeOffset":
                return arrivals(stopByRef(p.get("stopRefs")), now, number(p.get("offsetMinutes")), number(p.get("minsIntoFuture")));
            case "GetStopsForPoi":
                return poi(p.get("searchName"));
            case "GetJourneyDetails":
                return journeyDetails(journey(Integer.parseInt(p.get("journeyId"))), now);
            case "GetStopsNearPoint":
                return stopsNear(number(p.get("latitude")), number(p.get("longitude")), now, true);
            case "GetVehiclesNearPoint":
                return vehiclesNear(number(p.get("latitude")), number(p.get("longitude")), now);
            case "GetRouteForPublicService":
                return route(p.get("publicServiceCode"), Integer.parseInt(p.get("operatorId")),
                        p.containsKey("localServiceID") ? Integer.parseInt(p.get("localServiceID")) : 0);
            case "FindStopsOnPublicService":
                return stopsOnService(Integer.parseInt(p.get("publicServiceId")), "true".equalsIgnoreCase(p.get("inbound")) ? 1 : 0);
            default:
                return null;
        }
    }

    private String configuration() {
        StringBuilder sb = new StringBuilder("<CityCenters>");
        for (String[] c : cities) {
            sb.append("<CityCenter>").append(leaf("id", c[0])).append(leaf("title", c[1])).append(leaf("latitude", c[2]))
                    .append(leaf("longitude", c[3])).append(leaf("defaultLocation", c[4])).append("</CityCenter>");
        }
        sb.append("</CityCenters><AppConfig>");
        for (Map.Entry<String, String> entry : config.entrySet())
            sb.append("<KeyValue>").append(leaf("Key", entry.getKey())).append(leaf("Value", entry.getValue())).append("</KeyValue>");
        return sb.append("</AppConfig>").toString();
    }

    private String stopsMatching(String query, double lat, double lng) {
        StringBuilder sb = new StringBuilder("<Stops>");
        for (Stop stop : stops.values()) {
            if (contains(stop.name, query) || contains(stop.ref, query))
                sb.append(virtualStop(stop, lat == 0 && lng == 0 ? "" : leaf("StopDistance", distance(lat, lng, stop))));
        }
        return sb.append("</Stops>").toString();
    }

    /** Stops within NEAR_METERS of the point, nearest first, with their next departures when asked. */
    private String stopsNear(double lat, double lng, double now, boolean withDepartures) {
        List<Stop> near = new ArrayList<>();
        for (Stop stop : stops.values()) {
            if (meters(lat, lng, stop.lat, stop.lng) <= NEAR_METERS)
                near.add(stop);
        }
        near.sort(Comparator.comparingDouble(s -> meters(lat, lng, s.lat, s.lng)));
        StringBuilder sb = new StringBuilder("<Stops>");
        for (Stop stop : near) {
            String extra = leaf("StopDistance", distance(lat, lng, stop));
            if (withDepartures)
                extra += "<StopArrivals>" + departures(stop, now, now, 60) + "</StopArrivals>";
            sb.append(virtualStop(stop, extra));
        }
        return sb.append("</Stops>").toString();
    }

    private String arrivals(Stop stop, double now, double offset, double minutes) {
        if (stop == null)
            return "<Stops/>";
        StringBuilder sb = new StringBuilder("<Messages>");
        for (String[] message : messages) {
            if (Integer.parseInt(message[0]) == stop.id) {
                sb.append("<Message>").append(leaf("Id", String.valueOf(messages.indexOf(message) + 1)))
                        .append(leaf("IsSystemMessage", message[1])).append(leaf("StopRef", stop.ref))
                        .append(leaf("Priority", "1")).append(leaf("Text", message[2])).append("</Message>");
            }
        }
        sb.append("</Messages><StopArrivals>").append(departures(stop, now, now + offset, minutes)).append("</StopArrivals>");
        return "<Stops>" + virtualStop(stop, sb.toString()) + "</Stops>";
    }

    /** StopRealtime entries of the journeys leaving the stop from minute from, for the given minutes, by time. */
    private String departures(Stop stop, double now, double from, double minutes) {
        List<long[]> found = new ArrayList<>();
        List<Journey> journeys = new ArrayList<>();
        for (Service service : services) {
            for (int direction = 0; direction < 2; direction++) {
                List<Stop> route = service.stops(direction);
                for (int i = 0; i < route.size() - 1; i++) {
                    if (route.get(i) != stop)
                        continue;
                    for (Journey journey : journeysLeaving(service, direction, i, from, from + minutes)) {
                        found.add(new long[]{journey.scheduled(i) + journey.delay(), journeys.size()});
                        journeys.add(journey);
                    }
                }
            }
        }
        found.sort(Comparator.comparingLong(f -> f[0]));
        StringBuilder sb = new StringBuilder();
        for (long[] f : found) {
            Journey journey = journeys.get((int) f[1]);
            Service service = journey.service;
            List<Stop> route = journey.stops();
            double due = f[0] - now;
            String time = due < 1 ? "Due" : due < 60 ? (int) due + ((int) due == 1 ? " min" : " mins") : clock(f[0]).substring(11, 16);
            sb.append("<StopRealtime>").append(leaf("JourneyPublicServiceCode", service.code))
                    .append(leaf("Destination", route.get(route.size() - 1).name)).append(leaf("Via", service.via))
                    .append(leaf("Time", time)).append(leaf("TimeAsDateTime", clock(f[0])))
                    .append(leaf("IsArrival", "false")).append(leaf("IsPredicted", String.valueOf(due < 60)))
                    .append(leaf("IsCancelled", "false")).append(leaf("JourneyId", String.valueOf(journey.id())))
                    .append(leaf("JourneyRef", String.valueOf(journey.id()))).append(leaf("LocalServiceID", String.valueOf(localServiceId(service, journey.direction))))
                    .append(leaf("OperatorId", String.valueOf(service.operatorId))).append(leaf("OperatorName", operators.get(service.operatorId)))
                    .append(leaf("VehicleType", service.vehicleType)).append("</StopRealtime>");
        }
        return sb.toString();
    }

    /** Journeys that leave the stop at index i, with their delay, within [from, to). */
    private List<Journey> journeysLeaving(Service service, int direction, int i, double from, double to) {
        List<Journey> list = new ArrayList<>();
        long first = (long) Math.floor(from) - (long) i * service.between - 3;
        for (long start = first; start < to; start++) {
            if (Math.floorMod(start - firstDeparture(service, direction), service.headway) != 0)
                continue;
            Journey journey = new Journey(service, direction, start);
            long leaves = journey.scheduled(i) + journey.delay();
            if (leaves >= from && leaves < to)
                list.add(journey);
        }
        return list;
    }

    /** Minute of the day of the first departure: outbound on the hour, inbound half a headway later. */
    private static int firstDeparture(Service service, int direction) {
        return direction == 1 ? service.headway / 2 : 0;
    }

    private static int localServiceId(Service service, int direction) {
        return service.id * 10 + direction;
    }

    /** The journey a journeyId names, or null when it names none. */
    private Journey journey(int journeyId) {
        int code = journeyId % 20;
        if (code / 2 >= services.size())
            return null;
        Service service = services.get(code / 2);
        Journey journey = new Journey(service, code % 2, journeyId / 20);
        if (Math.floorMod(journey.start - firstDeparture(service, journey.direction), service.headway) != 0)
            return null;
        return journey;
    }

    private String journeyDetails(Journey journey, double now) {
        if (journey == null)
            return "<Stops/>";
        Service service = journey.service;
        List<Stop> route = journey.stops();
        int last = route.size() - 1;
        // where the timetable and the bus are: the 1-based index of the next stop and the
        // progress along the link to it
        double scheduledElapsed = now - journey.start;
        int scheduleSsi;
        double scheduleProgress = 0;
        if (scheduledElapsed < 0) {
            scheduleSsi = 1;
        } else if (scheduledElapsed >= last * service.between) {
            scheduleSsi = 0;
        } else {
            int link = (int) (scheduledElapsed / service.between);
            scheduleSsi = link + 2;
            scheduleProgress = (scheduledElapsed - link * service.between) / service.between;
        }
        double elapsed = journey.elapsed(now);
        int passed = elapsed < 0 ? -1 : (int) Math.min(last, Math.floor(elapsed / service.between));
        StringBuilder sb = new StringBuilder("<Stops>");
        for (int i = 0; i <= last; i++) {
            String extra = leaf("StopSsi", String.valueOf(i + 1)) + leaf("StopScheduledTime", clock(journey.scheduled(i)));
            if (i <= passed) {
                extra += leaf("Status", "Departed");
            } else {
                extra += leaf("StopPredictedTime", clock(journey.scheduled(i) + journey.delay()));
                if (i == passed + 1)
                    extra += leaf("Status", "Due");
            }
            sb.append(virtualStop(route.get(i), extra));
        }
        sb.append("</Stops><Schedule>").append(leaf("ScheduleJourneyId", String.valueOf(journey.id())))
                .append(leaf("ScheduleJourneyRef", String.valueOf(journey.id()))).append(leaf("SchedulePublicServiceCode", service.code))
                .append(leaf("ScheduleOperatorId", String.valueOf(service.operatorId))).append(leaf("ScheduleOperatorName", operators.get(service.operatorId)))
                .append(leaf("ScheduleOrigin", route.get(0).name)).append(leaf("ScheduleDestination", route.get(last).name))
                .append(leaf("ScheduleVia", service.via)).append(leaf("ScheduleSsi", String.valueOf(scheduleSsi)))
                .append(leaf("ScheduleLinkProgress", String.valueOf(scheduleProgress)))
                .append(leaf("ScheduleCompleted", String.valueOf(scheduleSsi == 0))).append("</Schedule><Vehicles>");
        if (journey.running(now) || elapsed < 0)
            sb.append(vehicle(journey, now, 0, 0));
        return sb.append("</Vehicles>").toString();
    }

    /** The bus of a journey; before it sets off it has no position (VehicleSsi -1). */
    private String vehicle(Journey journey, double now, double lat, double lng) {
        Service service = journey.service;
        List<Stop> route = journey.stops();
        double elapsed = journey.elapsed(now);
        int ssi = -1;
        double progress = 0, vehicleLat = 0, vehicleLng = 0;
        if (journey.running(now)) {
            int link = (int) (elapsed / service.between);
            progress = (elapsed - link * service.between) / service.between;
            Stop from = route.get(link), to = route.get(link + 1);
            vehicleLat = from.lat + (to.lat - from.lat) * progress;
            vehicleLng = from.lng + (to.lng - from.lng) * progress;
            ssi = link + 2;
        }
        int vehicleId = service.id * 100 + (int) (journey.start / service.headway % 50);
        StringBuilder sb = new StringBuilder("<VehicleRealtime>").append(leaf("VehicleId", String.valueOf(vehicleId)))
                .append(leaf("VehicleFleetNumber", String.valueOf(vehicleId))).append(leaf("VehicleJourneyId", String.valueOf(journey.id())))
                .append(leaf("VehicleOperatorId", String.valueOf(service.operatorId))).append(leaf("VehicleOperatorName", operators.get(service.operatorId)))
                .append(leaf("VehiclePublicServiceCode", service.code)).append(leaf("VehicleOrigin", route.get(0).name))
                .append(leaf("VehicleDestination", route.get(route.size() - 1).name)).append(leaf("VehicleVia", service.via))
                .append(leaf("VehicleType", service.vehicleType)).append(leaf("VehicleSsi", String.valueOf(ssi)))
                .append(leaf("VehicleLinkProgress", String.valueOf(progress))).append(leaf("VehicleLateness", String.valueOf(journey.delay() * 60)));
        if (ssi != -1) {
            sb.append(leaf("VehicleLatitude", String.valueOf(vehicleLat))).append(leaf("VehicleLongitude", String.valueOf(vehicleLng)))
                    .append(leaf("VehicleLastStopPassed", String.valueOf(route.get(ssi - 2).id)));
            if (lat != 0 || lng != 0)
                sb.append(leaf("VehicleDistance", String.valueOf(Math.round(meters(lat, lng, vehicleLat, vehicleLng)))));
        }
        return sb.append("</VehicleRealtime>").toString();
    }

    private String vehiclesNear(double lat, double lng, double now) {
        StringBuilder sb = new StringBuilder("<Vehicles>");
        for (Service service : services) {
            for (int direction = 0; direction < 2; direction++) {
                int runTime = (service.stops.size() - 1) * service.between;
                for (Journey journey : journeysLeaving(service, direction, 0, now - runTime - 4, now + 1)) {
                    if (!journey.running(now))
                        continue;
                    String vehicle = vehicle(journey, now, lat, lng);
                    int link = (int) (journey.elapsed(now) / service.between);
                    Stop from = journey.stops().get(link);
                    if (meters(lat, lng, from.lat, from.lng) <= VEHICLES_NEAR_METERS)
                        sb.append(vehicle);
                }
            }
        }
        return sb.append("</Vehicles>").toString();
    }

    private String publicServices(String code) {
        List<Service> found = new ArrayList<>();
        for (Service service : services) {
            if (service.code.toLowerCase(Locale.ROOT).startsWith(code.trim().toLowerCase(Locale.ROOT)))
                found.add(service);
        }
        // an exact match first
        found.sort(Comparator.comparing(s -> !s.code.equalsIgnoreCase(code.trim())));
        StringBuilder sb = new StringBuilder("<PublicServices>");
        for (Service service : found) {
            for (int direction = 0; direction < 2; direction++) {
                List<Stop> route = service.stops(direction);
                sb.append("<PublicService>").append(leaf("PublicServiceID", String.valueOf(service.id)))
                        .append(leaf("PublicServiceCode", service.code)).append(leaf("PublicServiceGoingFrom", route.get(0).name))
                        .append(leaf("PublicServiceGoingTo", route.get(route.size() - 1).name)).append(leaf("PublicServiceGoingVia", service.via))
                        .append(leaf("PublicServiceOperatorId", String.valueOf(service.operatorId)))
                        .append(leaf("PublicServiceOperatorName", operators.get(service.operatorId)))
                        .append(leaf("PublicServiceInbound", String.valueOf(direction == 1))).append("</PublicService>");
            }
        }
        return sb.append("</PublicServices>").toString();
    }

    private String stopsOnService(int serviceId, int direction) {
        StringBuilder sb = new StringBuilder("<Stops>");
        for (Service service : services) {
            if (service.id == serviceId) {
                for (Stop stop : service.stops(direction))
                    sb.append(virtualStop(stop, ""));
            }
        }
        return sb.append("</Stops>").toString();
    }

    /** A variant per direction (one when localServiceID names it): its line and its stops. */
    private String route(String code, int operatorId, int localServiceId) {
        StringBuilder sb = new StringBuilder(leaf("OperatorId", String.valueOf(operatorId)) + leaf("PublicServiceCode", code)
                + leaf("ErrorCode", "0") + "<Variants>");
        for (Service service : services) {
            if (!service.code.equalsIgnoreCase(code) || service.operatorId != operatorId)
                continue;
            for (int direction = 0; direction < 2; direction++) {
                if (localServiceId != 0 && localServiceId != localServiceId(service, direction))
                    continue;
                List<Stop> route = service.stops(direction);
                StringBuilder nodes = new StringBuilder(), details = new StringBuilder();
                for (int i = 0; i < route.size(); i++) {
                    Stop stop = route.get(i);
                    nodes.append("<MapPoint>").append(leaf("Latitude", String.valueOf(stop.lat)))
                            .append(leaf("Longitude", String.valueOf(stop.lng))).append("</MapPoint>");
                    details.append("<StopDetails>").append(leaf("StopSequenceIndex", String.valueOf(i + 1)))
                            .append(leaf("StopRef", stop.ref)).append(leaf("StopName", stop.name))
                            .append(leaf("Latitude", String.valueOf(stop.lat))).append(leaf("Longitude", String.valueOf(stop.lng)))
                            .append("</StopDetails>");
                }
                sb.append("<PublicServiceVariant>").append(leaf("ServiceVariantId", String.valueOf(localServiceId(service, direction))))
                        .append("<LinkNodes>").append(nodes).append("</LinkNodes><Stops>").append(details).append("</Stops></PublicServiceVariant>");
            }
        }
        return sb.append("</Variants>").toString();
    }

    /** A record per stop and category that the name matches. */
    private String poi(String query) {
        StringBuilder records = new StringBuilder();
        int count = 0;
        for (Stop stop : stops.values()) {
            if (contains(stop.name, query)) {
                records.append(poiRecord("Stop name", stop));
                count++;
            }
            if (contains(stop.ref, query)) {
                records.append(poiRecord("Reference", stop));
                count++;
            }
            if (contains(stop.road, query)) {
                records.append(poiRecord("Road name", stop));
                count++;
            }
        }
        for (String[] place : places) {
            if (contains(place[0], query)) {
                for (String id : place[2].split(",")) {
                    records.append(poiRecord(place[1], stops.get(Integer.parseInt(id))));
                    count++;
                }
            }
        }
        return leaf("ErrorCode", "0") + leaf("Count", String.valueOf(count)) + "<StopList>" + records + "</StopList>";
    }

    private static String poiRecord(String category, Stop stop) {
        return "<PoiRecord>" + leaf("Category", category) + leaf("StopName", stop.name) + leaf("StopRef", stop.ref)
                + leaf("StopLatitude", String.valueOf(stop.lat)) + leaf("StopLongitude", String.valueOf(stop.lng)) + "</PoiRecord>";
    }

    private static String virtualStop(Stop stop, String extra) {
        return "<VirtualStop>" + leaf("StopId", String.valueOf(stop.id)) + leaf("StopRef", stop.ref) + leaf("StopName", stop.name)
                + leaf("StopLatitude", String.valueOf(stop.lat)) + leaf("StopLongitude", String.valueOf(stop.lng)) + extra + "</VirtualStop>";
    }

    private Stop stopByRef(String ref) {
        for (Stop stop : stops.values()) {
            if (stop.ref.equalsIgnoreCase(String.valueOf(ref).trim()))
                return stop;
        }
        return null;
    }

    private static String leaf(String name, String text) {
        return "<" + name + ">" + escape(text) + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static boolean contains(String text, String query) {
        return query != null && !query.trim().isEmpty()
                && text.toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT));
    }

    private static String normalise(String postcode) {
        return String.valueOf(postcode).replace(" ", "").toUpperCase(Locale.ROOT);
    }

    private static double number(String text) {
        return text == null ? 0 : Double.parseDouble(text);
    }

    private static String clock(long minute) {
        return LocalDateTime.ofEpochSecond(minute * 60, 0, ZoneOffset.UTC).format(TIME);
    }

    private static String distance(double lat, double lng, Stop stop) {
        return String.format(Locale.ROOT, "%.1f", meters(lat, lng, stop.lat, stop.lng));
    }

    /** Great-circle distance in meters. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}

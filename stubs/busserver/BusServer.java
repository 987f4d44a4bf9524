// Stand-in for the bus company's web service (the server that app.navigation.BusApiClient asks):
// logins with accounts, a stop's arrivals (with a session as JSON, without one as XML or JSON),
// a stop's next bus per line, nearby stops, and the incidents feed. Every answer is computed from
// busdata.txt beside this class (the app's stops, routes and frequencies; accounts; incidents),
// the request and the clock. Run: java -cp target/classes busserver.BusServer [port]
package busserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BusServer {

    /** Bus speed along a route, metres per second. */
    static final double SPEED = 4.5;

    static class Stop { int id; String name; double lat, lon; }
    static class Line { String id, label, headerA, headerB; }
    static class Route { Line line; String direction; List<Stop> stops = new ArrayList<>(); double[] along; }
    static class Freq { String first, last; int peak, offPeak; }
    static class Incident { String id, published, from, to, title, description, content; String[] categories; }
    static class Arrival { Route route; Stop stop; String bus; long seconds; int meters; boolean atHead; double lat, lon; }

    final Map<Integer, Stop> stops = new LinkedHashMap<>();
    final Map<String, Line> lines = new LinkedHashMap<>();
    final List<Route> routes = new ArrayList<>();
    final Map<String, Freq> freqs = new HashMap<>();
    final List<Incident> incidents = new ArrayList<>();
    ZoneId zone;

    /** Accepted logins (name to secret); a name removed here is refused from then on. */
    public final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** Path prefixes that answer 503 Service Unavailable, e.g. "opendata/arrives.xml". */
    public final Set<String> outages = ConcurrentHashMap.newKeySet();
    /** Each request as "path status", in order. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** The service's clock. */
    public volatile Clock clock;

    private final Map<String, ZonedDateTime> tokens = new ConcurrentHashMap<>();
    private HttpServer http;

    public BusServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BusServer.class.getResourceAsStream("busdata.txt"), StandardCharsets.UTF_8))) {
            String row;
            while ((row = in.readLine()) != null) {
                if (!row.isEmpty() && !row.startsWith("#")) {
                    read(row.split("\\|"));
                }
            }
        }
        clock = Clock.system(zone);
    }

    private void read(String[] f) {
        switch (f[0]) {
            case "zone": zone = ZoneId.of(f[1]); break;
            case "account": accounts.put(f[1], f[2]); break;
            case "stop": {
                Stop s = new Stop();
                s.id = Integer.parseInt(f[1]); s.name = f[2]; s.lat = Double.parseDouble(f[3]); s.lon = Double.parseDouble(f[4]);
                stops.put(s.id, s);
                break;
            }
            case "line": {
                Line l = new Line();
                l.id = f[1]; l.label = f[2]; l.headerA = f[3]; l.headerB = f[4];
                lines.put(l.id, l);
                break;
            }
            case "route": {
                Route r = new Route();
                r.line = lines.get(f[1]); r.direction = f[2];
                for (String id : f[3].split(" ")) r.stops.add(stops.get(Integer.parseInt(id)));
                r.along = new double[r.stops.size()];
                for (int i = 1; i < r.along.length; i++) r.along[i] = r.along[i - 1] + metres(r.stops.get(i - 1), r.stops.get(i).lat, r.stops.get(i).lon);
                routes.add(r);
                break;
            }
            case "freq": {
                Freq q = new Freq();
                q.first = f[4]; q.last = f[5]; q.peak = Integer.parseInt(f[6]); q.offPeak = Integer.parseInt(f[7]);
                freqs.put(f[1] + "/" + f[2] + "/" + f[3], q);
                break;
            }
            case "incident": {
                Incident i = new Incident();
                i.id = f[1]; i.published = f[2]; i.from = f[3]; i.to = f[4]; i.categories = f[5].split(";");
                i.title = f[6]; i.description = f[7]; i.content = f[8];
                incidents.add(i);
                break;
            }
        }
    }

    public static BusServer start(int port) throws IOException {
        BusServer server = new BusServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        start(port);
        System.out.println("Bus service stand-in on http://127.0.0.1:" + port + "/ (Ctrl+C stops it)");
    }

    // region HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        int status = 200;
        String type = "application/json";
        String body;
        String[] p = path.split("/");
        ZonedDateTime now = ZonedDateTime.now(clock);
        try {
            if (outages.stream().anyMatch(path::startsWith)) {
                status = 503;
                body = "{\"code\":\"98\",\"description\":\"Service unavailable\"}";
            } else if (path.equals("v1/user/login/")) {
                String name = exchange.getRequestHeaders().getFirst("email");
                String secret = exchange.getRequestHeaders().getFirst("password");
                if (name != null && secret != null && secret.equals(accounts.get(name))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, now.plusHours(1));
                    body = "{\"code\":\"01\",\"description\":\"Token issued for " + esc(name) + "\",\"data\":[{\"accessToken\":\""
                            + token + "\",\"idUser\":\"" + UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)) + "\"}]}";
                } else {
                    status = 401;
                    body = "{\"code\":\"80\",\"description\":\"Wrong account\",\"data\":[]}";
                }
            } else if (path.startsWith("v1/") || path.startsWith("v2/")) {
                ZonedDateTime expiry = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("accessToken")));
                if (expiry == null || expiry.isBefore(now)) {
                    status = 401;
                    body = "{\"code\":\"81\",\"description\":\"No valid session\"}";
                } else if (path.equals("v1/incidents/")) {
                    body = incidentsJson(now, base(exchange));
                } else if (p.length == 4 && p[1].equals("stops") && p[3].equals("arrives")) {
                    body = arrivalsJson(stop(p[2]), query.get("line"), now);
                } else if (p.length == 6 && p[1].equals("stops") && p[2].equals("near")) {
                    StringBuilder sb = new StringBuilder("{\"code\":\"00\",\"data\":[{\"stops\":[");
                    for (Stop s : near(Double.parseDouble(p[3]), Double.parseDouble(p[4]), Integer.parseInt(p[5]))) {
                        sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"stop\":").append(s.id)
                                .append(",\"name\":\"").append(esc(s.name)).append("\"}");
                    }
                    body = sb.append("]}]}").toString();
                } else {
                    throw new IllegalArgumentException("unknown request");
                }
            } else if (path.equals("opendata/arrives.xml")) {
                type = "text/xml";
                body = arrivalsXml(stop(query.get("idStop")), query.get("idLine"), now);
            } else if (path.equals("opendata/arrives.json")) {
                body = arrivesJson(stop(query.get("idStop")), now);
            } else if (path.equals("opendata/stops.xml")) {
                type = "text/xml";
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Stops>");
                for (Stop s : near(Double.parseDouble(query.get("x")), Double.parseDouble(query.get("y")), Integer.parseInt(query.get("radius")))) {
                    sb.append("<Stop><IdStop>").append(s.id).append("</IdStop><Name>").append(xml(s.name)).append("</Name></Stop>");
                }
                body = sb.append("</Stops>").toString();
            } else if (p.length == 3 && p[0].equals("stops") && p[2].equals("lines.json")) {
                body = linesJson(stop(p[1]), now);
            } else if (p.length == 2 && p[0].equals("incidents")) {
                type = "text/html";
                Incident i = incidents.stream().filter(x -> x.id.equals(p[1])).findFirst().orElseThrow(() -> new IllegalArgumentException("no such incident"));
                body = "<html><head><meta charset=\"utf-8\"><title>" + xml(i.title) + "</title></head><body><h1>" + xml(i.title)
                        + "</h1>" + i.description + "<p>" + xml(i.content) + "</p></body></html>";
            } else {
                throw new IllegalArgumentException("unknown request");
            }
        } catch (RuntimeException e) {
            status = 404;
            body = "{\"code\":\"90\",\"description\":\"" + esc(String.valueOf(e.getMessage())) + "\"}";
        }
        log.add(path + " " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
    }

    private Stop stop(String id) {
        Stop s = stops.get(Integer.parseInt(String.valueOf(id).trim()));
        if (s == null) throw new IllegalArgumentException("no such stop " + id);
        return s;
    }

    // endregion

    // region Computation

    /** The buses due at a stop within the next hour, at most two per line and direction, soonest first. */
    List<Arrival> arrivals(Stop stop, String label, ZonedDateTime now) {
        List<Arrival> result = new ArrayList<>();
        for (Route r : routes) {
            int at = r.stops.indexOf(stop);
            if (at < 0 || at == r.stops.size() - 1 || (label != null && !label.isEmpty() && !label.equalsIgnoreCase(r.line.label))) continue;
            long travel = Math.round(r.along[at] / SPEED);
            int found = 0;
            for (int back = 1; back >= 0 && found < 2; back--) {
                LocalDate day = now.toLocalDate().minusDays(back);
                Freq q = freqs.get(r.line.id + "/" + r.direction + "/" + dayType(day));
                if (q == null) continue;
                ZonedDateTime dep = day.atTime(LocalTime.parse(q.first)).atZone(zone);
                ZonedDateTime last = day.atTime(LocalTime.parse(q.last)).atZone(zone);
                if (!last.isAfter(dep)) last = last.plusDays(1);
                for (; !dep.isAfter(last) && found < 2; dep = dep.plusMinutes(peak(dep) ? q.peak : q.offPeak)) {
                    long seconds = java.time.Duration.between(now, dep.plusSeconds(travel)).getSeconds();
                    if (seconds < 0) continue;
                    if (seconds > 3600) break;
                    result.add(arrival(r, at, dep, now, seconds));
                    found++;
                }
            }
        }
        result.sort((a, b) -> Long.compare(a.seconds, b.seconds));
        return result;
    }

    private Arrival arrival(Route r, int at, ZonedDateTime dep, ZonedDateTime now, long seconds) {
        Arrival a = new Arrival();
        a.route = r; a.stop = r.stops.get(at); a.seconds = seconds;
        long gone = java.time.Duration.between(dep, now).getSeconds();
        a.atHead = gone < 0;
        double pos = Math.min(r.along[at], Math.max(0, gone) * SPEED);
        a.meters = (int) Math.round(r.along[at] - pos);
        int j = 0;
        while (j + 1 < at && r.along[j + 1] <= pos) j++;
        double part = r.along[j + 1] == r.along[j] ? 0 : (pos - r.along[j]) / (r.along[j + 1] - r.along[j]);
        a.lat = r.stops.get(j).lat + part * (r.stops.get(j + 1).lat - r.stops.get(j).lat);
        a.lon = r.stops.get(j).lon + part * (r.stops.get(j + 1).lon - r.stops.get(j).lon);
        a.bus = String.valueOf(1000 + Math.floorMod((r.line.id + "/" + r.direction).hashCode() + dep.toLocalTime().toSecondOfDay() / 60, 9000));
        return a;
    }

    private static boolean peak(ZonedDateTime t) {
        int h = t.getHour();
        return (h >= 7 && h < 10) || (h >= 17 && h < 20);
    }

    private static String dayType(LocalDate day) {
        return day.getDayOfWeek() == DayOfWeek.SUNDAY ? "H" : day.getDayOfWeek() == DayOfWeek.SATURDAY ? "S" : "W";
    }

    private static String destination(Route r) {
        return r.direction.equals("1") ? r.line.headerB : r.line.headerA;
    }

    /** Stops within radius metres of (x = longitude, y = latitude), nearest first. */
    List<Stop> near(double x, double y, int radius) {
        List<Stop> result = new ArrayList<>();
        for (Stop s : stops.values()) if (metres(s, y, x) <= radius) result.add(s);
        result.sort((a, b) -> Double.compare(metres(a, y, x), metres(b, y, x)));
        return result;
    }

    static double metres(Stop s, double lat, double lon) {
        double dLat = Math.toRadians(lat - s.lat), dLon = Math.toRadians(lon - s.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(s.lat)) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }

    private ZonedDateTime when(String offset, ZonedDateTime now) {
        String[] dayTime = offset.split(" ");
        return now.toLocalDate().plusDays(Integer.parseInt(dayTime[0])).atTime(LocalTime.parse(dayTime[1])).atZone(zone);
    }

    // endregion

    // region Answers

    private String arrivalsJson(Stop stop, String label, ZonedDateTime now) {
        StringBuilder sb = new StringBuilder("{\"code\":\"00\",\"description\":\"Arrivals at " + stop.id + "\",\"data\":[{\"Arrive\":[");
        for (Arrival a : arrivals(stop, label, now)) {
            sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",")
                    .append("{\"stop\":").append(stop.id).append(",\"line\":\"").append(esc(a.route.line.label))
                    .append("\",\"isHead\":\"").append(a.atHead ? "True" : "False")
                    .append("\",\"destination\":\"").append(esc(destination(a.route))).append("\",\"bus\":").append(a.bus)
                    .append(",\"estimateArrive\":").append(a.seconds).append(",\"DistanceBus\":").append(a.meters)
                    .append(",\"positionTypeBus\":\"").append(a.atHead ? 1 : 0).append("\",\"latitude\":").append(a.lat)
                    .append(",\"longitude\":").append(a.lon)
                    .append(",\"geometry\":{\"type\":\"Point\",\"coordinates\":[").append(a.lon).append(",").append(a.lat).append("]}}");
        }
        return sb.append("]}]}").toString();
    }

    private String arrivalsXml(Stop stop, String label, ZonedDateTime now) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Arrives>");
        for (Arrival a : arrivals(stop, label, now)) {
            sb.append("<Arrive><IdStop>").append(stop.id).append("</IdStop><idLine>").append(xml(a.route.line.label))
                    .append("</idLine><IsHead>").append(a.atHead ? "True" : "False").append("</IsHead><Destination>")
                    .append(xml(destination(a.route))).append("</Destination><IdBus>").append(a.bus)
                    .append("</IdBus><TimeLeftBus>").append(a.seconds).append("</TimeLeftBus><DistanceBus>").append(a.meters)
                    .append("</DistanceBus><PositionXBus>").append(Math.round(a.lon * 100000)).append("</PositionXBus><PositionYBus>")
                    .append(Math.round(a.lat * 100000)).append("</PositionYBus><PositionTypeBus>").append(a.atHead ? 1 : 0)
                    .append("</PositionTypeBus></Arrive>");
        }
        return sb.append("</Arrives>").toString();
    }

    private String arrivesJson(Stop stop, ZonedDateTime now) {
        StringBuilder sb = new StringBuilder("{\"arrives\":[");
        for (Arrival a : arrivals(stop, null, now)) {
            sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",")
                    .append("{\"stopId\":").append(stop.id).append(",\"lineId\":\"").append(esc(a.route.line.label))
                    .append("\",\"isHead\":\"").append(a.atHead ? "True" : "False")
                    .append("\",\"destination\":\"").append(esc(destination(a.route))).append("\",\"busId\":\"").append(a.bus)
                    .append("\",\"busTimeLeft\":").append(a.seconds).append(",\"busDistance\":").append(a.meters)
                    .append(",\"longitude\":\"").append(a.lon).append("\",\"latitude\":\"").append(a.lat)
                    .append("\",\"busPositionType\":").append(a.atHead ? 1 : 0).append("}");
        }
        return sb.append("]}").toString();
    }

    /** The next bus of each line and direction, its wait as ">>>", "1 min" or "N mins". */
    private String linesJson(Stop stop, ZonedDateTime now) {
        StringBuilder sb = new StringBuilder("{\"stopName\":\"" + esc(stop.name) + "\",\"lines\":[");
        Set<Route> seen = ConcurrentHashMap.newKeySet();
        for (Arrival a : arrivals(stop, null, now)) {
            if (!seen.add(a.route)) continue;
            long min = a.seconds / 60;
            sb.append(seen.size() == 1 ? "" : ",").append("{\"lineNumber\":\"").append(esc(a.route.line.label))
                    .append("\",\"lineBound\":\"").append(esc(destination(a.route))).append("\",\"platform\":\"\",\"waitTime\":\"")
                    .append(min == 0 ? ">>>" : min == 1 ? "1 min" : min + " mins")
                    .append("\",\"isNightLine\":").append(a.route.line.label.startsWith("N")).append("}");
        }
        return sb.append("]}").toString();
    }

    private String incidentsJson(ZonedDateTime now, String base) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
        StringBuilder sb = new StringBuilder("{\"code\":\"00\",\"data\":[{\"item\":[");
        for (Incident i : incidents) {
            if (when(i.to, now).isBefore(now)) continue;
            StringBuilder cats = new StringBuilder();
            for (String c : i.categories) cats.append(cats.length() == 0 ? "" : ",").append('"').append(esc(c)).append('"');
            sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",")
                    .append("{\"title\":\"").append(esc(i.title)).append("\",\"link\":\"").append(base).append("incidents/").append(i.id)
                    .append("\",\"rssfinaldate\":\"").append(f.format(when(i.published, now)))
                    .append("\",\"description\":\"").append(esc(i.description)).append("\",\"content\":\"").append(esc(i.content))
                    .append("\",\"rssAfectaDesde\":\"").append(f.format(when(i.from, now)))
                    .append("\",\"rssAfectaHasta\":\"").append(f.format(when(i.to, now)))
                    .append("\",\"category\":").append(i.categories.length == 1 ? cats : "[" + cats + "]").append("}");
        }
        return sb.append("]}]}").toString();
    }

    private static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // endregion
}

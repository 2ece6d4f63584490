// Stands in for the remote transit service the app queries: the XML actions of
// /OtobusimCoreApi/Engine.aspx and /CoreApi/Engine.aspx (dispatched on SoapAction), the company
// icons and the banner/web pages. A JDK HttpsServer on 127.0.0.1:443; every answer is computed
// from the data file (transit-data.xml, property transit.data) and the machine's clock.
package www.bus.co.il.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class TransitServer {
    private static final Pattern ICON = Pattern.compile("(?i)/otobusimmvc/Content/CompanyIcons/([^/]+)\\.gif");
    private static final Pattern ENGINE = Pattern.compile("(?i)/(Otobusim)?CoreApi/Engine\\.aspx");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final int MAX_TRIPS = 5, TRANSFER_MINUTES = 3, WALK_METERS = 1000, WALK_PER_MINUTE = 80;

    private static boolean started;
    private static Data data;

    private TransitServer() { }

    /** Starts the server once per JVM; later calls, from any class loader, do nothing. */
    public static synchronized void start() {
        start(true);
    }

    /** Manual run: defaults suit the project root; -Dtransit.port=8443 avoids needing root. */
    public static void main(String[] args) {
        System.setProperty("transit.keystore", System.getProperty("transit.keystore", "target/tls/server.p12"));
        System.setProperty("transit.data", System.getProperty("transit.data", "stubs/server/transit-data.xml"));
        start(false);
        System.out.println("Transit server listening on https://127.0.0.1:" + port());
    }

    private static synchronized void start(boolean daemon) {
        if (started) return;
        // Robolectric loads test classes again in its sandbox class loader. The one server lives in
        // the system class loader's copy of this class, so every copy shares it.
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (TransitServer.class.getClassLoader() != system) {
            try {
                Class.forName(TransitServer.class.getName(), true, system).getMethod("start").invoke(null);
                started = true;
                return;
            } catch (ClassNotFoundException e) {
                // not on the system class path: serve from this copy
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("starting the transit server", e.getCause());
            }
        }
        try {
            data = new Data(new File(System.getProperty("transit.data")));
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port()), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server.createContext("/", TransitServer::handle);
            ClassLoader loader = TransitServer.class.getClassLoader();
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "transit-server");
                t.setDaemon(daemon);
                t.setContextClassLoader(loader);
                return t;
            }));
            // The dispatcher thread inherits the daemon flag of the thread that starts it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(daemon);
            starter.start();
            starter.join();
        } catch (BindException e) {
            // The port is taken: another copy of this class (or a manual run) already serves it.
            System.err.println("TransitServer: port " + port() + " in use, taken as already served");
        } catch (Exception e) {
            throw new IllegalStateException("starting the transit server", e);
        }
        started = true;
    }

    private static int port() {
        return Integer.getInteger("transit.port", 443);
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("transit.keystore.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("transit.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher icon = ICON.matcher(path);
            byte[] body;
            String type;
            int status = 200;
            if (ENGINE.matcher(path).matches()) {
                Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                form(ex.getRequestURI().getRawQuery(), true, p);
                // SearchOriginDest2 posts its query as the body, values not URL-encoded.
                form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), false, p);
                body = answer(p).toString().getBytes(StandardCharsets.UTF_8);
                type = "text/xml; charset=utf-8";
            } else if (icon.matches() && data.companies.containsKey(icon.group(1))) {
                body = gif(data.companies.get(icon.group(1)).rgb);
                type = "application/octet-stream"; // so URLConnection.getContent() gives a stream
            } else if (icon.matches()) {
                body = new byte[0];
                type = "application/octet-stream";
                status = 404;
            } else {
                body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Transit</title></head>"
                        + "<body><p>Transit information</p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void form(String s, boolean decode, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            if (decode) {
                try {
                    value = URLDecoder.decode(value, StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    // keep it raw
                }
            }
            if (!key.isEmpty()) into.put(key, value.trim());
        }
    }

    private static Xml answer(Map<String, String> p) {
        Xml x = new Xml();
        switch (arg(p, "SoapAction").toLowerCase(Locale.ROOT)) {
            case "getlines2": lines(p, x); break;
            case "getlinealternatesdirectionsgrouped": directions(p, x, true); break;
            case "getlinealternatesdirections": directions(p, x, false); break;
            case "getlineplacesbyid": stops(data.variants.get(arg(p, "LineID")), true, x); break;
            case "getlineplaces": stops(variant(p), false, x); break;
            case "getlineschedule": schedule(p, x); break;
            case "getonlinenextbustime": nextBus(p, x); break;
            case "getlinenextstopplace": nextStop(p, x); break;
            case "getplacespositions": positions(p, x); break;
            case "getplacesbyfullname": byFullName(p, x); break;
            case "searchorigindest2": search(p, x); break;
            case "getcompanies": companies(x); break;
            case "getsystemtext": x.text(data.text(arg(p, "SystemTextType"), arg(p, "LanguageID"))); break;
            default: System.err.println("TransitServer: unknown SoapAction " + arg(p, "SoapAction"));
        }
        return x;
    }

    // ---------------------------------------------------------------- actions

    /** GetLines2: lines near PlaceX/PlaceY, or by number (optionally near PlaceID), or near PlaceID. */
    private static void lines(Map<String, String> p, Xml x) {
        double radius = number(arg(p, "Radius"), .005);
        String name = arg(p, "LineName");
        Collection<Place> near = null; // null: no place condition
        if (!arg(p, "PlaceX").isEmpty()) {
            near = within(point(arg(p, "PlaceX"), arg(p, "PlaceY")), radius);
        } else if (!arg(p, "PlaceID").isEmpty()) {
            Place place = data.places.get(arg(p, "PlaceID"));
            near = place == null ? List.of() : within(place.point(), radius);
        } else if (name.isEmpty()) {
            return;
        }
        int row = 0;
        for (Line line : data.lines) {
            if (!name.isEmpty() && !line.number.equalsIgnoreCase(name)) continue;
            Variant v = null;
            for (Variant candidate : line.variants) {
                if (v == null && (near == null || !Collections.disjoint(candidate.stops, near))) v = candidate;
            }
            if (v == null) continue;
            x.row("RowID", ++row, "CompanyID", line.company.id, "OperatingCompanyID", line.company.id,
                    "Code", line.code, "Name", line.number, "OperatingCompanyName", line.company.name,
                    "StartPlaceID", v.first().id, "StartPlaceName", v.first().fullName(),
                    "EndPlaceID", v.last().id, "EndPlaceName", v.last().fullName());
        }
    }

    /** GetLineAlternatesDirections(Grouped): the line's variants, or its start-to-end directions. */
    private static void directions(Map<String, String> p, Xml x, boolean grouped) {
        Set<String> seen = new HashSet<>();
        for (Variant v : variants(arg(p, "CompanyID"), arg(p, "CompanyLineCode"))) {
            if (grouped && !seen.add(v.first().id + ">" + v.last().id)) continue;
            List<Object> row = new ArrayList<>();
            if (!grouped) row.addAll(List.of("LineID", v.id, "AlternateCode", v.alt, "Direction", v.dir));
            row.addAll(List.of("StartPlaceID", v.first().id, "StartPlaceFullName", v.first().fullName(),
                    "EndPlaceID", v.last().id, "EndPlaceFullName", v.last().fullName()));
            x.row(row.toArray());
        }
    }

    /** GetLinePlacesByID / GetLinePlaces: the stops of one variant, times as offsets from its first. */
    private static void stops(Variant v, boolean withArrival, Xml x) {
        if (v == null) return;
        for (int i = 0; i < v.stops.size(); i++) {
            Place s = v.stops.get(i);
            List<Object> row = new ArrayList<>(List.of("LineID", v.id, "Index", i + 1, "PlaceID", s.id));
            if (withArrival) row.addAll(List.of("ArrTime", time(v.at[i])));
            row.addAll(List.of("DepTime", time(v.at[i]), "LinePlaceTypeID", i == 0 ? 1 : i == v.stops.size() - 1 ? 3 : 2,
                    "Direction", v.dir, "ParentPlaceName", s.city, "PlaceName", s.name,
                    "X1", s.lon, "Y1", s.lat, "X2", s.lon, "Y2", s.lat));
            x.row(row.toArray());
        }
    }

    /** GetLineSchedule: trips on TravelDate from StartPlaceID to EndPlaceID, times at DepPlaceID. */
    private static void schedule(Map<String, String> p, Xml x) {
        LocalDate day = date(arg(p, "TravelDate"));
        List<Object[]> trips = new ArrayList<>(); // {departure minutes, row}
        for (Variant v : variants(arg(p, "CompanyID"), arg(p, "CompanyLineCode"))) {
            int from = v.index(arg(p, "StartPlaceID"), 0), to = v.index(arg(p, "EndPlaceID"), from + 1);
            if (from < 0 || to < 0) continue;
            int dep = v.index(arg(p, "DepPlaceID"), 0), at = v.at[dep < 0 ? from : dep];
            for (int start : v.starts(day)) {
                trips.add(new Object[] {start + at, new Object[] {"LineID", v.id, "AlternateCode", v.alt,
                        "Direction", v.dir, "TravelStartDepTime", time(start), "DepTime", time(start + at)}});
            }
        }
        trips.sort(Comparator.comparingInt(t -> (Integer) t[0]));
        trips.forEach(t -> x.row((Object[]) t[1]));
    }

    /** GetOnlineNextBusTime: next departures after now; LinesList "CompanyID:Code,PlaceID" or "LineID,PlaceID". */
    private static void nextBus(Map<String, String> p, Xml x) {
        LocalDateTime now = LocalDateTime.now();
        List<Object[]> next = new ArrayList<>(); // {time, variant, place}
        for (String entry : arg(p, "LinesList").split(";")) {
            String[] t = entry.split(",");
            if (t.length < 2) continue;
            String[] line = t[0].trim().split(":");
            List<Variant> vs = line.length > 1 ? variants(line[0], line[1])
                    : data.variants.containsKey(line[0]) ? List.of(data.variants.get(line[0])) : List.of();
            for (Variant v : vs) {
                int k = v.index(t[1].trim(), 0);
                if (k == v.stops.size() - 1) continue; // buses end there
                for (int d = -1; k >= 0 && d <= 7; d++) {
                    for (int start : v.starts(now.toLocalDate().plusDays(d))) {
                        LocalDateTime dep = now.toLocalDate().plusDays(d).atStartOfDay().plusMinutes(start + v.at[k]);
                        if (dep.isAfter(now)) next.add(new Object[] {dep, v, v.stops.get(k)});
                    }
                }
            }
        }
        next.sort(Comparator.comparing(t -> (LocalDateTime) t[0]));
        for (int i = 0; i < Math.min(3, next.size()); i++) {
            Variant v = (Variant) next.get(i)[1];
            Place place = (Place) next.get(i)[2];
            x.row("RowID", i + 1, "CompanyID", v.line.company.id, "OperatingCompanyID", v.line.company.id,
                    "LineCode", v.line.code, "LineName", v.line.number, "PlaceID", place.id, "PlaceCode", place.id,
                    "DateTime", DATE_TIME.format((LocalDateTime) next.get(i)[0]), "IsOnlineTime", "false");
        }
    }

    /** GetLineNextStopPlace: the nearest stop of LineID, or the one after it once the point is past it. */
    private static void nextStop(Map<String, String> p, Xml x) {
        Variant v = data.variants.get(arg(p, "LineID"));
        double[] pt = point(arg(p, "X"), arg(p, "Y"));
        String id = "";
        if (v != null && pt != null) {
            int best = 0;
            for (int i = 1; i < v.stops.size(); i++) {
                if (degrees(v.stops.get(i), pt) < degrees(v.stops.get(best), pt)) best = i;
            }
            Place a = v.stops.get(best);
            if (best + 1 < v.stops.size()) {
                Place b = v.stops.get(best + 1);
                if ((pt[0] - a.lon) * (b.lon - a.lon) + (pt[1] - a.lat) * (b.lat - a.lat) >= 0) a = b;
            }
            id = a.id;
        }
        x.row("PlaceID", id);
    }

    /** GetPlacesPositions: one row per known id of PlaceIDs. */
    private static void positions(Map<String, String> p, Xml x) {
        for (String id : arg(p, "PlaceIDs").split(",")) {
            Place s = data.places.get(id.trim());
            if (s != null) x.row("ID", s.id, "Name", s.fullName(), "X1", s.lon, "Y1", s.lat);
        }
    }

    /** GetPlacesByFullName: the best single match of S on full name ("name, city") or name. */
    private static void byFullName(Map<String, String> p, Xml x) {
        String s = normal(arg(p, "S"));
        Place best = null;
        int bestLevel = 5;
        for (Place place : data.places.values()) {
            String full = normal(place.fullName()), name = normal(place.name);
            int level = full.equals(s) ? 1 : name.equals(s) ? 2 : full.startsWith(s) ? 3 : words(full, s) ? 4 : 5;
            if (!s.isEmpty() && level < bestLevel) {
                best = place;
                bestLevel = level;
            }
        }
        if (best != null) {
            x.row("RowID", 1, "ID", best.id, "Name", best.name, "FullName", best.fullName(), "MatchLevel", bestLevel);
        }
    }

    private static void companies(Xml x) {
        int index = 0;
        for (Company c : data.companies.values()) {
            x.row("ID", c.id, "NameExpressionTID", c.id, "FullNameExpressionTID", c.id, "Phone1", c.phone1,
                    "Phone2", c.phone2, "DirectDialPhone", c.directDial, "Index", ++index,
                    "_SystemGenerated", 0, "ShowOnList", "true", "Name", c.name, "FullName", c.fullName);
        }
    }

    /** SearchOriginDest2: direct trips, plus one-transfer trips when MaxNumLinks > 0; one row per leg. */
    private static void search(Map<String, String> p, Xml x) {
        LocalDate day = date(arg(p, "DepDate"));
        List<Stop> origins = ends(p, "Start"), destinations = ends(p, "End");
        boolean transfers = number(arg(p, "MaxNumLinks"), 0) > 0;
        List<Trip> found = new ArrayList<>();
        for (Stop o : origins) {
            for (Variant v : data.variants.values()) {
                int i = v.index(o.place.id, 0);
                for (int start : i < 0 ? new int[0] : v.starts(day)) {
                    LocalDateTime s = day.atStartOfDay().plusMinutes(start);
                    for (Stop d : destinations) {
                        int j = v.index(d.place.id, i + 1);
                        if (j > i) found.add(new Trip(List.of(new Leg(v, s, i, j)), o.walk, d.walk));
                        for (int k = i + 1; transfers && k < v.stops.size(); k++) {
                            Leg first = new Leg(v, s, i, k);
                            for (Variant w : data.variants.values()) {
                                int m = w.line == v.line ? -1 : w.index(v.stops.get(k).id, 0);
                                int n = m < 0 ? -1 : w.index(d.place.id, m + 1);
                                if (n < 0) continue;
                                for (int start2 : w.starts(day)) {
                                    LocalDateTime s2 = day.atStartOfDay().plusMinutes(start2);
                                    if (!s2.plusMinutes(w.at[m]).isBefore(first.arrival().plusMinutes(TRANSFER_MINUTES))) {
                                        found.add(new Trip(List.of(first, new Leg(w, s2, m, n)), o.walk, d.walk));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        int mode = (int) number(arg(p, "SelectedTimeMode"), 0);
        LocalDateTime at = day.atTime(time(arg(p, "SelectedTime")));
        found.removeIf(t -> mode == 0 && t.leave().isBefore(at) || mode == 1 && t.arrive().isAfter(at));
        List<Trip> trips = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) { // keep the trips no other one beats
            Trip t = found.get(i);
            boolean beaten = false;
            for (int j = 0; j < found.size() && !beaten; j++) {
                Trip o = found.get(j);
                beaten = j != i && o.beats(t) && (!t.beats(o) || j < i);
            }
            if (!beaten) trips.add(t);
        }
        trips.sort(Comparator.comparing(Trip::leave).thenComparing(Trip::arrive));
        if (mode == 0 && trips.size() > MAX_TRIPS) trips = trips.subList(0, MAX_TRIPS);
        if (mode == 1 && trips.size() > MAX_TRIPS) trips = trips.subList(trips.size() - MAX_TRIPS, trips.size());
        int row = 0;
        for (int r = 0; r < trips.size(); r++) {
            Trip t = trips.get(r);
            for (int l = 0; l < t.legs.size(); l++) {
                Leg leg = t.legs.get(l);
                Variant v = leg.v;
                row++;
                x.row("RowID", row, "RouteID", r + 1, "Level", l + 1, "TravelID", v.id + "-" + leg.start.toLocalTime(),
                        "FirstPlaceDepDateTime", DATE_TIME.format(leg.start), "DepDateTime", DATE_TIME.format(leg.departure()),
                        "ArrDateTime", DATE_TIME.format(leg.arrival()), "LineID", v.id, "LineName", v.line.number,
                        "LineCompanyID", v.line.company.id, "LineOperatingCompanyID", v.line.company.id,
                        "StartPlaceID", v.stops.get(leg.from).id, "EndPlaceID", v.stops.get(leg.to).id,
                        "RoutePartID", row, "PrevRoutePartID", l == 0 ? 0 : row - 1,
                        "BeforeWalkTime", time(l == 0 ? t.before : 0), "AfterWalkTime", time(l == t.legs.size() - 1 ? t.after : 0),
                        "IsLast", l == t.legs.size() - 1, "StartPlaceFullName", v.stops.get(leg.from).fullName(),
                        "EndPlaceFullName", v.stops.get(leg.to).fullName(), "LineOperatingCompanyName", v.line.company.name);
            }
        }
    }

    /** The stops a trip may start ("Start") or end ("End") at: the given place, or those in walking reach of a point. */
    private static List<Stop> ends(Map<String, String> p, String side) {
        Place place = data.places.get(arg(p, side + "PlaceID"));
        if (place != null) return List.of(new Stop(place, 0));
        double[] pt = point(arg(p, side + "PlaceX1"), arg(p, side + "PlaceY1"));
        if (pt == null) return List.of();
        List<Stop> stops = new ArrayList<>();
        Place nearest = null;
        for (Place s : data.places.values()) {
            if (meters(s, pt) <= WALK_METERS) stops.add(new Stop(s, walk(s, pt)));
            if (nearest == null || meters(s, pt) < meters(nearest, pt)) nearest = s;
        }
        if (stops.isEmpty() && nearest != null) stops.add(new Stop(nearest, walk(nearest, pt)));
        return stops;
    }

    // ---------------------------------------------------------------- helpers

    private static String arg(Map<String, String> p, String name) {
        return p.getOrDefault(name, "");
    }

    private static double number(String s, double otherwise) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s);
        } catch (RuntimeException e) {
            return LocalDate.now();
        }
    }

    private static LocalTime time(String s) {
        try {
            return LocalTime.parse(s);
        } catch (RuntimeException e) {
            return LocalTime.MIDNIGHT;
        }
    }

    /** A time of day or a duration, in minutes, in the service's form 1899-12-30THH:mm:ss. */
    private static String time(int minutes) {
        return String.format("1899-12-30T%02d:%02d:00", minutes / 60 % 24, minutes % 60);
    }

    /** {longitude, latitude} of X (longitude) and Y (latitude), or null. */
    private static double[] point(String x, String y) {
        double lon = number(x, Double.NaN), lat = number(y, Double.NaN);
        if (Double.isNaN(lon) || Double.isNaN(lat)) return null;
        return new double[] {lon, lat};
    }

    private static List<Place> within(double[] pt, double radius) {
        List<Place> near = new ArrayList<>();
        for (Place s : data.places.values()) {
            if (pt != null && degrees(s, pt) <= radius) near.add(s);
        }
        return near;
    }

    private static double degrees(Place s, double[] pt) {
        return Math.hypot(s.lon - pt[0], s.lat - pt[1]);
    }

    private static double meters(Place s, double[] pt) {
        return Math.hypot((s.lon - pt[0]) * 111320 * Math.cos(Math.toRadians(pt[1])), (s.lat - pt[1]) * 110574);
    }

    private static int walk(Place s, double[] pt) {
        return (int) Math.ceil(meters(s, pt) / WALK_PER_MINUTE);
    }

    private static String normal(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    /** Whether every word of s starts a word of text. */
    private static boolean words(String text, String s) {
        for (String word : s.split(" ")) {
            if (!(" " + text).contains(" " + word)) return false;
        }
        return true;
    }

    private static List<Variant> variants(String company, String code) {
        for (Line line : data.lines) {
            if (line.code.equals(code) && (company.isEmpty() || line.company.id.equals(company))) return line.variants;
        }
        return List.of();
    }

    private static Variant variant(Map<String, String> p) {
        for (Variant v : variants(arg(p, "CompanyID"), arg(p, "CompanyLineCode"))) {
            if (v.alt.equals(arg(p, "AlternateCode")) && v.dir.equals(arg(p, "Direction"))) return v;
        }
        return null;
    }

    /** A 1x1 GIF in the company's colour. */
    private static byte[] gif(int rgb) {
        byte[] g = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) (rgb >> 16), (byte) (rgb >> 8),
                (byte) rgb, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, ';'};
        return g;
    }

    /** An XML answer: rows of elements, each child on an indented line, or the text as the direct content of the root. */
    private static final class Xml {
        private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><xml>");

        void row(Object... nameValue) {
            sb.append("<row>");
            for (int i = 0; i < nameValue.length; i += 2) {
                sb.append("\n  <").append(nameValue[i]).append('>').append(escape(String.valueOf(nameValue[i + 1])))
                        .append("</").append(nameValue[i]).append('>');
            }
            sb.append("</row>\n");
        }

        void text(String s) {
            sb.append(escape(s));
        }

        private static String escape(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }

        @Override
        public String toString() {
            return sb + "</xml>";
        }
    }

    // ---------------------------------------------------------------- data

    private record Company(String id, String name, String fullName, String phone1, String phone2, String directDial, int rgb) { }

    private record Place(String id, String name, String city, double lon, double lat) {
        String fullName() {
            return name + ", " + city;
        }

        double[] point() {
            return new double[] {lon, lat};
        }
    }

    private record Line(Company company, String code, String number, List<Variant> variants) { }

    private record Stop(Place place, int walk) { }

    private record Leg(Variant v, LocalDateTime start, int from, int to) {
        LocalDateTime departure() {
            return start.plusMinutes(v.at[from]);
        }

        LocalDateTime arrival() {
            return start.plusMinutes(v.at[to]);
        }
    }

    private record Trip(List<Leg> legs, int before, int after) {
        LocalDateTime leave() {
            return legs.get(0).departure().minusMinutes(before);
        }

        LocalDateTime arrive() {
            return legs.get(legs.size() - 1).arrival().plusMinutes(after);
        }

        /** At least as good in every respect: leaves no earlier, arrives no later, no more legs or walking. */
        boolean beats(Trip o) {
            return !leave().isBefore(o.leave()) && !arrive().isAfter(o.arrive()) && legs.size() <= o.legs.size()
                    && before + after <= o.before + o.after;
        }
    }

    private static final class Variant {
        final String id, alt, dir;
        final Line line;
        final List<Place> stops = new ArrayList<>();
        final int[] at; // minutes after the first stop
        final Map<DayOfWeek, SortedSet<Integer>> starts = new EnumMap<>(DayOfWeek.class); // minutes after midnight

        Variant(Element e, Line line, Map<String, Place> places) {
            this.line = line;
            id = e.getAttribute("id");
            alt = e.getAttribute("alt");
            dir = e.getAttribute("dir");
            String[] stopList = e.getAttribute("stops").trim().split("\\s+");
            at = new int[stopList.length];
            for (int i = 0; i < stopList.length; i++) {
                String[] s = stopList[i].split("@");
                stops.add(Objects.requireNonNull(places.get(s[0]), "unknown place " + s[0]));
                at[i] = Integer.parseInt(s[1]);
            }
            for (Element t : children(e, "trips")) {
                List<Integer> times = new ArrayList<>();
                if (t.hasAttribute("times")) {
                    for (String s : t.getAttribute("times").trim().split("\\s+")) times.add(minutes(s));
                } else {
                    for (int m = minutes(t.getAttribute("from")); m <= minutes(t.getAttribute("to"));
                            m += Integer.parseInt(t.getAttribute("every"))) times.add(m);
                }
                for (DayOfWeek day : DayOfWeek.values()) {
                    String name = day.name().charAt(0) + day.name().substring(1, 3).toLowerCase(Locale.ROOT);
                    if (t.getAttribute("days").equals("daily") || t.getAttribute("days").contains(name)) {
                        starts.computeIfAbsent(day, d -> new TreeSet<>()).addAll(times);
                    }
                }
            }
        }

        int[] starts(LocalDate day) {
            return starts.getOrDefault(day.getDayOfWeek(), new TreeSet<>()).stream().mapToInt(Integer::intValue).toArray();
        }

        /** Index of the place at or after position from, or -1. */
        int index(String placeId, int from) {
            for (int i = Math.max(from, 0); i < stops.size(); i++) {
                if (stops.get(i).id.equals(placeId)) return i;
            }
            return -1;
        }

        Place first() {
            return stops.get(0);
        }

        Place last() {
            return stops.get(stops.size() - 1);
        }

        private static int minutes(String hhmm) {
            LocalTime t = LocalTime.parse(hhmm);
            return t.getHour() * 60 + t.getMinute();
        }
    }

    private static final class Data {
        final Map<String, Company> companies = new LinkedHashMap<>();
        final Map<String, Place> places = new LinkedHashMap<>();
        final List<Line> lines = new ArrayList<>();
        final Map<String, Variant> variants = new LinkedHashMap<>();
        final Map<String, String> texts = new HashMap<>();

        Data(File file) throws Exception {
            Element root = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(file).getDocumentElement();
            for (Element c : children(root, "company")) {
                companies.put(c.getAttribute("id"), new Company(c.getAttribute("id"), c.getAttribute("name"),
                        c.getAttribute("fullName"), c.getAttribute("phone1"), c.getAttribute("phone2"),
                        c.getAttribute("directDial"), Integer.parseInt(c.getAttribute("color"), 16)));
            }
            for (Element s : children(root, "place")) {
                places.put(s.getAttribute("id"), new Place(s.getAttribute("id"), s.getAttribute("name"), s.getAttribute("city"),
                        Double.parseDouble(s.getAttribute("lon")), Double.parseDouble(s.getAttribute("lat"))));
            }
            for (Element l : children(root, "line")) {
                Line line = new Line(companies.get(l.getAttribute("company")), l.getAttribute("code"),
                        l.getAttribute("number"), new ArrayList<>());
                for (Element v : children(l, "variant")) {
                    Variant variant = new Variant(v, line, places);
                    line.variants.add(variant);
                    variants.put(variant.id, variant);
                }
                lines.add(line);
            }
            for (Element t : children(root, "text")) {
                // Drop the indentation of the data file, keep the line breaks.
                texts.put(t.getAttribute("type").toLowerCase(Locale.ROOT) + t.getAttribute("lang"),
                        t.getTextContent().strip().replaceAll("\\n[ \\t]+", "\n"));
            }
        }

        /** About or Legal text in LanguageID (10 Hebrew, 20 English), else in the other one. */
        String text(String type, String language) {
            String key = type.toLowerCase(Locale.ROOT);
            return texts.getOrDefault(key + language, texts.getOrDefault(key + "10", texts.getOrDefault(key + "20", "")));
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
        return list;
    }
}

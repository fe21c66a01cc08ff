/*
 * Stand-in for the weather servers, which can't be had: small working replacements of the WDT
 * forecast service (plist), the WSI city search and weather report service (XML) and the
 * AccuWeather widget service (weather data and city search, XML). Each answer is computed from the
 * request (coordinates, query, location id, units, days) and the city list in
 * stubs/data/weather/cities.txt; temperatures follow the local hour and the day.
 *
 * Start: WeatherServer.start(new File("stubs/data/weather")) before the app makes a call. WDT
 * listens on loopback port 8711 (system property stubs.wdt.port), WSI on 8712 (stubs.wsi.port),
 * AccuWeather on 80 (stubs.accu.port). The app reaches them through the resources WDTEndpoint and
 * wsi_server_url (src/main/res/values/weather.xml) and AccuWeatherClient's host; the JVM must
 * resolve wdt.example, wsi.example and the AccuWeather host through -Djdk.net.hosts.file=stubs/hosts.
 * The WDT port also answers the radar swarm's frame lists and tiles (resource swarmBaseUrl), the
 * WSI port the radar sites' status (resource radarStatusUrl, sites in radars.txt). handOn gives a
 * path of another host on the AccuWeather port (80) to that host's stand-in.
 */
package com.garrotor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class WeatherServer {

    /** JVM-wide key: Robolectric may load this class once per sandbox, the servers must run once. */
    private static final String SERVER_KEY = "stubs.weather.server";
    private static final String[] DAY_NAMES = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    static final class City {
        String id, name, state, stateAbbr, country, countryCode, postalCode, timeZone, windDir, sky;
        double lat, lon, utcOffset;
        int baseTempF, humidity, windMph, iconCode;
    }

    private final List<City> cities = new ArrayList<>();
    private final List<String[]> icons = new ArrayList<>();
    private final List<String[]> radars = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();

    private WeatherServer(File dir) throws IOException {
        for (String line : Files.readAllLines(new File(dir, "cities.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\\|");
            City c = new City();
            c.id = f[0]; c.name = f[1]; c.state = f[2]; c.stateAbbr = f[3]; c.country = f[4];
            c.countryCode = f[5]; c.postalCode = f[6]; c.lat = Double.parseDouble(f[7]);
            c.lon = Double.parseDouble(f[8]); c.utcOffset = Double.parseDouble(f[9]); c.timeZone = f[10];
            c.baseTempF = Integer.parseInt(f[11]); c.humidity = Integer.parseInt(f[12]);
            c.windMph = Integer.parseInt(f[13]); c.windDir = f[14]; c.iconCode = Integer.parseInt(f[15]);
            c.sky = f[16];
            cities.add(c);
        }
        for (String line : Files.readAllLines(new File(dir, "icons.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            icons.add(line.split("\\|"));
        }
        for (String line : Files.readAllLines(new File(dir, "radars.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            radars.add(line.split("\\|"));
        }
    }

    /** Starts the three servers once per JVM; later calls do nothing. */
    public static synchronized void start(File dataDir) throws IOException {
        if (System.getProperties().get(SERVER_KEY) != null) return;
        WeatherServer ws = new WeatherServer(dataDir);
        ws.listen(Integer.getInteger("stubs.wdt.port", 8711), "wdt");
        ws.listen(Integer.getInteger("stubs.wsi.port", 8712), "wsi");
        ws.listen(Integer.getInteger("stubs.accu.port", 80), "accu");
        System.getProperties().put(SERVER_KEY, ws);
    }

    /** Hands the requests under a path of port 80 to another stand-in whose host resolves to it. */
    public static synchronized void handOn(String path, HttpHandler handler) {
        Object ws = System.getProperties().get(SERVER_KEY);
        // The AccuWeather server is the third one started.
        if (ws instanceof WeatherServer) ((WeatherServer) ws).servers.get(2).createContext(path, handler);
    }

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs/data/weather"));
        System.out.println("weather stand-ins running");
    }

    private void listen(int port, final String service) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getRawPath();
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                if (service.equals("wdt") && path.startsWith("/swarmweb/")) {
                    swarm(exchange, path, query);
                    return;
                }
                String body;
                switch (service) {
                    case "wdt": body = wdt(path, query); break;
                    case "wsi": body = wsi(path, query); break;
                    default: body = accu(path, query); break;
                }
                if (body == null) {
                    send(exchange, 404, "text/plain", "not found");
                } else {
                    send(exchange, 200, "text/xml; charset=utf-8", body);
                }
            } catch (RuntimeException e) {
                send(exchange, 400, "text/plain", String.valueOf(e.getMessage()));
            }
        });
        server.start();
        servers.add(server);
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendBytes(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---- the weather model, computed per request ----

    City nearest(double lat, double lon) {
        City best = null;
        double bestDist = Double.MAX_VALUE;
        for (City c : cities) {
            double d = distanceKm(lat, lon, c.lat, c.lon);
            if (d < bestDist) { bestDist = d; best = c; }
        }
        return best;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Cities whose name, postal code or id starts with the query, ignoring case. */
    List<City> search(String q) {
        List<City> found = new ArrayList<>();
        String needle = q.trim().toLowerCase(Locale.US);
        if (needle.startsWith("cityid:")) needle = needle.substring(7);
        for (City c : cities) {
            if (c.name.toLowerCase(Locale.US).startsWith(needle) || c.postalCode.startsWith(needle) || c.id.equals(needle)) {
                found.add(c);
            }
        }
        return found;
    }

    City byId(String id) {
        for (City c : cities) if (c.id.equals(id)) return c;
        return null;
    }

    static Calendar localNow(City c) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.add(Calendar.MINUTE, (int) Math.round(c.utcOffset * 60));
        return cal;
    }

    /** Temperature at a local hour: the city's base plus a day curve peaking at 15:00. */
    static int tempAt(City c, int hour, int dayIndex) {
        return c.baseTempF + (int) Math.round(8 * Math.sin(2 * Math.PI * (hour - 9) / 24.0)) + dayShift(c, dayIndex);
    }

    static int dayShift(City c, int dayIndex) {
        return ((Integer.parseInt(c.id) * 7 + dayIndex * 3) % 7) - 3;
    }

    static int high(City c, int dayIndex) { return tempAt(c, 15, dayIndex); }

    static int low(City c, int dayIndex) { return tempAt(c, 3, dayIndex); }

    static int feelsLike(City c, int tempF) {
        return tempF < 50 ? tempF - c.windMph / 3 : tempF + c.humidity / 25;
    }

    static int dewPoint(City c, int tempF) {
        return tempF - (100 - c.humidity) * 9 / 25;
    }

    static int toC(int f) { return (int) Math.round((f - 32) * 5 / 9.0); }

    static int toKmh(int mph) { return (int) Math.round(mph * 1.609344); }

    int pop(City c, int dayIndex) { return (c.humidity + dayIndex * 11) % 100; }

    String[] icon(City c, int dayIndex) {
        if (dayIndex == 0) return new String[] {String.valueOf(c.iconCode), c.sky};
        return icons.get((Integer.parseInt(c.id) + dayIndex) % icons.size());
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    // ---- WDT: GET /forecast?lat=..&lon=..&units=us (a plist) ----

    String wdt(String path, Map<String, String> q) {
        if (!path.equals("/forecast")) return null;
        City c = nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
        Calendar now = localNow(c);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int temp = tempAt(c, hour, 0);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n");
        sb.append("<key>units</key><dict>");
        // Only US units are served; any other request gets no units entry.
        if ("us".equals(q.get("units"))) sb.append("<key>us</key><string>F,mph,in</string>");
        sb.append("</dict>\n");
        sb.append("<key>location</key><dict><key>city</key><string>").append(esc(c.name))
                .append("</string><key>timezone</key><string>").append(c.timeZone)
                .append("</string><key>region</key><string>").append(esc(c.state))
                .append("</string><key>country</key><string>").append(c.countryCode)
                .append("</string><key>lat</key><real>").append(c.lat)
                .append("</real><key>lon</key><real>").append(c.lon)
                .append("</real><key>utc_offset</key><real>").append(c.utcOffset).append("</real></dict>\n");
        sb.append("<key>current</key><dict><key>wnd_dir</key><string>").append(c.windDir)
                .append("</string><key>wx</key><string>").append(esc(c.sky))
                .append("</string><key>icon_code</key><string>").append(c.iconCode)
                .append("</string><key>wnd_spd_mph</key><integer>").append(c.windMph)
                .append("</integer><key>temp_F</key><integer>").append(temp)
                .append("</integer><key>rh</key><integer>").append(c.humidity)
                .append("</integer><key>apparent_temp_F</key><integer>").append(feelsLike(c, temp))
                .append("</integer><key>dewp_F</key><integer>").append(dewPoint(c, temp))
                .append("</integer><key>sfc_pres_in</key><real>").append(String.format(Locale.US, "%.2f", 29.92 - (c.humidity - 50) / 100.0))
                .append("</real><key>sunrise</key><string>07:0").append(Integer.parseInt(c.id) % 10)
                .append("</string><key>sunset</key><string>17:3").append(Integer.parseInt(c.id) % 10)
                .append("</string></dict>\n");
        sb.append("<key>hourly</key><array>\n");
        long epoch = System.currentTimeMillis() / 1000 / 3600 * 3600;
        for (int i = 0; i < 24; i++) {
            int h = (hour + i) % 24;
            int day = (hour + i) / 24;
            sb.append("<dict><key>shorttime</key><string>").append(String.format(Locale.US, "%02d:00", h))
                    .append("</string><key>wnd_dir</key><string>").append(c.windDir)
                    .append("</string><key>icon_code</key><string>").append(icon(c, day)[0])
                    .append("</string><key>temp_F</key><integer>").append(tempAt(c, h, day))
                    .append("</integer><key>wnd_spd_mph</key><integer>").append(c.windMph + (i % 5) - 2)
                    .append("</integer><key>epoch_UTC</key><string>").append(epoch + i * 3600L)
                    .append("</string></dict>\n");
        }
        sb.append("</array>\n<key>daily</key><array>\n");
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int d = 0; d < 7; d++) {
            Calendar day = (Calendar) now.clone();
            day.add(Calendar.DAY_OF_MONTH, d);
            sb.append("<dict><key>summary_date</key><string>").append(fmt.format(day.getTime()))
                    .append("</string><key>icon_code</key><string>").append(icon(c, d)[0])
                    .append("</string><key>max_temp_F</key><integer>").append(high(c, d))
                    .append("</integer><key>min_temp_F</key><integer>").append(low(c, d))
                    .append("</integer><key>pop</key><integer>").append(pop(c, d))
                    .append("</integer></dict>\n");
        }
        sb.append("</array>\n</dict>\n</plist>\n");
        return sb.toString();
    }

    // ---- WSI radar status: GET /201303/{member}/{map}/radarinfo/status (GeoJSON of the sites
    //      in radars.txt, updated at the current minute) ----

    String radarStatus() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder sb = new StringBuilder("{\"type\":\"FeatureCollection\",\"features\":[");
        for (String[] r : radars) {
            if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
            sb.append("{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[").append(r[3]).append(',').append(r[2])
                    .append("]},\"properties\":{\"site\":\"").append(r[0]).append("\",\"status\":\"").append(r[5])
                    .append("\",\"lastUpdated\":\"").append(fmt.format(new Date())).append("\",\"range\":").append(r[4])
                    .append(",\"layerId\":\"").append(r[1]).append("\"}}");
        }
        return sb.append("]}").toString();
    }

    // ---- WDT radar swarm (same port as WDT): GET /swarmweb/valid_frames?products=a,b&format=json
    //      and /swarmweb/tile/{layers}/{frame time}/{zoom}/{x}/{y}.png, both with app_id and
    //      app_key headers ----

    static final int FRAME_MINUTES = 5;
    static final int FRAME_COUNT = 12;

    void swarm(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (ex.getRequestHeaders().getFirst("app_id") == null || ex.getRequestHeaders().getFirst("app_key") == null) {
            send(ex, 401, "text/plain", "app_id and app_key required");
            return;
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (path.equals("/swarmweb/valid_frames")) {
            // The last FRAME_COUNT frame times of each product, oldest first, every FRAME_MINUTES.
            long step = FRAME_MINUTES * 60000L;
            long last = System.currentTimeMillis() / step * step;
            StringBuilder sb = new StringBuilder("{");
            for (String product : new java.util.LinkedHashSet<>(java.util.Arrays.asList(q.getOrDefault("products", "").split(",")))) {
                if (sb.length() > 1) sb.append(',');
                sb.append('"').append(product).append("\":[");
                for (int i = FRAME_COUNT - 1; i >= 0; i--) {
                    sb.append('"').append(fmt.format(new Date(last - i * step))).append('"').append(i > 0 ? "," : "");
                }
                sb.append(']');
            }
            send(ex, 200, "application/json", sb.append('}').toString());
            return;
        }
        String[] p = path.split("/");
        // "", swarmweb, tile, layers, time, zoom, x, y.png
        if (p.length != 8 || !p[2].equals("tile") || !p[7].endsWith(".png")) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        long time;
        try {
            time = fmt.parse(decode(p[4])).getTime();
        } catch (java.text.ParseException e) {
            send(ex, 400, "text/plain", "bad frame time");
            return;
        }
        sendBytes(ex, "image/png", tile(Integer.parseInt(p[5]), Integer.parseInt(p[6]),
                Integer.parseInt(p[7].substring(0, p[7].length() - 4)), time));
    }

    /**
     * A 256 pixel Web Mercator tile: a precipitation cell around each city of the list whose
     * humidity is 60% or more, drifting east with the frame time at the city's wind speed; its
     * strength falls off from the centre (green, yellow, red), elsewhere transparent.
     */
    byte[] tile(int zoom, int x, int y, long time) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        double n = 1 << zoom;
        for (int py = 0; py < 256; py++) {
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + py / 256.0) / n))));
            for (int px = 0; px < 256; px++) {
                double lon = (x + px / 256.0) / n * 360 - 180;
                double strength = 0;
                for (City c : cities) {
                    if (c.humidity < 60) continue;
                    double driftKm = c.windMph * 1.609344 * ((time / 60000) % 60) / 60.0;
                    double centreLon = c.lon + driftKm / (111.32 * Math.cos(Math.toRadians(c.lat)));
                    double d = distanceKm(lat, lon, c.lat, centreLon);
                    strength = Math.max(strength, 1 - d / (2 * c.humidity));
                }
                if (strength > 0) {
                    int rgb = strength > 0.66 ? 0xd00000 : strength > 0.33 ? 0xe0e000 : 0x00a000;
                    img.setRGB(px, py, ((int) (80 + 175 * strength) << 24) | rgb);
                }
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- WSI: /{version}/{service}/Locations/Cities/{query | lat/lon} and
    //      /{version}/{service}/Weather/Report/{id}?days=n ----

    String wsi(String path, Map<String, String> q) {
        String[] parts = path.split("/");
        if (path.endsWith("/radarinfo/status")) return radarStatus();
        // "", version, service, kind, what, args...
        if (parts.length < 6) return null;
        if (parts[3].equals("Locations") && parts[4].equals("Cities")) {
            List<City> found = new ArrayList<>();
            if (parts.length >= 7) {
                found.add(nearest(Double.parseDouble(decode(parts[5])), Double.parseDouble(decode(parts[6]))));
            } else {
                found.addAll(search(decode(parts[5])));
            }
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Cities>\n");
            for (City c : found) {
                sb.append("<City Id=\"").append(c.id).append("\" Name=\"").append(esc(c.name))
                        .append("\" StateName=\"").append(esc(c.state)).append("\" PreferredZipCode=\"").append(c.postalCode)
                        .append("\" CountryFips=\"").append(c.countryCode).append("\" StateAbbr=\"").append(c.stateAbbr)
                        .append("\"/>\n");
            }
            return sb.append("</Cities>\n").toString();
        }
        if (parts[3].equals("Weather") && parts[4].equals("Report")) {
            City c = byId(decode(parts[5]));
            if (c == null) return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Cities/>\n";
            int days = q.containsKey("days") ? Integer.parseInt(q.get("days")) : 5;
            Calendar now = localNow(c);
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int temp = tempAt(c, hour, 0);
            int feels = feelsLike(c, temp);
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Cities>\n<City Id=\"")
                    .append(c.id).append("\" Name=\"").append(esc(c.name)).append("\" StateAbbr=\"").append(c.stateAbbr).append("\">\n");
            sb.append("<CurrentObservation TempF=\"").append(temp).append("\" TempC=\"").append(toC(temp))
                    .append("\" FeelsLikeF=\"").append(feels).append("\" FeelsLikeC=\"").append(toC(feels))
                    .append("\" RelHumidity=\"").append(c.humidity).append("\" WndSpdMph=\"").append(c.windMph)
                    .append("\" WndDirCardinal=\"").append(c.windDir).append("\" TwentyFourHrPrecip=\"")
                    .append(pop(c, 0) > 60 ? String.format(Locale.US, "%.2f in", pop(c, 0) / 100.0) : "")
                    .append("\" IconCode=\"").append(c.iconCode).append("\" Sky=\"").append(esc(c.sky))
                    .append("\" DayNight=\"").append(hour >= 7 && hour < 18 ? "D" : "N").append("\"/>\n<DailyForecast>\n");
            SimpleDateFormat fmt = new SimpleDateFormat("EEE, d MMM yyyy 12:00:00 'GMT'", Locale.US);
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            for (int d = 0; d < days; d++) {
                Calendar day = (Calendar) now.clone();
                day.add(Calendar.DAY_OF_MONTH, d);
                String[] ic = icon(c, d);
                sb.append("<Day ValidDateUtc=\"").append(fmt.format(day.getTime())).append("\" HiTempF=\"").append(high(c, d))
                        .append("\" LoTempF=\"").append(low(c, d)).append("\" HiTempC=\"").append(toC(high(c, d)))
                        .append("\" LoTempC=\"").append(toC(low(c, d))).append("\" IconCode=\"").append(ic[0])
                        .append("\" SkyText=\"").append(esc(ic[1])).append("\"/>\n");
            }
            return sb.append("</DailyForecast>\n</City>\n</Cities>\n").toString();
        }
        return null;
    }

    // ---- AccuWeather: /widget/vervemobileweb/weather-data.asp?slat=&slon=&metric= or
    //      ?location=&metric=, and /widget/vervemobileweb/city-find.asp?location= ----

    String accu(String path, Map<String, String> q) {
        if (path.endsWith("/city-find.asp")) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<adc_database><citylist>\n");
            for (City c : search(q.getOrDefault("location", ""))) {
                sb.append("<location city=\"").append(esc(c.name)).append("\" adminArea=\"").append(esc(c.state))
                        .append("\" countryCode=\"").append(c.countryCode).append("\" country=\"").append(esc(c.country))
                        .append("\" location=\"cityId:").append(c.id).append("\" primaryPostalCode=\"").append(c.postalCode)
                        .append("\"/>\n");
            }
            return sb.append("</citylist></adc_database>\n").toString();
        }
        if (!path.endsWith("/weather-data.asp")) return null;
        City c;
        if (q.containsKey("slat")) {
            c = nearest(Double.parseDouble(q.get("slat")), Double.parseDouble(q.get("slon")));
        } else {
            List<City> found = search(q.getOrDefault("location", ""));
            if (found.isEmpty()) {
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<adc_database><error>location not found</error></adc_database>\n";
            }
            c = found.get(0);
        }
        boolean metric = "1".equals(q.get("metric"));
        Calendar now = localNow(c);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int temp = tempAt(c, hour, 0);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<adc_database>\n");
        sb.append("<units><temp>").append(metric ? "C" : "F").append("</temp><dist>").append(metric ? "KM" : "MI")
                .append("</dist><speed>").append(metric ? "KPH" : "MPH").append("</speed><pres>").append(metric ? "MB" : "IN")
                .append("</pres><prec>").append(metric ? "MM" : "IN").append("</prec></units>\n");
        sb.append("<local><city>").append(esc(c.name)).append("</city><adminArea>").append(esc(c.state))
                .append("</adminArea><country code=\"").append(c.countryCode).append("\">").append(esc(c.country))
                .append("</country><cityId>").append(c.id).append("</cityId><primaryCityId>").append(c.id)
                .append("</primaryCityId><postalCode>").append(c.postalCode).append("</postalCode><lat>").append(c.lat)
                .append("</lat><lon>").append(c.lon).append("</lon></local>\n");
        sb.append("<currentconditions daylight=\"").append(hour >= 7 && hour < 18).append("\"><temperature>")
                .append(t(temp, metric)).append("</temperature><realfeel>").append(t(feelsLike(c, temp), metric))
                .append("</realfeel><humidity>").append(c.humidity).append("%</humidity><weathertext>").append(esc(c.sky))
                .append("</weathertext><weathericon>").append(c.iconCode).append("</weathericon><windspeed>")
                .append(metric ? toKmh(c.windMph) : c.windMph).append("</windspeed><winddirection>").append(c.windDir)
                .append("</winddirection></currentconditions>\n<forecast>\n");
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int d = 0; d < 5; d++) {
            Calendar day = (Calendar) now.clone();
            day.add(Calendar.DAY_OF_MONTH, d);
            String[] ic = icon(c, d);
            sb.append("<day><obsdate>").append(fmt.format(day.getTime())).append("</obsdate><daycode>")
                    .append(DAY_NAMES[day.get(Calendar.DAY_OF_WEEK) - 1]).append("</daycode>\n");
            for (String part : new String[] {"daytime", "nighttime"}) {
                boolean night = part.equals("nighttime");
                int hi = night ? tempAt(c, 21, d) : high(c, d);
                int lo = night ? low(c, d) : tempAt(c, 9, d);
                sb.append('<').append(part).append("><txtshort>").append(esc(ic[1])).append("</txtshort><txtlong>")
                        .append(esc(ic[1])).append(night ? " overnight" : " during the day").append("</txtlong><weathericon>")
                        .append(night ? 33 : Integer.parseInt(ic[0])).append("</weathericon><hightemperature>").append(t(hi, metric))
                        .append("</hightemperature><lowtemperature>").append(t(lo, metric)).append("</lowtemperature><realfeelhigh>")
                        .append(t(feelsLike(c, hi), metric)).append("</realfeelhigh><realfeellow>").append(t(feelsLike(c, lo), metric))
                        .append("</realfeellow><windspeed>").append(metric ? toKmh(c.windMph) : c.windMph)
                        .append("</windspeed><winddirection>").append(c.windDir).append("</winddirection></").append(part).append(">\n");
            }
            sb.append("</day>\n");
        }
        return sb.append("</forecast>\n</adc_database>\n").toString();
    }

    private static int t(int f, boolean metric) {
        return metric ? toC(f) : f;
    }
}

/*
 * Stand-in for the content API servers (clientreg/content/images .api-provider.example), which
 * can't be had: a small working replacement answering registration, locales, the display block
 * hierarchy with its live stream, content lists (single and multi), search, lookup, batched page
 * view uploads and user preferences, computed from each request over the data files in
 * stubs/data/capi. Signed calls (vid/vnonce/vdigest) are checked against the registration.
 *
 * Start: ContentServer.start() before the app makes a call. It listens with TLS on the loopback
 * port 443 (system property stubs.capi.port) and trusts its own certificate through
 * javax.net.ssl.trustStore; handOn gives a path of another host on that port (its certificate also
 * names start.adserver.example) to that host's stand-in. The JVM must resolve the hosts through
 * -Djdk.net.hosts.file=stubs/hosts.
 */
package com.garrotor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ContentServer implements HttpHandler {

    private static final String PASSWORD = "stubpass";
    private static final String CONTENT_BASE = "https://content.api-provider.example/capi/";
    /** JVM-wide keys: Robolectric loads this class once per sandbox, the server must run once. */
    private static final String SERVER_KEY = "stubs.capi.server";
    private static final String UPLOADS_KEY = "stubs.capi.uploads";

    private final File dir;
    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Registration> registrations = new ConcurrentHashMap<>();
    private final List<String> uploads;

    static final class Registration {
        String id, token, locale, device, app;
        long lastNonce;
        Map<String, String> prefs = new LinkedHashMap<>();
    }

    private ContentServer(File dir, int port, List<String> uploads) throws Exception {
        this.dir = dir;
        this.uploads = uploads;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "capi-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the server once per JVM (later calls leave the running one). */
    public static void start() {
        synchronized (System.class) {
            if (System.getProperties().get(SERVER_KEY) != null) return;
            startServer();
        }
    }

    private static void startServer() {
        File dir = new File(System.getProperty("stubs.dir", "stubs"), "data/capi");
        System.setProperty("javax.net.ssl.trustStore", new File(dir, "trust.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try {
            ContentServer cs = new ContentServer(dir, Integer.getInteger("stubs.capi.port", 443), uploads());
            System.getProperties().put(SERVER_KEY, cs.server);
        } catch (java.net.BindException e) {
            // Port 443 needs root (or CAP_NET_BIND_SERVICE).
            if (String.valueOf(e.getMessage()).contains("denied")) throw new IllegalStateException("content API stand-in: " + e.getMessage(), e);
            // Another JVM on this machine serves the port already: its stand-in answers alike.
            System.err.println("content API stand-in: port in use, using the running one");
        } catch (Exception e) {
            throw new IllegalStateException("content API stand-in did not start", e);
        }
    }

    /**
     * Hands the requests under a path to another stand-in whose host shares this TLS port (and
     * certificate), in place of the one it went to before.
     */
    public static void handOn(String path, HttpHandler handler) {
        synchronized (System.class) {
            HttpsServer server = (HttpsServer) System.getProperties().get(SERVER_KEY);
            if (server == null) return;
            try {
                server.removeContext(path);
            } catch (IllegalArgumentException none) {
                // first hand-on of this path
            }
            server.createContext(path, handler);
        }
    }

    public static void stop() {
        synchronized (System.class) {
            Object server = System.getProperties().remove(SERVER_KEY);
            if (server != null) ((HttpsServer) server).stop(0);
        }
    }

    /** Page view uploads received: one entry per accepted session, "client_id:session_id:lat,lon:views". */
    @SuppressWarnings("unchecked")
    public static List<String> uploads() {
        synchronized (System.class) {
            Object list = System.getProperties().get(UPLOADS_KEY);
            if (list == null) {
                list = new CopyOnWriteArrayList<String>();
                System.getProperties().put(UPLOADS_KEY, list);
            }
            return (List<String>) list;
        }
    }

    // ---- dispatch ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.UTF_8);
            if (host.startsWith("clientreg.")) {
                if (path.equals("/register")) { register(ex, text); return; }
                if (path.equals("/locales")) { locales(ex, text); return; }
                if (path.equals("/userprefs")) { userPrefs(ex, text); return; }
            } else if (host.startsWith("images.")) {
                image(ex, path, query);
                return;
            } else if (host.startsWith("content.") && path.startsWith("/capi/")) {
                Registration reg = verify(ex, host, path, query);
                if (reg == null) { send(ex, 403, "text/plain", "bad signature"); return; }
                String op = path.substring("/capi/".length());
                if (op.equals("hierarchy")) { hierarchy(ex, reg); return; }
                if (op.startsWith("contentlist/db_")) { contentList(ex, reg, num(op.substring(15)), query); return; }
                if (op.equals("multilist")) { multiList(ex, reg, text); return; }
                if (op.startsWith("search/db_")) { search(ex, reg, num(op.substring(10)), query); return; }
                if (op.equals("contentlookup") || op.equals("contentlookup/") || op.startsWith("contentlookup/db_")) {
                    int db = op.startsWith("contentlookup/db_") ? num(op.substring(17)) : -1;
                    lookup(ex, reg, db, query);
                    return;
                }
                if (op.equals("batchviews")) { batchViews(ex, reg, text); return; }
            }
            send(ex, 404, "text/plain", "no such resource: " + host + path);
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    // ---- registration and locales ----

    private void register(HttpExchange ex, String req) throws IOException {
        String appId = attr(req, "mobileapp", "id");
        String locale = attr(req, "mobilelocale", "locale");
        String device = attr(req, "mobiledevice", "uniqueid");
        if (appId == null || device == null || locale == null) {
            send(ex, 200, "application/xml", "<registerresp><errors description=\"mobileapp, mobiledevice and mobilelocale are required\"/></registerresp>");
            return;
        }
        if (!readLocales().containsKey(locale)) {
            send(ex, 200, "application/xml", "<registerresp><errors description=\"Unknown locale " + esc(locale) + "\"/></registerresp>");
            return;
        }
        // A re-registration names its earlier id and token; a matching pair keeps the id.
        String oldId = attr(req, "apiauth", "id");
        Registration old = oldId == null ? null : registrations.get(oldId);
        Registration reg = new Registration();
        reg.id = old != null && old.token.equals(attr(req, "apiauth", "token")) ? old.id : "v" + hex(8);
        reg.token = hex(16);
        reg.locale = locale;
        reg.device = device;
        reg.app = appId;
        reg.prefs.putAll(readPairs("userprefs.txt", "="));
        // An edition's own preferences (userprefs-LOCALE.txt, where there is one) come on top.
        if (new File(dir, "userprefs-" + locale + ".txt").exists()) reg.prefs.putAll(readPairs("userprefs-" + locale + ".txt", "="));
        registrations.put(reg.id, reg);
        StringBuilder sb = new StringBuilder("<registerresp version=\"1.0\">\n");
        sb.append("<contentapi baseurl=\"").append(CONTENT_BASE).append("\" hierpage=\"main\" icon_url=\"https://images.api-provider.example/img/icon-")
                .append(esc(locale)).append(".png\"/>\n");
        sb.append("<apiauth id=\"").append(reg.id).append("\" token=\"").append(reg.token).append("\"/>\n");
        sb.append("<onlineads baseurl=\"http://ads.api-provider.example:8713/?b=news\"/>\n");
        sb.append(prefsXml(reg.prefs));
        sb.append("</registerresp>\n");
        send(ex, 200, "application/xml", sb.toString());
    }

    private void locales(HttpExchange ex, String req) throws IOException {
        if (attr(req, "mobileapp", "id") == null) {
            send(ex, 400, "text/plain", "mobileapp id required");
            return;
        }
        StringBuilder sb = new StringBuilder("<localeresp version=\"1.0\">\n");
        for (String[] l : readLocales().values()) {
            sb.append("<locale locale_key=\"").append(esc(l[0])).append("\" name=\"").append(esc(l[1]))
                    .append("\" display_order=\"").append(esc(l[2])).append("\" icon_url=\"").append(esc(l[3])).append("\"/>\n");
        }
        sb.append("</localeresp>\n");
        send(ex, 200, "application/xml", sb.toString());
    }

    private void userPrefs(HttpExchange ex, String req) throws IOException {
        Registration reg = registrations.get(String.valueOf(attr(req, "apiauth", "id")));
        if (reg == null || !reg.token.equals(attr(req, "apiauth", "token"))) {
            send(ex, 403, "text/plain", "not registered");
            return;
        }
        Matcher m = Pattern.compile("<userpref\\s+name=\"([^\"]*)\"\\s*(?:/>|>([^<]*)</userpref>)").matcher(req);
        while (m.find()) {
            reg.prefs.put(unesc(m.group(1)), m.group(2) == null ? "" : unesc(m.group(2)));
        }
        send(ex, 200, "application/xml", "<userprefsresp>\n" + prefsXml(reg.prefs) + "</userprefsresp>\n");
    }

    // ---- hierarchy ----

    private void hierarchy(HttpExchange ex, Registration reg) throws IOException {
        List<Map<String, String>> blocks = readBlocks(reg.locale);
        StringBuilder sb = new StringBuilder("<capi version=\"1.0\">\n<title>").append(esc(reg.locale)).append("</title>\n");
        sb.append("<hierarchy type=\"menu\" name=\"main\" id=\"").append(esc(reg.locale)).append("\"/>\n");
        for (Map<String, String> b : blocks) {
            if ("0".equals(b.get("parent"))) outline(sb, b, blocks, reg.locale, true);
        }
        sb.append("<apistatus>0</apistatus>\n</capi>\n");
        send(ex, 200, "application/xml", sb.toString());
    }

    /** Each element on its own line: the client's outline parser steps over the text between them. */
    private void outline(StringBuilder sb, Map<String, String> b, List<Map<String, String>> all, String locale, boolean top) throws IOException {
        sb.append("<outline");
        for (Map.Entry<String, String> e : b.entrySet()) {
            if (!e.getKey().equals("parent")) sb.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
        }
        sb.append(">\n");
        if (top) {
            List<Map<String, String>> live = readRows("live-" + locale + ".txt");
            if (!live.isEmpty()) {
                sb.append("<live_streaming>\n<live_streaming_delivery method=\"").append(esc(live.get(0).get("method"))).append("\"/>\n");
                sb.append("<deliveryValue>").append(esc(live.get(0).get("deliveryValue"))).append("</deliveryValue>\n");
                for (Map<String, String> part : live.subList(1, live.size())) {
                    sb.append("<live_streaming_daypart day=\"").append(esc(weekday(part))).append("\" fromTime=\"").append(esc(part.get("fromTime")))
                            .append("\" toTime=\"").append(esc(part.get("toTime"))).append("\"/>\n");
                }
                sb.append("</live_streaming>\n");
            }
        }
        for (Map<String, String> c : all) {
            if (b.get("id").equals(c.get("parent"))) outline(sb, c, all, locale, false);
        }
        sb.append("</outline>\n");
    }

    /** A day part's day; "today" is answered as the weekday of the request in the part's zone (after fromTime's last colon). */
    private static String weekday(Map<String, String> part) {
        if (!"today".equals(part.get("day"))) return part.get("day");
        String from = part.get("fromTime");
        SimpleDateFormat day = new SimpleDateFormat("EEEE", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone(from.substring(from.lastIndexOf(':') + 1)));
        return day.format(new java.util.Date());
    }

    // ---- content ----

    private void contentList(HttpExchange ex, Registration reg, int db, Map<String, String> q) throws IOException {
        int count = q.containsKey("itemCount") ? num(q.get("itemCount")) : -1;
        int page = q.containsKey("pageNum") ? Math.max(0, num(q.get("pageNum"))) : 0;
        StringBuilder sb = channelStart(String.valueOf(db));
        appendBlockItems(sb, reg, db, count, page);
        send(ex, 200, "application/xml", channelEnd(sb));
    }

    private void multiList(HttpExchange ex, Registration reg, String req) throws IOException {
        StringBuilder sb = channelStart("multilist");
        Matcher m = Pattern.compile("<feedCategory\\b([^>]*)/?>").matcher(req);
        int n = 0;
        while (m.find()) {
            String id = attrOf(m.group(1), "id");
            String count = attrOf(m.group(1), "itemCount");
            appendBlockItems(sb, reg, num(id), count == null ? -1 : num(count), 0);
            n++;
        }
        if (n == 0) throw new IllegalArgumentException("no feedCategory");
        send(ex, 200, "application/xml", channelEnd(sb));
    }

    private void appendBlockItems(StringBuilder sb, Registration reg, int db, int count, int page) throws IOException {
        List<Map<String, String>> items = new ArrayList<>();
        for (Map<String, String> s : stories()) {
            if (blocksOf(s).contains(String.valueOf(db))) items.add(s);
        }
        int from = count < 0 ? 0 : Math.min(items.size(), page * count);
        int to = count < 0 ? items.size() : Math.min(items.size(), from + count);
        for (int i = from; i < to; i++) item(sb, items.get(i), db, i + 1);
    }

    private void search(HttpExchange ex, Registration reg, int db, Map<String, String> q) throws IOException {
        String terms = q.get("searchTerms");
        if (terms == null || terms.trim().isEmpty()) throw new IllegalArgumentException("searchTerms required");
        Set<String> scope = subtree(reg.locale, db);
        StringBuilder sb = channelStart("search");
        int order = 1;
        for (Map<String, String> s : stories()) {
            String owner = firstIn(blocksOf(s), scope);
            if (owner == null) continue;
            String hay = (s.get("title") + " " + s.get("body") + " " + s.get("category")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String t : terms.toLowerCase(Locale.ROOT).trim().split("\\s+")) all &= hay.contains(t);
            if (all) item(sb, s, num(owner), order++);
        }
        send(ex, 200, "application/xml", channelEnd(sb));
    }

    private void lookup(HttpExchange ex, Registration reg, int db, Map<String, String> q) throws IOException {
        String target = q.get("target");
        if (target == null || target.isEmpty()) throw new IllegalArgumentException("target required");
        Set<String> scope = db < 0 ? null : subtree(reg.locale, db);
        StringBuilder sb = channelStart("lookup");
        for (Map<String, String> s : stories()) {
            String owner = scope == null ? blocksOf(s).iterator().next() : firstIn(blocksOf(s), scope);
            if (owner != null && (target.equals(s.get("externalId")) || target.equals(s.get("link")))) item(sb, s, num(owner), 1);
        }
        send(ex, 200, "application/xml", channelEnd(sb));
    }

    private StringBuilder channelStart(String title) {
        return new StringBuilder("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n<title>")
                .append(esc(title)).append("</title>\n");
    }

    private String channelEnd(StringBuilder sb) {
        return sb.append("<apistatus>0</apistatus>\n</channel>\n</rss>\n").toString();
    }

    private void item(StringBuilder sb, Map<String, String> s, int db, int order) {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        in.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat out = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        out.setTimeZone(TimeZone.getTimeZone("GMT"));
        String pubDate;
        try {
            pubDate = out.format(in.parse(s.get("pubDate")));
        } catch (java.text.ParseException e) {
            throw new IllegalStateException("bad pubDate in stories.txt: " + s.get("pubDate"));
        }
        sb.append("<item>\n");
        tag(sb, "title", s.get("title"));
        tag(sb, "link", s.get("link"));
        tag(sb, "guid", s.get("guid"));
        tag(sb, "pubDate", pubDate);
        tag(sb, "category", s.get("category"));
        tag(sb, "creator", s.get("creator"));
        tag(sb, "externalId", s.get("externalId"));
        tag(sb, "displayBlockId", String.valueOf(db));
        tag(sb, "displayOrder", String.valueOf(order));
        tag(sb, "encoded", s.getOrDefault("body", ""));
        for (String url : list(s.get("image"))) {
            sb.append("<media:content url=\"").append(esc(url)).append("\" type=\"image/jpeg\" width=\"640\" height=\"480\">\n")
                    .append("<media:thumbnail url=\"").append(esc(url)).append("?thumb=1\"/>\n</media:content>\n");
        }
        for (String url : list(s.get("video"))) {
            // its still: the image of the same name on the images host
            sb.append("<media:content url=\"").append(esc(url)).append("\" type=\"video/mp4\" width=\"640\" height=\"360\">\n")
                    .append("<media:thumbnail url=\"").append(esc(url.replace("/video/", "/img/").replace(".mp4", ".jpg"))).append("?thumb=1\"/>\n</media:content>\n");
        }
        sb.append("</item>\n");
    }

    // ---- uploads ----

    private void batchViews(HttpExchange ex, Registration reg, String req) throws IOException {
        String client = attr(req, "pageViewHistory", "client_id");
        if (!reg.id.equals(client)) {
            send(ex, 400, "text/plain", "client_id does not match the signer");
            return;
        }
        Matcher m = Pattern.compile("<(?:\\w+:)?session\\b([^>]*)>(.*?)</(?:\\w+:)?session>", Pattern.DOTALL).matcher(req);
        int views = 0;
        while (m.find()) {
            int n = count(m.group(2), "<(?:\\w+:)?pageview\\b");
            String where = attr(m.group(2), "location", "latitude") + "," + attr(m.group(2), "location", "longitude");
            uploads.add(client + ":" + attrOf(m.group(1), "session_id") + ":" + where + ":" + n);
            views += n;
        }
        send(ex, 200, "application/xml", "<batchviewsresp batch_id=\"" + esc(String.valueOf(attr(req, "pageViewHistory", "batch_id")))
                + "\" pageviews=\"" + views + "\"/>\n");
    }

    // ---- images ----

    private void image(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.startsWith("/video/")) {
            send(ex, 200, "video/mp4", path);
            return;
        }
        int w = q.containsKey("width") ? num(q.get("width")) : 64;
        int h = q.containsKey("height") ? num(q.get("height")) : 48;
        if (w <= 0 || h <= 0 || w > 2048 || h > 2048) throw new IllegalArgumentException("bad size");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xFFFFFF;
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, out.size());
        try (OutputStream os = ex.getResponseBody()) {
            out.writeTo(os);
        }
    }

    // ---- signatures ----

    /** Checks vdigest = sha1(vid:METHOD:url-without-query:token:vnonce) and that nonces grow. */
    private Registration verify(HttpExchange ex, String host, String path, Map<String, String> q) {
        Registration reg = registrations.get(String.valueOf(q.get("vid")));
        if (reg == null || q.get("vnonce") == null || q.get("vdigest") == null) return null;
        String url = "https://" + host + path;
        String signed = reg.id + ":" + ex.getRequestMethod().toUpperCase(Locale.ROOT) + ":" + url + ":" + reg.token + ":" + q.get("vnonce");
        synchronized (reg) {
            long nonce = Long.parseLong(q.get("vnonce"));
            if (!sha1(signed).equals(q.get("vdigest")) || nonce <= reg.lastNonce) return null;
            reg.lastNonce = nonce;
        }
        return reg;
    }

    private static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- data files ----

    private Map<String, String[]> readLocales() throws IOException {
        Map<String, String[]> m = new LinkedHashMap<>();
        for (String line : lines("locales.txt")) {
            String[] f = line.split("\t");
            m.put(f[0], f);
        }
        return m;
    }

    private List<Map<String, String>> readBlocks(String locale) throws IOException {
        return readRows("blocks-" + locale + ".txt");
    }

    private List<Map<String, String>> stories() throws IOException {
        return readRows("stories.txt");
    }

    private Set<String> subtree(String locale, int db) throws IOException {
        List<Map<String, String>> blocks = readBlocks(locale);
        Set<String> ids = new LinkedHashSet<>();
        ids.add(String.valueOf(db));
        for (int before = -1; before != ids.size(); ) {
            before = ids.size();
            for (Map<String, String> b : blocks) if (ids.contains(b.get("parent"))) ids.add(b.get("id"));
        }
        return ids;
    }

    private List<Map<String, String>> readRows(String name) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        if (!new File(dir, name).exists()) return rows;
        for (String line : lines(name)) {
            Map<String, String> row = new LinkedHashMap<>();
            for (String field : line.split("\t")) {
                int eq = field.indexOf('=');
                row.put(field.substring(0, eq), field.substring(eq + 1));
            }
            rows.add(row);
        }
        return rows;
    }

    private Map<String, String> readPairs(String name, String sep) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String line : lines(name)) {
            int i = line.indexOf(sep);
            m.put(line.substring(0, i), line.substring(i + sep.length()));
        }
        return m;
    }

    private List<String> lines(String name) throws IOException {
        List<String> out = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) out.add(line);
        }
        return out;
    }

    // ---- helpers ----

    private static Set<String> blocksOf(Map<String, String> story) {
        return new LinkedHashSet<>(list(story.get("blocks")));
    }

    private static String firstIn(Set<String> ids, Set<String> scope) {
        for (String id : ids) if (scope.contains(id)) return id;
        return null;
    }

    private static List<String> list(String csv) {
        if (csv == null || csv.isEmpty()) return Collections.emptyList();
        return List.of(csv.split(","));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String prefsXml(Map<String, String> prefs) {
        StringBuilder sb = new StringBuilder("<userprefs>\n");
        for (Map.Entry<String, String> e : prefs.entrySet()) {
            sb.append("<userpref name=\"").append(esc(e.getKey())).append("\">").append(esc(e.getValue())).append("</userpref>\n");
        }
        return sb.append("</userprefs>\n").toString();
    }

    private static void tag(StringBuilder sb, String name, String value) {
        if (value != null) sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append(">\n");
    }

    /** The first value of attribute a on the first element named el (any namespace prefix). */
    private static String attr(String xml, String el, String a) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + el + "\\b([^>]*)>").matcher(xml);
        return m.find() ? attrOf(m.group(1), a) : null;
    }

    private static String attrOf(String attrs, String a) {
        Matcher m = Pattern.compile("\\b" + a + "=\"([^\"]*)\"").matcher(attrs);
        return m.find() ? unesc(m.group(1)) : null;
    }

    private static int count(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    private static int num(String s) {
        return Integer.parseInt(s.trim());
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            String k = i < 0 ? p : p.substring(0, i);
            String v = i < 0 ? "" : p.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unesc(String s) {
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}

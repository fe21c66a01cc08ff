/*
 * Stand-in for the ad server of the com.belrivia SDK (start.adserver.example and the demand
 * sources its manifest names), which is not rebuilt here. A plain local HTTP server on
 * "localhost" and a free port: a manifest, two demand sources (one without fill, one with a JSON
 * creative), the HTML creative, a VAST wrapper and inline document with their HTML template, a
 * wrapper that wraps itself, and a tracking endpoint. manifest() gives the manifest as JSON for VerveContext, the setting through
 * which the SDK takes a manifest instead of fetching one. handle also answers what another server
 * hands on (the start command: the manifest path of the content stand-in's TLS port).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServerStub {

    private static final String MANIFEST = "{\"generated\":\"2020-01-01 00:00\",\"ttl\":0,\"version\":\"4\","
            + "\"vast_template_uri\":\"{base}/vast/template.html\","
            + "\"viewability\":{\"iab\":{\"active\":true,\"included\":true}},"
            + "\"monitoring\":{\"baseuri\":\"{base}/track?event=%EVENT_NAME%\",\"uri_content\":\"&app=%APP_ID%\"},"
            + "\"demandsources\":{\"workflow\":\"waterfall\",\"demandsource\":["
            + "{\"source\":\"empty\",\"rank\":1,\"url\":\"{base}/demand/empty?zone=%ZONE%\"},"
            + "{\"source\":\"json\",\"rank\":2,\"url\":\"{base}/demand/json?zone=%ZONE%&size=%AD_SIZE%&product=%PRODUCT%\"}]}}";

    private static final String JSON_AD = "{\"creative_tag\":\"{base}/creative.html\",\"adType\":\"hosted\","
            + "\"copy\":{\"brandName\":\"Example Brand\"}}";

    private static final String CREATIVE = "<html><head><script src=\"<!--BRIDGE_SRC-->\"></script></head>"
            + "<body><a href=\"bridge://open?url=https://brand.example/&local=true\">Example Brand</a>"
            + "<a href=\"bridge://reward\">Reward</a><a href=\"bridge://close\">Close</a></body></html>";

    private static final String VAST_WRAPPER = "<VAST version=\"3.0\"><Ad id=\"w\"><Wrapper>"
            + "<VASTAdTagURI><![CDATA[{base}/vast/inline]]></VASTAdTagURI>"
            + "<Impression><![CDATA[{base}/track?event=wrapper-impression]]></Impression>"
            + "</Wrapper></Ad></VAST>";

    private static final String VAST_INLINE = "<VAST version=\"3.0\"><Ad id=\"i\"><InLine><AdTitle>Example</AdTitle>"
            + "<Impression><![CDATA[{base}/track?event=impression]]></Impression><Creatives><Creative><Linear>"
            + "<Duration>00:00:15</Duration><TrackingEvents></TrackingEvents>"
            + "<MediaFiles><MediaFile type=\"video/mp4\" width=\"320\" height=\"180\"><![CDATA[{base}/video.mp4]]></MediaFile></MediaFiles>"
            + "</Linear></Creative></Creatives></InLine></Ad></VAST>";

    private static final String VAST_LOOP = "<VAST version=\"3.0\"><Ad id=\"l\"><Wrapper>"
            + "<VASTAdTagURI><![CDATA[{base}/vast/loop]]></VASTAdTagURI></Wrapper></Ad></VAST>";

    private static final String VAST_TEMPLATE = "<html><body><video src=\"^#video#^\"></video>"
            + "<script>var vast = '^#xml_doc#^';</script></body></html>";

    private final HttpServer server;
    private final String base;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public AdServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestURI().toString());
        exchange.getRequestBody().readAllBytes();
        String body;
        String type = "text/html";
        if (path.startsWith("/v4/manifest/")) {
            body = MANIFEST;
            type = "application/json";
        } else if (path.equals("/demand/json")) {
            body = JSON_AD;
            type = "application/json";
        } else if (path.equals("/demand/vast")) {
            body = VAST_WRAPPER;
            type = "application/xml";
        } else if (path.equals("/vast/inline")) {
            body = VAST_INLINE;
            type = "application/xml";
        } else if (path.equals("/vast/loop")) {
            body = VAST_LOOP;
            type = "application/xml";
        } else if (path.equals("/creative.html")) {
            body = CREATIVE;
        } else if (path.equals("/vast/template.html")) {
            body = VAST_TEMPLATE;
        } else {
            // "/demand/empty", "/track" and anything else: no content
            exchange.sendResponseHeaders(path.equals("/track") || path.startsWith("/demand/") ? 204 : 404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The manifest as the server would answer it, for VerveContext. */
    public JSONObject manifest() throws Exception {
        return new JSONObject(MANIFEST.replace("{base}", base));
    }

    public String url(String path) {
        return base + path;
    }

    /** Paths and queries of the requests received so far, in order. */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }
}

/*
 * Stand-in for the ad server of the com.garrotor.advert SDK (adsdk.example: display ads, VAST video
 * ads, tracking beacons), which is not rebuilt here. A plain local HTTP server on "localhost" and a
 * free port (or the registration's port 8713, as the start command runs it). GET /vast (any query) answers a VAST 3.0 InLine ad with one progressive MP4 media file;
 * GET /track answers 204; GET /landing answers a small HTML page; any other GET is a display ad
 * request and answers one raw HTML creative in the SDK's ad XML. The SDK reaches it through its
 * own setting: the ad endpoint of its configuration (the "endpoint" the AdServerConfig section
 * reads), set to url(). The VAST requests of video interstitials go to the host the SDK names
 * (ads.example, port 80): the start command hands /vast of that port on to handle().
 */
package com.garrotor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdvertAdServer {

    private static final String DISPLAY_AD = "<ads><ad>"
            + "<useRawResponse>true</useRawResponse>"
            + "<response><![CDATA[<div style=\"background:#1A4B8C;color:#FFFFFF;height:50px;line-height:50px;"
            + "text-align:center\"><a style=\"color:#FFFFFF\" href=\"{base}/landing\">Stand-in ad</a></div>]]></response>"
            + "<url>{base}/landing</url>"
            + "</ad></ads>";

    private static final String VAST = "<VAST version=\"3.0\"><Ad id=\"standin\"><InLine>"
            + "<AdSystem version=\"1\">stand-in</AdSystem><AdTitle>Stand-in video</AdTitle>"
            + "<Error>{base}/track?e=error</Error>"
            + "<Impression id=\"i1\">{base}/track?e=impression</Impression>"
            + "<Creatives><Creative id=\"c1\"><Linear><Duration>00:00:10</Duration>"
            + "<TrackingEvents><Tracking event=\"start\">{base}/track?e=start</Tracking>"
            + "<Tracking event=\"complete\">{base}/track?e=complete</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>{base}/landing</ClickThrough></VideoClicks>"
            + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\" bitrate=\"500\">"
            + "{base}/video.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives>"
            + "</InLine></Ad></VAST>";

    private static final String LANDING = "<html><body><h1>Stand-in landing page</h1></body></html>";

    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public AdvertAdServer() throws IOException {
        this(0);
    }

    /**
     * On a given port: 8713 is the one the content stand-in's registration names as the ad base url.
     */
    public AdvertAdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public AdvertAdServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The ad endpoint to give the SDK.
     */
    public String url() {
        return base() + "/";
    }

    private String base() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /**
     * Path and query of every request received, oldest first.
     */
    public List<String> requests() {
        return requests;
    }

    public void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        String path = exchange.getRequestURI().getPath();
        String body;
        String type;
        if (!"GET".equals(exchange.getRequestMethod()) || path.equals("/track")) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        } else if (path.startsWith("/vast")) {
            body = VAST;
            type = "application/xml";
        } else if (path.equals("/landing")) {
            body = LANDING;
            type = "text/html";
        } else if (path.equals("/video.mp4")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        } else {
            body = DISPLAY_AD;
            type = "text/xml";
        }
        byte[] bytes = body.replace("{base}", base()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}

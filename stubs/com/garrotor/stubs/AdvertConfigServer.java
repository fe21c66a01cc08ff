/*
 * Stand-in for the remote configuration server of the com.garrotor.advert SDK
 * (config-service.example), which is not rebuilt here. A plain local HTTP server on "localhost"
 * and a free port that answers GET /config with one unencrypted configuration document (status
 * code 0 and the 28 sections the SDK reads). The SDK reaches it through its own setting: the
 * diagnostics/config endpoint (DiagnosticsEditor.setKeyword, AppKeys.apiKey) set to url(), which
 * ends in "?noEnc=1" so the SDK reads the body as plain JSON. The document names /diagnostics on
 * this server as the diagnostics endpoint, which takes any POST with 200 and keeps the body.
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

public class AdvertConfigServer {

    private static final String CONFIG = "{\"status\":{\"code\":0,\"message\":\"success\"},\"configs\":{"
            + "\"location_config\":{\"foreground\":5,\"background\":15,\"duration\":5,\"foreground_source\":\"network\"},"
            + "\"battery_config\":{\"interval\":60,\"low_threshold\":\"15%\"},"
            + "\"device_config\":{\"interval\":1440},"
            + "\"demographics_config\":{\"interval\":1440},"
            + "\"settings_config\":{\"interval\":1440},"
            + "\"heading_config\":{\"interval\":0,\"duration\":2},"
            + "\"processes_config\":{\"interval\":0},"
            + "\"supp_data_config\":{\"enabled\":true,\"endpoint\":\"http://localhost/payload\","
            + "\"include\":[\"battery\",\"device\",\"settings\",\"location\",\"sessions\",\"demographics\","
            + "\"applicationDetails\",\"integrationDetails\",\"networkStatistics\"],\"exclude\":[]},"
            + "\"viewability_config\":{\"moat\":false,\"ias\":false},"
            + "\"refresh_config\":{\"interval\":720},"
            + "\"log_config\":{\"level\":\"info\"},"
            + "\"proxy_config\":{\"supplemental_data\":true},"
            + "\"template_base_url_config\":{\"url\":\"http://localhost/templates/\"},"
            + "\"application_details_config\":{\"interval\":1440},"
            + "\"general_config\":{},"
            + "\"integration_details_config\":{\"interval\":1440},"
            + "\"notifications_config\":{\"developer\":true},"
            + "\"video_player_config\":{\"auto_play\":true},"
            + "\"vast_request_config\":{\"supported_durations\":[\"15\",\"30\"]},"
            + "\"vast_parsing_config\":{\"wrapper_limit\":3},"
            + "\"video_wifi_config\":{\"max_bitrate\":2000},"
            + "\"video_cellular_config\":{\"max_bitrate_4g\":1000},"
            + "\"network_statistics_config\":{\"interval\":1440},"
            + "\"cellular_network_config\":{},"
            + "\"creative_error_config\":{\"enabled\":false},"
            + "\"supp_data_error_config\":{\"enabled\":false},"
            + "\"analytics_application_details_config\":{\"enabled\":true,\"endpoint\":\"{base}/diagnostics\",\"compression\":\"none\"},"
            + "\"features_config\":{\"video_interstitial\":true}}}";

    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> bodies = new CopyOnWriteArrayList<>();

    public AdvertConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
    }

    public AdvertConfigServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The endpoint to give the SDK as its config URL.
     */
    public String url() {
        return base() + "/config?noEnc=1";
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

    /**
     * Bodies of the POSTs received, oldest first.
     */
    public List<String> bodies() {
        return bodies;
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(path.startsWith("/diagnostics") ? 200 : 404, -1);
            exchange.close();
            return;
        }
        boolean found = "GET".equals(exchange.getRequestMethod()) && "/config".equals(path);
        byte[] body = found ? CONFIG.replace("{base}", base()).getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        if (found) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}

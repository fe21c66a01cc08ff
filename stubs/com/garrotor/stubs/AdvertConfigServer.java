/*
 * Stand-in for the remote configuration server of the com.garrotor.advert SDK
 * (config-service.example), which is not rebuilt here. A plain local HTTP server on "localhost"
 * and a free port (or 8714, as the start command runs it) that answers GET /config with one
 * unencrypted configuration document, stubs/data/advert/config.json (status code 0 and the 28
 * sections the SDK reads). The SDK reaches it through its own setting: the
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdvertConfigServer {

    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private final String config;

    public AdvertConfigServer() throws IOException {
        this(0);
    }

    /**
     * On a given port: the start command runs it on 8714.
     */
    public AdvertConfigServer(int port) throws IOException {
        config = new String(Files.readAllBytes(Paths.get("stubs/data/advert/config.json")), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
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
        byte[] body = found ? config.replace("{base}", base()).getBytes(StandardCharsets.UTF_8) : new byte[0];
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

/*
 * Stand-in for the SDK's servers (configuration, tracking, push, mediation, cross-promotion), which
 * can't be had here: a small HTTP server on loopback, on a free port, for the examples and the tests.
 * start() points every fgl.server.<host> setting at it. It keeps what it was sent.
 */
package com.sysafen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class StubServer {
    /** The hosts whose fgl.server.<host> setting start() points here. */
    private static final String[] HOSTS = {
        "catalog.example",
        "push.backend.example", "push.example", "notifications.pushservice.example", "shared-data.example",
        "events.metrics.example", "android-ads.adsorb.com",
        "enhance-config.example", "waterfall-debug.example", "collect.adsorb.com",
    };

    /** What the server was sent, one "path?query body" a request, in order. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private static final AtomicLong nextEventId = new AtomicLong(1);
    /** Push subscriptions, "context package channel device" -> registration ("" none yet, null unsubscribed). */
    public static final Map<String, String> subscriptions = Collections.synchronizedMap(new HashMap<String, String>());
    /** The shared data the server holds, device -> its subObjects as JSON. */
    public static final Map<String, String> sharedData = Collections.synchronizedMap(new HashMap<String, String>());
    private static HttpServer server;

    private StubServer() {
    }

    /** Starts the server once and points the settings at it; returns its address. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/log-event", exchange -> answer(exchange, 200,
                    "{\"eventId\": " + nextEventId.getAndIncrement() + "}"));
            server.createContext("/crosspromo/games/", exchange -> answer(exchange, 200, data("crosspromo-games.json")));
            server.createContext("/crosspromo/track", exchange -> answer(exchange, 200, ""));
            server.createContext("/raw/gistfile1.txt", exchange -> answer(exchange, 200, data("waterfall.json")));
            server.createContext("/subscribe", exchange -> {
                Map<String, String> form = form(exchange);
                subscriptions.put(subscription(form), form.getOrDefault("registration", ""));
                answer(exchange, 200, pushStatus(form));
            });
            server.createContext("/unsubscribe", exchange -> {
                Map<String, String> form = form(exchange);
                subscriptions.put(subscription(form), null);
                answer(exchange, 200, pushStatus(form));
            });
            server.createContext("/status", exchange -> answer(exchange, 200, pushStatus(form(exchange))));
            server.createContext("/", exchange -> {
                if (exchange.getRequestURI().getPath().endsWith("/mediation")) {
                    answer(exchange, 200, data("mediation.json"));
                    return;
                }
                // Enhance's waterfall and server config, /<package>
                if (exchange.getRequestURI().getPath().matches("/[^/]+")) {
                    answer(exchange, 200, data("waterfall.json"));
                    return;
                }
                String device = exchange.getRequestHeaders().getFirst("dso-fudi");
                boolean dso = exchange.getRequestURI().getPath().equals("/") && device != null;
                answer(exchange, dso ? 200 : 404, dso ? sharedData(device) : "");
            });
            server.start();
        }
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        for (String host : HOSTS) {
            System.setProperty("fgl.server." + host, address);
        }
        return address;
    }

    /** The form fields of the query and the body; the body stays to be read again. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        exchange.setStreams(new ByteArrayInputStream(body), null);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : ((query == null ? "" : query) + "&" + new String(body, StandardCharsets.UTF_8)).split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    private static String subscription(Map<String, String> form) {
        return form.getOrDefault("context", "gcm") + " " + form.get("package") + " " + form.get("channel") + " "
                + form.get("device");
    }

    private static String pushStatus(Map<String, String> form) {
        String key = subscription(form);
        String registration = subscriptions.get(key);
        String status = !subscriptions.containsKey(key) ? "UNKNOWN" : registration == null ? "UNSUBSCRIBED"
                : registration.isEmpty() ? "GETTOKEN" : "SUBSCRIBED";
        return "{\"status\": \"" + status + "\"}";
    }

    /** The device shared object: what the server holds for the device. */
    private static String sharedData(String device) {
        return "{\"subObjects\": " + sharedData.getOrDefault(device, "{}") + ", \"packageNames\": []}";
    }

    /** A data file of stubs/data. */
    static String data(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs", "data", name)), StandardCharsets.UTF_8);
    }

    /** Keeps what the exchange sent and answers it with the body. */
    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query)
                + (sent.isEmpty() ? "" : " " + sent));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

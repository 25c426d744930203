/*
 * Stand-in for the SDK's servers (configuration, tracking, push, mediation, cross-promotion), which
 * can't be had here: a small HTTP server on loopback, on a free port, for the examples and the tests.
 * start() points every fgl.server.<host> setting at it. It keeps what it was sent.
 */
package com.sysafen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class StubServer {
    /** The hosts whose fgl.server.<host> setting start() points here. */
    private static final String[] HOSTS = {
        "catalog.example",
    };

    /** What the server was sent, one "path?query body" a request, in order. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private static final AtomicLong nextEventId = new AtomicLong(1);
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
            server.start();
        }
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        for (String host : HOSTS) {
            System.setProperty("fgl.server." + host, address);
        }
        return address;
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

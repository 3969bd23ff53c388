// Stand-in for the two servers the app talks to, which cannot be had here: the app's own server
// (ConfigReader.URL_BASE, http://tramera.example:8080/tramera) and the traffic violation service
// (http://www.cheshouye.com/api/weizhang/...). Both listen on 127.0.0.1, the app server on port
// 8080 and the violation service on port 80; stubs/hosts, given to the JVM as
// -Djdk.net.hosts.file=stubs/hosts, points both host names here. Everything is kept in memory and
// seeded from the files in stubs/data, read relative to the working directory (the project root).
// Each server handles its requests one at a time on its own thread.
package com.gardelia.stubserver;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StubServer {
    static final ObjectMapper MAPPER = new ObjectMapper();
    static final File DATA = new File("stubs/data");
    // A system property, so that the servers start once per JVM even when Robolectric loads
    // this class again in another class loader.
    private static final String STARTED = StubServer.class.getName() + ".started";

    private StubServer() {
    }

    /**
     * Starts both servers; later calls in the same JVM do nothing, and so does a call while
     * another process already holds the ports.
     */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            HttpServer app = null;
            try {
                app = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
                app.createContext("/tramera", new AppServer());
                HttpServer violations = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                ViolationServer service = new ViolationServer();
                violations.createContext("/api/weizhang/get_all_config", service::config);
                violations.createContext("/api/weizhang/query_task", service::query);
                app.start();
                violations.start();
            } catch (BindException e) {
                // Another process on this machine already runs them: use that one.
                if (app != null) {
                    app.stop(0);
                }
                System.out.println("Stand-in servers already running: " + e.getMessage());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty(STARTED, "true");
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("App server on http://127.0.0.1:8080/tramera, violation service on http://127.0.0.1:80");
        Thread.currentThread().join();
    }

    static <T> T read(String file, Class<T> type) throws IOException {
        return MAPPER.readValue(new File(DATA, file), type);
    }

    static <T> T read(String file, TypeReference<T> type) throws IOException {
        return MAPPER.readValue(new File(DATA, file), type);
    }

    static byte[] readBytes(String file) throws IOException {
        return Files.readAllBytes(new File(DATA, file).toPath());
    }

    /** Decodes "a=1&b=%E4%BA%AC" (a query string or a form body) into its names and values. */
    static Map<String, String> params(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

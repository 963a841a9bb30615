// Stand-in for the promo server: serves the app lists, promo ads, icons, banners and privacy page
// kept in stubs/server/promo/data on http://localhost:8089, and takes the push token upload.
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A request path maps to a file under data/: the path itself (/icons/red.png), or the path with
 * ".json" added (/api/splash/1 -> data/api/splash/1.json). Anything else is 404. A POST to
 * /api/token records its form parameters before answering.
 */
public final class PromoServer {
    public static final int PORT = 8089;
    private static final Path DATA = Paths.get("stubs", "server", "promo", "data").toAbsolutePath().normalize();

    private static HttpServer server;
    private static ExecutorService executor;
    private static volatile Map<String, String> lastTokenParams = Collections.emptyMap();

    private PromoServer() {
    }

    /** Starts the server unless it is already running. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        lastTokenParams = Collections.emptyMap();
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.createContext("/", PromoServer::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "promo-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The form parameters of the last POST to /api/token (empty when none came since start). */
    public static Map<String, String> lastTokenParams() {
        return lastTokenParams;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("POST".equals(exchange.getRequestMethod()) && "/api/token".equals(path)) {
                lastTokenParams = parseForm(new String(body, StandardCharsets.UTF_8));
            }
            Path file = DATA.resolve(path.substring(1)).normalize();
            if (!Files.isRegularFile(file)) {
                file = DATA.resolve(path.substring(1) + ".json").normalize();
            }
            if (!file.startsWith(DATA) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] content = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return Collections.unmodifiableMap(params);
    }
}

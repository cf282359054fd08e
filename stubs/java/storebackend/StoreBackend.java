package storebackend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the app's web backend, which can't be had here. It serves every endpoint of
 * shared/API.md (E1-E15) from its own in-memory store: users, shops, payment modes and the
 * product catalogue come from stubs/seed.json; purchases, stock entries, physical counts and
 * valuations are kept as the app saves them, and every list, suggestion, balance and report is
 * computed from them. Built on the JDK's com.sun.net.httpserver and Android's org.json.
 *
 * Every reply is HTTP 200 with a JSON body; a logical failure is a 200 carrying the failure
 * shape the app reads. It listens on 127.0.0.1 only. Path segments are URL-decoded; a raw space
 * in a path (the app encodes the login's tag and password but not the shop name of a barcode
 * lookup) cannot reach this server through the JDK's HTTP stack, which is why the seed's shop
 * names have none.
 */
public final class StoreBackend {

    private static final Path SEED = Path.of("stubs", "seed.json");

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;

    private StoreBackend(HttpServer server, ExecutorService pool, Store store) {
        this.server = server;
        this.pool = pool;
        this.store = store;
    }

    /** Starts on 127.0.0.1 at the given port (0 = any free port) with the seed from stubs/seed.json. */
    public static StoreBackend start(int port) throws IOException {
        Store store;
        try {
            store = new Store(new JSONObject(Files.readString(SEED, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("Bad seed file " + SEED.toAbsolutePath() + ": " + e.getMessage(), e);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "store-backend");
            t.setDaemon(true);
            return t;
        });
        StoreBackend backend = new StoreBackend(server, pool, store);
        server.createContext("/", backend::handle);
        server.setExecutor(pool);
        server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** True after a successful login (E1) for that user and until its logout (E2). */
    public boolean isLoggedIn(String uid) {
        synchronized (store) {
            return store.isLoggedIn(uid);
        }
    }

    /** The physical counts (E10) stored so far, oldest first, each {code, shop, remarks, rows: [[name, qty, location, code], ...]}. */
    public JSONArray physicalCounts() {
        synchronized (store) {
            return store.physicalCounts();
        }
    }

    /** Standalone start: port from args[0] (default 8080); prints the base URL to point the app at. */
    public static void main(String[] args) {
        try {
            StoreBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
            System.out.println("http://127.0.0.1:" + backend.port() + "/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            form.putAll(parseForm(body));
            synchronized (store) {
                reply = route(pathSegments(exchange.getRequestURI()), form);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Store.obj("success", "false", "msg", "Server error: " + e);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Picks the endpoint from the path; segments are already decoded and leading slashes dropped. */
    private JSONObject route(String[] seg, Map<String, String> form) {
        String endpoint = seg.length > 1 && seg[0].equals("api") ? seg[1] : "";
        String[] rest = Arrays.copyOfRange(seg, Math.min(2, seg.length), seg.length);
        boolean hasRest = Arrays.stream(rest).anyMatch(s -> !s.isEmpty());
        switch (endpoint) {
            case "purchase-stock-login-auth": {
                // !{tag}/{password}/{ip}; a password holding "/" spans the middle segments.
                String tag = rest.length > 0 ? rest[0] : "";
                String password = rest.length > 2 ? String.join("/", Arrays.copyOfRange(rest, 1, rest.length - 1))
                        : rest.length == 2 ? rest[1] : "";
                return store.login(tag, password);
            }
            case "session-logout-authentication":
                return store.logout(String.join("/", rest));
            case "purchase-stock-auto-sugg":
                if (!hasRest) return store.suggest(form);
                // {shop}/{barcode}/search_product_bar_code/{uid}; a barcode holding "/" spans segments.
                if (rest.length < 4) return Store.obj("success", "false", "failure", "Malformed barcode lookup");
                String barcode = String.join("/", Arrays.copyOfRange(rest, 1, rest.length - 2));
                return store.barcode(rest[0], barcode, rest[rest.length - 1]);
            case "save-purchase-stock": return store.savePurchase(form);
            case "update-purchase": return store.updatePurchase(form);
            case "edit-purchase-and-stock": return store.edit(form);
            case "save-stock": return store.saveStock(form);
            case "update-stock": return store.updateStock(form);
            case "physical-stock-taking": return store.physicalCount(form);
            case "purchase-and-stock-history": return store.history(form);
            case "allhistory-stock-valuation": return store.valuation(form);
            case "modechange-stock-valuation": return store.lastPurchasePrice(form);
            case "save-stock-valuation": return store.saveValuation(form);
            case "purchase-and-stock-report": return store.report(form);
            default: return Store.obj("success", "false", "msg", "Unknown endpoint", "data", Store.obj());
        }
    }

    /**
     * Splits the request path after any leading slashes and decodes each segment. The logout URL
     * starts with "//api/", which java.net.URI reads as a host named "api", so the request target
     * is taken as sent rather than through getRawPath().
     */
    private static String[] pathSegments(URI uri) {
        String target = uri.isAbsolute() ? uri.getRawPath() : uri.toString();
        int query = target.indexOf('?');
        String path = (query < 0 ? target : target.substring(0, query)).replaceFirst("^/+", "");
        String[] seg = path.split("/", -1);
        for (int i = 0; i < seg.length; i++) {
            // In a path "+" is a literal plus, not a space.
            seg[i] = URLDecoder.decode(seg[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        return seg;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}

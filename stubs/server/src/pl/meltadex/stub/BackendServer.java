// Stand-in for the app maker's backend, which cannot be had here. One HTTP server on 127.0.0.1 serves every
// host the app names, on one port (their paths do not collide): the REST API (api.outdoor-guide.example,
// ApiService), the premium API (api.hiking-atlas.example, PremiumClient), map tiles (m0/m1.trailguide.example
// /map and /map-xhdpi, and the /ras/ layer host of CachingTileProvider), offline packages
// (m0.offline-tiles.example/off) and photo images (/images/...). Answers are computed from data/trails.json
// (see TrailGraph) and from accounts kept in memory (see Accounts); Tiles draws the images and packages.
package pl.meltadex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request goes through handle, which runs dispatch and turns its outcome into one reply: an
 * ApiError keeps its own status with a JSON message, a number, JSON or state error becomes 400,
 * and any other runtime failure becomes 500. dispatch reads the query, the whole body and, for
 * form-encoded requests, the form fields, then tries the routes in order and answers with the
 * first match, or 404. Non-JSON replies carry a one-day cache header.
 */
public final class BackendServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=UTF-8";

    /** An HTTP error answered with the body {"message": ...} that ApiService.Error reads. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }

        /** Throws an ApiError(status, message) unless ok holds. */
        static void require(boolean ok, int status, String message) {
            if (!ok) {
                throw new ApiError(status, message);
            }
        }
    }

    private record Reply(int status, String type, byte[] body, File file) { }

    private final int requestedPort;
    private final Accounts accounts = new Accounts();
    private final TrailGraph graph;
    private final Tiles tiles = new Tiles();
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer(int port) {
        this.requestedPort = port;
        try {
            this.graph = new TrailGraph(TrailGraph.load(), accounts);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read trails.json", e);
        }
    }

    /** Binds 127.0.0.1 only; port 0 takes any free port (see getPort). */
    public synchronized BackendServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 64);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + requestedPort, e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the app's backend host setting, e.g. "http://127.0.0.1:8765". */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765).start();
        System.out.println("backend stand-in listening on " + server.getUrl());
        Thread.currentThread().join();
    }

    /** A map of the given key/value pairs in order, leaving out null values. */
    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                map.put((String) pairs[i], pairs[i + 1]);
            }
        }
        return map;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The groups of regex when it matches the whole path, else null. */
    private static String[] match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches()) {
            return null;
        }
        String[] groups = new String[m.groupCount()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = m.group(i + 1);
        }
        return groups;
    }

    private static Reply json(Object body) {
        return json(200, body);
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (ApiError e) {
            reply = json(e.status, obj("message", e.getMessage()));
        } catch (NumberFormatException | JsonParseException | IllegalStateException e) {
            reply = json(400, obj("message", "bad request: " + e.getMessage()));
        } catch (RuntimeException e) {
            reply = json(500, obj("message", String.valueOf(e)));
        }
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            if (!reply.type.equals(JSON)) {
                exchange.getResponseHeaders().set("Cache-Control", "max-age=86400");
            }
            long length = reply.file != null ? reply.file.length() : reply.body.length;
            exchange.sendResponseHeaders(reply.status, length == 0 ? -1 : length);
            if (reply.file != null) {
                Files.copy(reply.file.toPath(), out);
            } else {
                out.write(reply.body);
            }
        } finally {
            exchange.close();
        }
    }

    private static void checkTile(String zoom, String x, String y) {
        int z = Integer.parseInt(zoom);
        ApiError.require(z <= 22 && Long.parseLong(x) < 1L << z && Long.parseLong(y) < 1L << z, 404, "no such tile");
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean isForm = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded");
        Map<String, String> form = isForm ? form(body) : Map.of();
        String token = exchange.getRequestHeaders().getFirst("X-Auth-Token");
        boolean get = method.equals("GET"), post = method.equals("POST");
        String[] g;

        // REST API (ApiService)
        if (get && path.equals("/region/list.json")) return json(graph.regions(null));
        if (get && path.equals("/region/offline.json")) return json(graph.regions(tiles));
        if (get && (g = match("/dat/(\\d+)\\.dat", path)) != null) return json(graph.mapData(Long.parseLong(g[0])));
        if (get && (g = match("/node/([^/]+)\\.json", path)) != null) return json(graph.node(g[0]));
        if (get && (g = match("/route/([^/]+)\\.json", path)) != null) return json(graph.routeBySlug(g[0]));
        if (get && path.equals("/route.json")) return json(graph.route(query.get("q"), query.get("t"), null));
        if (get && path.equals("/cgi-bin/route.fcgi")) return json(List.of(graph.route(query.get("q"), null, null)));
        if (get && path.equals("/cgi-bin/search.fcgi")) return json(graph.search(query.get("qn"), query.get("c")));
        if (get && path.equals("/communique.json")) return json(graph.data.communiques);
        if (post && path.equals("/photo.json")) return json(graph.gallery(query.get("q"), Long.parseLong(query.getOrDefault("user_id", "0"))));
        if (post && (g = match("/photo/(\\d+)/like\\.json", path)) != null) return json(accounts.like(token, graph.photo(Integer.parseInt(g[0])).id));
        if (method.equals("DELETE") && (g = match("/photo/(\\d+)/like/(\\d+)\\.json", path)) != null) {
            return json(accounts.unlike(token, graph.photo(Integer.parseInt(g[0])).id, Long.parseLong(g[1])));
        }
        if (post && path.equals("/login.json")) return json(accounts.login(form));
        if (post && path.equals("/register.json")) return json(accounts.register(form));
        if (post && path.equals("/facebook-login.json")) return json(accounts.facebookLogin(form));
        if ((get || method.equals("PUT")) && path.equals("/account/privacy.json")) return json(accounts.privacy(token, get ? null : form));
        if (post && (g = match("/account/(track|route)/sync\\.json", path)) != null) {
            return json(accounts.sync(g[0], token, JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject()));
        }
        if (post && path.equals("/account/premium/trial.json")) accounts.refuseTrial(token, form.get("hardware_id"));

        // Premium API (PremiumClient): no purchase is ever confirmed and no account has orders.
        if (post && path.equals("/account/premium.json")) return json(accounts.premium(token, form.get("hardware_id")));
        if (post && path.equals("/payment/verify.json")) {
            throw new ApiError(form.get("id") == null || form.get("token") == null ? 400 : 402, "purchase cannot be verified");
        }

        // Tiles, offline packages and photos.
        if (get && (g = match("/map(-xhdpi)?/(\\d+)/(\\d+)/(\\d+)\\.png", path)) != null) {
            checkTile(g[1], g[2], g[3]);
            return new Reply(200, "image/png", tiles.png(g[0] != null ? 512 : 256, Tiles.MAP), null);
        }
        if (get && (g = match("/ras/(\\d+)/(\\d+),(\\d+)\\.v\\d+\\.png", path)) != null) {
            checkTile(g[0], g[1], g[2]);
            return new Reply(200, "image/png", tiles.png(512, Tiles.RASTER), null);
        }
        if (get && (g = match("/off/(xhdpi/)?(\\d{7})", path)) != null) {
            return new Reply(200, "application/zip", null, graph.offlinePackage(tiles, Long.parseLong(g[1]), g[0] != null));
        }
        if (get && (g = match("/images/(?:cache/)?p(\\d+)(?:-(\\d+)x(\\d+)s?)?\\.jpg", path)) != null) {
            int id = graph.photo(Integer.parseInt(g[0])).id;
            return new Reply(200, "image/jpeg", Tiles.photo(id, g[1] != null ? Integer.parseInt(g[1]) : 1600, g[2] != null ? Integer.parseInt(g[2]) : 1200), null);
        }
        throw new ApiError(404, "not found: " + method + " " + path);
    }
}

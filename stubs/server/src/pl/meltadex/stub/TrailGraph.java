// Stand-in for the trail data behind the app's backend (api.outdoor-guide.example): regions, per-tile map
// data, nodes, name search, routing (Dijkstra over the trail graph), photo galleries and route notices,
// all computed from data/trails.json.
package pl.meltadex.stub;

import static pl.meltadex.stub.BackendServer.obj;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.*;
import java.util.stream.Collectors;

import pl.meltadex.stub.BackendServer.ApiError;

import static pl.meltadex.stub.BackendServer.ApiError.require;

final class TrailGraph {

    static final class Node { int id; String name, type; double lat, lng; float ele; int region; JsonArray comments, links; }
    static final class Trail { int id, from, to; String colors; List<Integer> communiques; transient List<double[]> pts; transient double km, up, down; }
    static final class Region { int id; String name, symbol; }
    static final class Photo { int id, node, trail; String title, username; }
    static final class NamedRoute { String slug, name; List<Integer> via; }
    static final class Data { List<Region> regions; List<Node> nodes; List<Trail> trails; List<NamedRoute> routes; List<Photo> photos; JsonArray communiques; }

    /** A waypoint farther than this (km) from every node gets no route. */
    private static final double SNAP_KM = 1.0;
    private static final String PHOTO_URL = "https://api.outdoor-guide.example/images/p%d.jpg";

    final Data data;
    private final Accounts accounts;
    private final Map<Integer, Node> nodes = new LinkedHashMap<>();
    private final Map<Integer, Trail> trails = new LinkedHashMap<>();
    private final Map<Integer, Region> regions = new LinkedHashMap<>();
    private final Map<Integer, List<Trail>> adjacent = new HashMap<>();

    TrailGraph(Data data, Accounts accounts) {
        this.data = data;
        this.accounts = accounts;
        data.regions.forEach(r -> regions.put(r.id, r));
        data.nodes.forEach(n -> nodes.put(n.id, n));
        for (Trail t : data.trails) {
            trails.put(t.id, t);
            shape(t);
            adjacent.computeIfAbsent(t.from, k -> new ArrayList<>()).add(t);
            adjacent.computeIfAbsent(t.to, k -> new ArrayList<>()).add(t);
        }
    }

    /** Reads the classpath resource trails.json, or else stubs/server/data/trails.json under the working dir. */
    static Data load() throws IOException {
        InputStream in = TrailGraph.class.getResourceAsStream("/trails.json");
        try (Reader reader = new InputStreamReader(in != null ? in : new FileInputStream("stubs/server/data/trails.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Data.class);
        }
    }

    // ---- geometry -------------------------------------------------------------------------------

    /** Lays out a trail as a gently bent line between its nodes, one point per ~250 m, with a smooth climb. */
    private void shape(Trail t) {
        Node a = node(t.from), b = node(t.to);
        int n = Math.max(2, (int) Math.ceil(km(a.lat, a.lng, b.lat, b.lng) / 0.25));
        double dLat = b.lat - a.lat, dLng = b.lng - a.lng, bend = t.id % 2 == 0 ? 0.08 : -0.08;
        t.pts = new ArrayList<>(List.of(new double[]{a.lat, a.lng, a.ele}));
        for (int i = 1; i <= n; i++) {
            double f = (double) i / n, off = Math.sin(Math.PI * f) * bend, s = f * f * (3 - 2 * f);
            double[] p = t.pts.get(i - 1), q = i == n ? new double[]{b.lat, b.lng, b.ele}
                    : new double[]{a.lat + dLat * f - dLng * off, a.lng + dLng * f + dLat * off, a.ele + (b.ele - a.ele) * s};
            t.pts.add(q);
            t.km += km(p[0], p[1], q[0], q[1]);
            t.up += Math.max(0, q[2] - p[2]);
            t.down += Math.max(0, p[2] - q[2]);
        }
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        return 12742.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Walking time in minutes: 15 min per km plus 1 min per 10 m of ascent. */
    private static int minutes(double km, double ascent) { return (int) Math.round(km * 15 + ascent / 10); }

    /** Tile indices as the app's GeoUtils.toTileCoord computes them (a 256-unit Mercator world). */
    static int tileX(double lng, int zoom) { return (int) Math.floor((lng * 256.0 / 360.0 + 128.0) * (1 << zoom) / 256.0); }

    static int tileY(double lat, int zoom) {
        double sin = Math.sin(Math.toRadians(lat));
        return (int) Math.floor((128.0 - Math.log((1 + sin) / (1 - sin)) * 0.5 * (256.0 / (2 * Math.PI))) * (1 << zoom) / 256.0);
    }

    /** The app's tile id (GeoUtils.quadKey): x bits at even places, y bits at odd ones, a marker bit at 2 * zoom. */
    static long quadKey(int x, int y, int zoom) {
        long key = 1L << (zoom * 2);
        for (int i = 0; i < zoom; i++) {
            key |= (long) (x >> i & 1) << (2 * i) | (long) (y >> i & 1) << (2 * i + 1);
        }
        return key;
    }

    /** x and y of a zoom-10 package key (GeoUtils.tileKey), or null when the key is not one. */
    static int[] packageTile(long key) {
        int[] tile = {0, 0};
        for (int i = 0; i < 10; i++) {
            tile[0] |= (int) (key >> (2 * i) & 1) << i;
            tile[1] |= (int) (key >> (2 * i + 1) & 1) << i;
        }
        return key >> 20 == 1 ? tile : null;
    }

    // ---- nodes, search, map data, regions --------------------------------------------------------

    private Node node(int id) {
        return Optional.ofNullable(nodes.get(id)).orElseThrow(() -> new ApiError(404, "node not found: " + id));
    }

    private Map<String, Object> nodeJson(Node n) {
        return obj("id", n.id, "name", n.name, "type", n.type, "region", regions.get(n.region).name,
                "latitude", n.lat, "longitude", n.lng, "elevation", n.ele);
    }

    /** Slugs are a node id, "id-anything", or the node's name in lower case with dashes. */
    Map<String, Object> node(String slug) {
        String id = slug.replaceFirst("^(\\d+)(-.*)?$", "$1");
        Node n = nodes.values().stream().filter(c -> id.equals(String.valueOf(c.id)) || slugOf(c.name).equals(slug)).findFirst()
                .orElseThrow(() -> new ApiError(404, "node not found: " + slug));
        Map<String, Object> json = nodeJson(n);
        json.putAll(obj("comments", n.comments, "links", n.links));
        data.photos.stream().filter(p -> p.node == n.id).findFirst().ifPresent(p -> json.put("sample_photo", photoJson(p, 0)));
        return json;
    }

    private static String norm(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private static String slugOf(String name) { return norm(name).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""); }

    private static double[] latLng(String s) {
        if (s == null || !s.matches("\\s*-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?\\s*")) {
            return null;
        }
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    /**
     * Nodes whose name matches qn (exact, then prefix, then word start, then anywhere; accents and case
     * ignored), nearest first to c ("lat,lng") when given. An empty qn with a location lists the nearest nodes.
     */
    List<Map<String, Object>> search(String qn, String c) {
        String needle = norm(qn);
        double[] at = latLng(c);
        List<Object[]> hits = new ArrayList<>();
        for (Node n : nodes.values()) {
            String name = norm(n.name);
            int rank = needle.isEmpty() ? (at == null ? -1 : 0) : name.equals(needle) ? 0 : name.startsWith(needle) ? 1
                    : name.contains(" " + needle) ? 2 : name.contains(needle) ? 3 : -1;
            if (rank >= 0) {
                hits.add(new Object[]{rank, at == null ? 0.0 : km(at[0], at[1], n.lat, n.lng), n});
            }
        }
        hits.sort(Comparator.<Object[], Integer>comparing(h -> (Integer) h[0]).thenComparing(h -> (Double) h[1])
                .thenComparing(h -> ((Node) h[2]).name));
        return hits.stream().limit(10).map(h -> {
            Map<String, Object> json = nodeJson((Node) h[2]);
            json.put("distance", round((Double) h[1], 100));
            return json;
        }).collect(Collectors.toList());
    }

    /** Lowest zoom (11-14) at which a node's marker is shown: villages and huts first, junctions last. */
    private static int minZoom(Node n) {
        return switch (n.type) {
            case "place", "shelter" -> 11;
            case "base", "cave" -> 12;
            default -> 13;
        };
    }

    /** Nodes inside one zoom-10 package tile and, per zoom 11-14 quad key, the ids shown on that tile. */
    Map<String, Object> mapData(long key) {
        int[] tile = packageTile(key);
        require(tile != null, 404, "not a map data tile: " + key);
        Map<String, Object> out = new TreeMap<>();
        Map<String, List<Integer>> tree = new TreeMap<>();
        for (Node n : nodes.values()) {
            if (tileX(n.lng, 10) == tile[0] && tileY(n.lat, 10) == tile[1]) {
                out.put(String.valueOf(n.id), nodeJson(n));
                for (int z = minZoom(n); z <= 14; z++) {
                    tree.computeIfAbsent(String.valueOf(quadKey(tileX(n.lng, z), tileY(n.lat, z), z)), k -> new ArrayList<>()).add(n.id);
                }
            }
        }
        return obj("nodes", out, "tree", tree);
    }

    /** Package files (zoom-10 tile keys) that cover a region's nodes with a margin of 0.01 degree. */
    private Set<Long> regionFiles(Region r) {
        Set<Long> files = new TreeSet<>();
        for (Node n : nodes.values()) {
            for (int corner = 0; corner < 4 && n.region == r.id; corner++) {
                files.add(quadKey(tileX(n.lng + (corner % 2 == 0 ? -0.01 : 0.01), 10), tileY(n.lat + (corner < 2 ? -0.01 : 0.01), 10), 10));
            }
        }
        return files;
    }

    /** Regions with their bounds; with tiles given also the package files and their sizes (plain and xhdpi). */
    List<Map<String, Object>> regions(Tiles tiles) throws IOException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Region r : regions.values()) {
            DoubleSummaryStatistics lat = nodes.values().stream().filter(n -> n.region == r.id).mapToDouble(n -> n.lat).summaryStatistics();
            DoubleSummaryStatistics lng = nodes.values().stream().filter(n -> n.region == r.id).mapToDouble(n -> n.lng).summaryStatistics();
            Map<String, Object> json = obj("id", r.id, "name", r.name, "bounds", obj("southwest", obj("latitude", lat.getMin(), "longitude",
                    lng.getMin()), "northeast", obj("latitude", lat.getMax(), "longitude", lng.getMax())));
            if (tiles != null) {
                long size = 0, sizeXhdpi = 0;
                for (long file : regionFiles(r)) {
                    size += offlinePackage(tiles, file, false).length();
                    sizeXhdpi += offlinePackage(tiles, file, true).length();
                }
                json.putAll(obj("files", regionFiles(r).stream().map(String::valueOf).collect(Collectors.toList()), "size", size,
                        "size_xhdpi", sizeXhdpi));
            }
            out.add(json);
        }
        return out;
    }

    File offlinePackage(Tiles tiles, long key, boolean xhdpi) throws IOException {
        require(regions.values().stream().anyMatch(r -> regionFiles(r).contains(key)), 404, "no offline package: " + key);
        return tiles.offlinePackage(key, xhdpi, BackendServer.GSON.toJson(mapData(key)));
    }

    // ---- photos ---------------------------------------------------------------------------------

    Photo photo(int id) {
        return data.photos.stream().filter(p -> p.id == id).findFirst().orElseThrow(() -> new ApiError(404, "photo not found: " + id));
    }

    Map<String, Object> photoJson(Photo p, long userId) {
        String place = p.node > 0 ? node(p.node).name : node(trails.get(p.trail).from).name + " - " + node(trails.get(p.trail).to).name;
        return obj("id", p.id, "title", p.title, "place", place, "likes_count", accounts.likesCount(p.id),
                "user_like", accounts.userLike(p.id, userId), "username", p.username, "url", String.format(Locale.US, PHOTO_URL, p.id));
    }

    /** Photos of the nodes ("12n") and trails ("5t") named in a comma-separated query. */
    Map<String, Object> gallery(String q, long userId) {
        List<String> tokens = List.of(q == null ? new String[0] : q.split(","));
        return obj("photos", data.photos.stream().filter(p -> tokens.contains(p.node + "n") || tokens.contains(p.trail + "t"))
                .map(p -> photoJson(p, userId)).collect(Collectors.toList()));
    }

    // ---- routing --------------------------------------------------------------------------------

    /** Cost in minutes of walking trail t starting at node from. */
    private static double cost(Trail t, int from) { return minutes(t.km, t.from == from ? t.up : t.down); }

    /** Dijkstra from a to b: steps {trail id, node id} after a, or null when b cannot be reached. */
    private List<int[]> path(int a, int b) {
        Map<Integer, Double> best = new HashMap<>(Map.of(a, 0.0));
        Map<Integer, int[]> prev = new HashMap<>();
        PriorityQueue<double[]> queue = new PriorityQueue<>(Comparator.comparingDouble(x -> x[0]));
        queue.add(new double[]{0, a});
        while (!queue.isEmpty()) {
            double[] top = queue.poll();
            int at = (int) top[1];
            if (at == b) {
                LinkedList<int[]> steps = new LinkedList<>();
                for (int n = b; n != a; n = prev.get(n)[1]) {
                    steps.addFirst(new int[]{prev.get(n)[0], n});
                }
                return steps;
            }
            for (Trail t : top[0] > best.get(at) ? List.<Trail>of() : adjacent.getOrDefault(at, List.of())) {
                int next = t.from == at ? t.to : t.from;
                double d = top[0] + cost(t, at);
                if (d < best.getOrDefault(next, Double.MAX_VALUE)) {
                    best.put(next, d);
                    prev.put(next, new int[]{t.id, at});
                    queue.add(new double[]{d, next});
                }
            }
        }
        return null;
    }

    /** Appends the shortest path from the last node to node to; 404 when there is none. */
    private void walk(List<Integer> seqNodes, List<Integer> seqTrails, int to) {
        int from = seqNodes.get(seqNodes.size() - 1);
        List<int[]> steps = from == to ? List.of() : path(from, to);
        require(steps != null, 404, "no route between " + node(from).name + " and " + node(to).name);
        steps.forEach(step -> {
            seqTrails.add(step[0]);
            seqNodes.add(step[1]);
        });
    }

    private int nearestNode(double lat, double lng) {
        Node best = nodes.values().stream().min(Comparator.comparingDouble(n -> km(lat, lng, n.lat, n.lng))).orElseThrow();
        require(km(lat, lng, best.lat, best.lng) <= SNAP_KM, 404, String.format(Locale.US, "no trail near %.5f,%.5f", lat, lng));
        return best.id;
    }

    Map<String, Object> routeBySlug(String slug) {
        NamedRoute r = data.routes.stream().filter(x -> x.slug.equals(slug)).findFirst().orElseThrow(() -> new ApiError(404, "route not found: " + slug));
        return route(r.via.stream().map(id -> id + "n").collect(Collectors.joining(",")), null, r.name);
    }

    /**
     * Shortest route through the waypoints of q: node tokens "12n,5t,13n" (a "t" token makes the route walk that
     * trail) or "lat,lng;lat,lng;..." (each snapped to the nearest node). 404 when no path joins them.
     */
    Map<String, Object> route(String q, String type, String name) {
        String query = q == null ? "" : q.trim();
        List<Integer> seqNodes = new ArrayList<>(), seqTrails = new ArrayList<>();
        if (query.matches("\\d+n(,\\d+[nt])*,\\d+n")) {
            Trail forced = null;
            for (String token : query.split(",")) {
                int id = Integer.parseInt(token.substring(0, token.length() - 1));
                if (token.endsWith("t")) {
                    forced = Optional.ofNullable(trails.get(id)).orElseThrow(() -> new ApiError(404, "trail not found: " + id));
                } else if (seqNodes.isEmpty()) {
                    seqNodes.add(node(id).id);
                } else {
                    if (forced != null) {
                        // The trail is entered at its end nearer to where the route stands.
                        Node last = node(seqNodes.get(seqNodes.size() - 1)), from = node(forced.from), to = node(forced.to);
                        int near = km(last.lat, last.lng, from.lat, from.lng) <= km(last.lat, last.lng, to.lat, to.lng) ? from.id : to.id;
                        walk(seqNodes, seqTrails, near);
                        seqTrails.add(forced.id);
                        seqNodes.add(near == forced.from ? forced.to : forced.from);
                        forced = null;
                    }
                    walk(seqNodes, seqTrails, node(id).id);
                }
            }
        } else if (query.matches("-?\\d+(\\.\\d+)?,-?\\d+(\\.\\d+)?(;-?\\d+(\\.\\d+)?,-?\\d+(\\.\\d+)?)+")) {
            for (String point : query.split(";")) {
                double[] ll = latLng(point);
                int id = nearestNode(ll[0], ll[1]);
                if (seqNodes.isEmpty()) {
                    seqNodes.add(id);
                } else {
                    walk(seqNodes, seqTrails, id);
                }
            }
        } else {
            throw new ApiError(400, "invalid route query: " + query);
        }
        require(!seqTrails.isEmpty(), 404, "route not found: start and end are the same place");
        return buildRoute(seqNodes, seqTrails, query, type == null ? "foot" : type, name);
    }

    /** Zigzag value written in 5-bit chunks, most significant first, the last one flagged with 0x20 ('0' based). */
    private static void encode(StringBuilder sb, long v) {
        long z = (v << 1) ^ (v >> 63);
        int chunks = 1;
        while (z >>> (5 * chunks) != 0) {
            chunks++;
        }
        for (int i = chunks - 1; i >= 0; i--) {
            sb.append((char) ('0' + ((z >>> (5 * i)) & 31) + (i == 0 ? 32 : 0)));
        }
    }

    private static double round(double v, double scale) { return Math.round(v * scale) / scale; }

    private Map<String, Object> buildRoute(List<Integer> seqNodes, List<Integer> seqTrails, String query, String type, String name) {
        List<Map<String, Object>> segments = new ArrayList<>(), got = new ArrayList<>();
        StringBuilder encoded = new StringBuilder(), elevations = new StringBuilder();
        long[] last = {0, 0, 0};
        double totalKm = 0, ascent = 0, descent = 0;
        int totalMin = 0;
        Set<Integer> regionIds = new LinkedHashSet<>();
        for (int i = 0; i < seqNodes.size(); i++) {
            Node n = node(seqNodes.get(i));
            Trail t = i < seqTrails.size() ? trails.get(seqTrails.get(i)) : null;
            regionIds.add(n.region);
            double rank = n.ele / 1000.0 + ("place".equals(n.type) ? 3 : "shelter".equals(n.type) ? 2 : "node".equals(n.type) ? 0 : 1);
            Map<String, Object> seg = obj("node_id", n.id, "node_name", n.name, "node_icon", n.type, "latitude", n.lat,
                    "longitude", n.lng, "elevation", n.ele, "rank", round(rank, 1000), "total_distance", round(totalKm, 1000),
                    "total_time", totalMin, "type", t != null ? "trail" : "node");
            // Each trail's points start with the node that ends the previous one, so every node but the
            // first is written twice: that repeat is where the app splits the line into segments.
            List<double[]> pts = new ArrayList<>(t == null ? List.of(new double[]{n.lat, n.lng, n.ele}) : t.pts);
            if (t != null) {
                boolean forward = t.from == n.id;
                double up = forward ? t.up : t.down, down = forward ? t.down : t.up;
                if (!forward) {
                    Collections.reverse(pts);
                }
                seg.putAll(obj("trail_id", t.id, "distance", round(t.km, 1000), "time", minutes(t.km, up), "time_back", minutes(t.km, down),
                        "colors", t.colors, "communiques_ids", t.communiques == null ? null
                                : t.communiques.stream().map(String::valueOf).collect(Collectors.joining(","))));
                Region region = regions.get(n.region);
                got.add(obj("name", n.name + " - " + node(forward ? t.to : t.from).name, "distance", round(t.km, 10), "ascent", Math.round(up),
                        "region_symbol", region.symbol, "region_name", region.name, "got_points", Math.round(t.km + up / 100)));
                totalKm += t.km;
                totalMin += minutes(t.km, up);
                ascent += up;
                descent += down;
            }
            for (double[] p : pts) {
                long[] next = {Math.round(p[0] * 1e7), Math.round(p[1] * 1e7), Math.round(p[2] * 100)};
                encode(encoded, next[0] - last[0]);
                encode(encoded, next[1] - last[1]);
                encode(elevations, next[2] - last[2]);
                last = next;
            }
            segments.add(seg);
        }
        Photo sample = data.photos.stream().filter(p -> seqNodes.contains(p.node) || seqTrails.contains(p.trail)).findFirst().orElse(null);
        return obj("name", name != null ? name : node(seqNodes.get(0)).name + " - " + node(seqNodes.get(seqNodes.size() - 1)).name,
                "type", type, "query", query, "segments", segments, "got_segments", got, "encoded", encoded.toString(),
                "elevations", elevations.toString(), "time", totalMin, "distance", round(totalKm, 1000), "ascent", Math.round(ascent),
                "descent", Math.round(descent), "regions", regionIds.stream().map(String::valueOf).collect(Collectors.joining(",")),
                "sample_photo", sample == null ? null : photoJson(sample, 0));
    }
}

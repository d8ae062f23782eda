// Stand-in for the accounts side of the app's backend (api.outdoor-guide.example and the premium API
// api.hiking-atlas.example): register, password and Facebook login, auth tokens, privacy consent, route and
// track sync stores, photo likes, and premium answers that grant nothing. Everything is kept in memory.
package pl.meltadex.stub;

import static pl.meltadex.stub.BackendServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;

import pl.meltadex.stub.BackendServer.ApiError;

import static pl.meltadex.stub.BackendServer.ApiError.require;

final class Accounts {

    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final Set<String> CONSENTS = Set.of("true", "false", "pending", "unknown");
    /** Most items one sync answer carries; the rest follow in PENDING rounds. */
    private static final int SYNC_PAGE = 25;

    private static final class User { long id; String username, email, salt, hash, deviceId, facebookToken, consent = "unknown"; }

    private final Map<String, User> byLogin = new HashMap<>(), byToken = new HashMap<>(), byFacebook = new HashMap<>();
    private final Map<String, TreeMap<Long, JsonObject>> stores = new HashMap<>();
    private final Map<Long, long[]> likes = new LinkedHashMap<>();
    private final Set<String> trialRefused = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 1, nextLikeId = 1, nextRemoteId = 1, lastStamp;

    private static String lower(String s) { return s == null ? null : s.trim().toLowerCase(Locale.ROOT); }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static boolean isEmail(String s) { return s != null && s.trim().matches(EMAIL); }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String hash(String salt, String password) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private User user(String token) {
        User u = token == null ? null : byToken.get(token);
        require(u != null, 401, "invalid auth token");
        return u;
    }

    /** The user id behind an X-Auth-Token; 401 when the token is unknown. */
    synchronized long auth(String token) { return user(token).id; }

    private Map<String, Object> userJson(User u, String token) {
        return obj("id", u.id, "username", u.username, "email", u.email, "auth_token", token, "device_id", u.deviceId,
                "status", "active", "privacy_consent", u.consent, "premium", premium(u, null));
    }

    /** A new token for every login; earlier tokens of the user stay valid. */
    private Map<String, Object> session(User u, Map<String, String> form) {
        u.deviceId = !blank(form.get("device_id")) ? form.get("device_id") : u.deviceId != null ? u.deviceId : randomHex(8);
        String token = randomHex(20);
        byToken.put(token, u);
        return userJson(u, token);
    }

    private User create(String username, String email) {
        User u = new User();
        u.id = nextUserId++;
        u.username = username;
        u.email = email;
        byLogin.put(lower(email), u);
        if (username != null) {
            byLogin.put(lower(username), u);
        }
        return u;
    }

    private static void fail(List<String> errors) { require(errors.isEmpty(), 401, String.join(",", errors)); }

    /** Errors are 401 with the app's messages, several joined by commas. */
    synchronized Map<String, Object> register(Map<String, String> form) {
        String username = form.get("username"), email = form.get("email"), password = form.get("password");
        List<String> errors = new ArrayList<>();
        if (!isEmail(email) || byLogin.containsKey(lower(email))) {
            errors.add(isEmail(email) ? "email already exists" : "invalid email");
        }
        if (blank(username) || blank(password) || byLogin.containsKey(lower(username))) {
            errors.add(blank(username) || blank(password) ? "invalid username or password" : "username already exists");
        }
        if (!"true".equals(form.get("privacy_consent"))) {
            errors.add("privacy consent required");
        }
        fail(errors);
        User u = create(username.trim(), email.trim());
        u.salt = randomHex(8);
        u.hash = hash(u.salt, password);
        u.consent = "true";
        return session(u, form);
    }

    /** Username or email with the password. */
    synchronized Map<String, Object> login(Map<String, String> form) {
        User u = byLogin.get(lower(form.get("username")));
        require(u != null && u.hash != null && form.get("password") != null && u.hash.equals(hash(u.salt, form.get("password"))), 401, "invalid username or password");
        return session(u, form);
    }

    /**
     * The Facebook access token cannot be checked here, so it stands for the Facebook identity. A new identity needs
     * a valid email that no other account holds and the privacy consent.
     */
    synchronized Map<String, Object> facebookLogin(Map<String, String> form) {
        String token = form.get("access_token"), email = form.get("email"), consent = form.get("privacy_consent");
        require(!blank(token), 401, "invalid facebook access token");
        User u = byFacebook.get(token);
        if (u == null) {
            User holder = email == null ? null : byLogin.get(lower(email));
            List<String> errors = new ArrayList<>();
            if (!isEmail(email) || holder != null) {
                errors.add(!isEmail(email) ? "invalid email" : holder.facebookToken == null ? "user already registered" : "user already registered and connected");
            }
            if (!"true".equals(consent)) {
                errors.add("privacy consent required");
            }
            fail(errors);
            u = create(null, email.trim());
            u.facebookToken = token;
            byFacebook.put(token, u);
        }
        u.consent = "true".equals(consent) ? "true" : u.consent;
        return session(u, form);
    }

    /** GET (form null) reads the consent; PUT sets it and, when given, the email. */
    synchronized Map<String, Object> privacy(String token, Map<String, String> form) {
        User u = user(token);
        if (form != null) {
            String consent = form.get("privacy_consent"), email = form.get("email");
            User holder = blank(email) ? null : byLogin.get(lower(email));
            require(blank(email) || (isEmail(email) && (holder == null || holder == u)), 401, isEmail(email) ? "email already exists" : "invalid email");
            require(CONSENTS.contains(consent), 400, "invalid privacy consent: " + consent);
            if (!blank(email)) {
                byLogin.remove(lower(u.email));
                u.email = email.trim();
                byLogin.put(lower(u.email), u);
            }
            u.consent = consent;
        }
        return userJson(u, null);
    }

    private static long number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsJsonPrimitive().isBoolean() ? (e.getAsBoolean() ? 1 : 0) : e.getAsLong();
    }

    /**
     * Stores the sent items (new ones get a remote id, deleted ones become tombstones) and answers each with its
     * stored copy under the client's id, plus with id 0 the stored items the client lacks: those changed after
     * last_synced, or while paging those above last_remote_id. One stamp per request marks what it changed.
     */
    synchronized Map<String, Object> sync(String kind, String token, JsonObject request) {
        User u = user(token);
        TreeMap<Long, JsonObject> store = stores.computeIfAbsent(kind + ":" + u.id, k -> new TreeMap<>());
        long lastSynced = number(request, "last_synced"), lastRemoteId = number(request, "last_remote_id");
        long stamp = lastStamp = Math.max(System.currentTimeMillis() / 1000, lastStamp + 1);
        List<JsonObject> items = new ArrayList<>();
        Set<Long> sent = new HashSet<>();
        for (JsonElement element : request.has("items") ? request.getAsJsonArray("items") : new JsonArray()) {
            JsonObject item = element.getAsJsonObject(), saved = new JsonObject();
            long remoteId = store.containsKey(number(item, "remote_id")) ? number(item, "remote_id") : 0;
            boolean deleted = number(item, "deleted") != 0;
            if (deleted && remoteId == 0) {
                continue;
            } else if (!deleted) {
                remoteId = remoteId != 0 ? remoteId : nextRemoteId++;
                saved = item.deepCopy();
                saved.remove("id");
                saved.addProperty("user_id", u.id);
                if ("track".equals(kind) && (!saved.has("slug") || saved.get("slug").isJsonNull())) {
                    saved.addProperty("slug", "t" + remoteId + "-" + randomHex(3));
                }
            }
            saved.addProperty("deleted", deleted);
            saved.addProperty("remote_id", remoteId);
            saved.addProperty("updated", stamp);
            saved.addProperty("dirty", false);
            store.put(remoteId, saved);
            sent.add(remoteId);
            if (!deleted) {
                JsonObject echo = saved.deepCopy();
                echo.add("id", item.get("id"));
                items.add(echo);
            }
        }
        List<JsonObject> missing = new ArrayList<>();
        store.forEach((remoteId, s) -> {
            boolean known = lastRemoteId > 0 ? remoteId <= lastRemoteId : number(s, "updated") <= lastSynced;
            boolean pointless = number(s, "deleted") != 0 && (lastRemoteId > 0 || lastSynced == 0);
            if (!sent.contains(remoteId) && !known && !pointless) {
                missing.add(s);
            }
        });
        boolean more = missing.size() > SYNC_PAGE;
        for (JsonObject s : missing.subList(0, Math.min(SYNC_PAGE, missing.size()))) {
            JsonObject copy = s.deepCopy();
            copy.addProperty("id", 0);
            items.add(copy);
        }
        return obj("status", more ? "1" : "0", "last_remote_id", more ? number(missing.get(SYNC_PAGE - 1), "remote_id") : 0, "items", items);
    }

    private Long likeOf(int photoId, long userId) {
        return likes.entrySet().stream().filter(e -> e.getValue()[0] == photoId && e.getValue()[1] == userId).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    private static Map<String, Object> likeJson(long id, int photoId) { return obj("id", id, "likeable_type", "photo", "likeable_id", photoId); }

    synchronized Map<String, Object> like(String token, int photoId) {
        long userId = auth(token);
        Long id = likeOf(photoId, userId);
        if (id == null) {
            likes.put(id = nextLikeId++, new long[]{photoId, userId});
        }
        return likeJson(id, photoId);
    }

    /** Answers with a like of id 0, which the app reads as "no like". */
    synchronized Map<String, Object> unlike(String token, int photoId, long likeId) {
        long userId = auth(token);
        require(Objects.equals(likeOf(photoId, userId), likeId), 404, "like not found: " + likeId);
        likes.remove(likeId);
        return likeJson(0, photoId);
    }

    synchronized int likesCount(int photoId) { return (int) likes.values().stream().filter(l -> l[0] == photoId).count(); }

    synchronized Map<String, Object> userLike(int photoId, long userId) {
        Long id = userId > 0 ? likeOf(photoId, userId) : null;
        return id == null ? null : likeJson(id, photoId);
    }

    /** No orders ever. The trial counts as available until its activation was refused for the user or device. */
    synchronized Map<String, Object> premium(String token, String hardwareId) {
        return premium(token == null ? null : user(token), hardwareId);
    }

    private Map<String, Object> premium(User u, String hardwareId) {
        boolean refused = (u != null && trialRefused.contains("u" + u.id)) || (hardwareId != null && trialRefused.contains("h" + hardwareId));
        return obj("orders", List.of(), "is_trial_available", !refused, "refreshed_at", System.currentTimeMillis());
    }

    /** Trial activation is always refused with 403, and remembered so the trial reads as unavailable after. */
    synchronized void refuseTrial(String token, String hardwareId) {
        trialRefused.add("u" + auth(token));
        trialRefused.add("h" + hardwareId);
        throw new ApiError(403, "trial is not available");
    }
}

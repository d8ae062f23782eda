package pl.meltadex.app.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one place that reads the backend host setting: the system property meltadex.backend (e.g.
 * "http://127.0.0.1:8765"). When it is set, URLs on the hosts the app names (API, premium API, map
 * tiles, offline packages, photos) go to that address instead; other URLs stay as they are.
 */
public final class BackendHost {

    public static final String PROPERTY = "meltadex.backend";

    private static final Pattern BACKEND_URL = Pattern.compile(
            "^https?://(?:api\\.outdoor-guide\\.example|api\\.hiking-atlas\\.example|m\\d+\\.trailguide\\.example"
                    + "|m\\d+\\.mapa-turystyczna\\.pl|m\\d+\\.offline-tiles\\.example)(?::\\d+)?(?=/|$)",
            Pattern.CASE_INSENSITIVE);

    private BackendHost() {
    }

    /**
     * Replaces the scheme and host of url with the setting when url is on one of the app's hosts;
     * without the setting (or for other hosts, or null) url is returned unchanged.
     */
    public static String url(String url) {
        String backend = System.getProperty(PROPERTY);
        if (url == null || backend == null || backend.isEmpty()) {
            return url;
        }
        Matcher matcher = BACKEND_URL.matcher(url);
        if (!matcher.find()) {
            return url;
        }
        // A trailing slash in the setting would double the one the path starts with.
        String base = backend.endsWith("/") ? backend.substring(0, backend.length() - 1) : backend;
        return base + url.substring(matcher.end());
    }
}

/*
 * Serves raster tiles to a Google Maps tile overlay from three sources in turn. First comes a
 * downloaded offline package, then the tile server through an OkHttp client with a disk cache.
 * Last, when offline at zoom 17 or 18 with a package present, it returns a bundled placeholder
 * image. getTile blocks on the calling thread: TileDownloader starts each download asynchronously
 * through OkHttp, and TileConnection waits on a latch for the bytes. A count of requests in flight
 * drives the callback, with a delayed refresh when work starts and onTileReady when all of it
 * ends. A tile that fails again after a long gap clears the failure record and triggers
 * onCacheCleared.
 */
package pl.meltadex.app.map;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import app.core.Logger;

import app.permission.IoUtils;
import app.permission.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import pl.meltadex.app.api.BackendHost;
import pl.meltadex.app.offline.DownloadMapsService;

import premium.PremiumFeatures;

public class MapTileProvider implements TileProvider {

    static final String userAgent = String.format("TrailGuide/%s (Android; %s)",
            "1.13.7", "pl.meltadex.app");
    /**
     * Requests accept a cached response up to an hour old.
     */
    private static final CacheControl cacheControl = new CacheControl.Builder()
            .maxAge(3600, TimeUnit.SECONDS).build();

    /**
     * Created on the constructing thread's looper, so every callback runs there; the constructor
     * therefore needs a thread with a looper.
     */
    private final Handler handler = new Handler();
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            callback.onDelayedRefresh();
        }
    };
    private final AtomicInteger pendingRequests;
    private final Context appContext;
    private final MapDataService mapDataService;
    private final TileDownloader downloader;
    private final int tileSize;
    private final String urlTemplate;
    /**
     * Maps each tile id to the time of its last failure, in milliseconds.
     */
    private final ConcurrentHashMap failedTiles;
    private LatLngBounds bounds;
    private float zoom;
    private Tile offlineTile17;
    private Tile offlineTile18;
    private TileCallback callback;

    MapTileProvider(Context context) {
        this.appContext  = context.getApplicationContext();
        this.mapDataService = MapDataService.getInstance(context);
        this.pendingRequests = new AtomicInteger();
        this.failedTiles = new ConcurrentHashMap<Long, Long>();
        this.downloader = new TileDownloader(new File(context.getCacheDir(), "tile_cache"));
        // Screens denser than baseline get 512 px tiles from the high-density path; other screens
        // get 256 px tiles.
        if (context.getResources().getDisplayMetrics().density > 1.0) {
            this.tileSize = 512;
            this.urlTemplate = "https://m%d.trailguide.example/map-xhdpi/%d/%d/%d.png";
        } else {
            this.tileSize = 256;
            this.urlTemplate = "https://m%d.trailguide.example/map/%d/%d/%d.png";
        }
        // The placeholders are read into memory once. A failed read leaves that tile null, and
        // getTile can then return that null.
        InputStream in17 = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in17 = context.getAssets().open("tile_offline_zoom_17.png");
            IoUtils.copy(in17, out);
            offlineTile17 = new Tile(256, 256, out.toByteArray());
        } catch (IOException e) {
            offlineTile17 = null;
        } finally {
            IoUtils.closeQuietly(in17);
        }
        InputStream in18 = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in18 = context.getAssets().open("tile_offline_zoom_18.png");
            IoUtils.copy(in18, out);
            offlineTile18 = new Tile(256, 256, out.toByteArray());
        } catch (IOException e) {
            offlineTile18 = null;
        } finally {
            IoUtils.closeQuietly(in18);
        }
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // NO_TILE tells the map there is no tile here, so the map does not ask again; the null
        // returned below means the tile is not available right now.
        if (zoom < 8 || zoom > 18) {
            return NO_TILE;
        }
        long tileId = GeoUtils.quadKey(x, y, zoom);
        // While other requests are in flight, tiles off the current zoom level or outside the
        // visible bounds are skipped. For example, with camera zoom 14.6, a zoom 15 tile returns
        // null and counts as a failure.
        if (pendingRequests.get() > 0) {
            if (zoom != Math.floor(this.zoom)
                    || !GeoUtils.boundsIntersect(bounds, GeoUtils.tileBounds(new WorldPoint(x, y), zoom))) {
                recordTile(tileId, false);
                return null;
            }
        }
        InputStream inputStream = null;
        try {
            // Paired with onRequestFinished in the finally block, so every return path below
            // lowers the count.
            onRequestStarted();
            // Packages hold levels 10 to 16 only. The package file is found by tile key, and the
            // image entry is named by the quad key plus .png.
            if (PremiumFeatures.offlineMaps.isAvailable()
                    && zoom >= 10 && zoom <= 16) {
                ZipFile zipFile = mapDataService.getZipFileForTile(x, y, zoom);
                if (zipFile != null) {
                    ZipEntry entry = zipFile.getEntry(String.format(Locale.US, "%d.png", tileId));
                    if (entry != null) {
                        try {
                            inputStream = zipFile.getInputStream(entry);
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            IoUtils.copy(inputStream, out);
                            recordTile(tileId, true);
                            // Package images are sized as 256 px whatever tileSize is.
                            return new Tile(256, 256, out.toByteArray());
                        } catch (IOException e) {
                            Logger.logThrowableWithMessage(e, "cannot load offline map tile (%d.png)", tileId);
                        } finally {
                            IoUtils.closeQuietly(inputStream);
                        }
                    } else {
                        Logger.debug("tile doesn't exist (%d.png) in '%s' package",
                                tileId, GeoUtils.tileKey(x, y, zoom));
                    }
                }
            }
            if (NetworkUtils.isOnline(this.appContext)) {
                try {
                    // the server number alternates between 0 and 1 from tile to tile
                    URL url = new URL(null, BackendHost.url(String.format(Locale.US,
                            urlTemplate, (x + y) & 1, zoom, x, y)), downloader);
                    // getContent opens a TileConnection through the downloader and blocks up to
                    // three seconds for its bytes; a timeout or a failed download throws
                    // IOException.
                    byte[] data = (byte[]) url.getContent();
                    recordTile(tileId, true);
                    return new Tile(tileSize, tileSize, data);
                } catch (IOException e) {
                    Logger.logThrowableWithMessage(e, "cannot load online map tile (%d.png)", tileId);
                }
            }
            // When offline at 17 or 18 with the covering package downloaded, the placeholder for
            // that zoom is returned; this path records neither success nor failure.
            if (zoom > 16 && !NetworkUtils.isOnline(appContext)) {
                long tileKey = GeoUtils.tileKey(x, y, zoom);
                if (DownloadMapsService.listDownloadedFiles(appContext).contains(String.valueOf(tileKey))) {
                    return zoom == 17 ? offlineTile17 : offlineTile18;
                }
            }
            // Every source failed, so returning null lets the map try again later.
            recordTile(tileId, false);
            return null;
        } finally {
            onRequestFinished();
        }
    }

    private void onRequestFinished() {
        // Acts only when the last getTile finishes and no download is still waiting; it then
        // cancels the pending delayed refresh and posts onTileReady.
        if (pendingRequests.decrementAndGet() == 0
                && downloader.pending.isEmpty()) {
            if (callback != null) {
                handler.removeCallbacks(refreshRunnable);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyTileReady();
                    }
                });
            }
        }
    }

    private void onRequestStarted() {
        // The first request of a burst schedules onDelayedRefresh one second out, unless the burst
        // ends first.
        if (pendingRequests.getAndIncrement() == 0
                && callback != null) {
            handler.postDelayed(refreshRunnable, 1000L);
        }
    }

    private void notifyTileReady() {
        callback.onTileReady();
    }

    private void notifyCacheCleared() {
        callback.onCacheCleared();
    }

    void setViewport(float zoom, LatLngBounds bounds) {
        this.zoom = zoom;
        this.bounds = bounds;
    }

    void setCallback(TileCallback callback) {
        this.callback = callback;
    }

    /**
     * A success removes the tile's record. A failure stores the current time, and if the same tile
     * had already failed more than 50 s earlier, all records are cleared and onCacheCleared is
     * posted. For example, failures at 0 and 60000 ms clear the records, while failures at 0 and
     * 10000 ms only update the time.
     */
    private void recordTile(long tileId, boolean isSuccess) {
        if (isSuccess) {
            failedTiles.remove(tileId);
            return;
        }
        long time = System.currentTimeMillis();
        Long lastFailedTimeMs = (Long) failedTiles.put(tileId, time);
        if (lastFailedTimeMs != null && (time - lastFailedTimeMs) > 50000) {
            failedTiles.clear();
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCacheCleared();
                    }
                });
            }
        }
    }

    /**
     * Serves as the URL handler for tile URLs and as the OkHttp callback; pending maps each URL
     * string to the connection waiting for it.
     */
    private static class TileDownloader extends URLStreamHandler implements Callback {

        private final OkHttpClient client;
        private final ConcurrentHashMap pending;

        private TileDownloader(File cacheDir) {
            // Uses a ten-second connect timeout, a thirty-second read timeout and a 20 MiB
            // response cache in the given dir.
            this.client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .cache(new Cache(cacheDir, 20 * 1024 * 1024))
                    .build();
            this.pending = new ConcurrentHashMap<String, TileConnection>();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            byte[] data = null;
            try {
                ResponseBody body = response.body();
                // An error status or a missing body throws, but the finally block still delivers
                // null, so the waiting connection wakes.
                if (!response.isSuccessful() || body == null) {
                    throw new IOException(String.format(Locale.US, "response error, %s", response));
                }
                data = body.bytes();
            } finally {
                deliver(call.request().url().url(), data);
                IoUtils.closeQuietly(response.body());
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Logger.logThrowableWithMessage(e, "cannot load tile, url=%s", call.request().url());
            deliver(call.request().url().url(), null);
        }

        private void deliver(URL url, byte[] data) {
            // Removing the entry hands a result out once; a result for a URL with no waiting
            // connection is dropped.
            TileConnection con = (TileConnection) pending.remove(url.toString());
            if (con != null) {
                con.setData(data);
            }
        }

        @Override
        protected URLConnection openConnection(URL url) {
            TileConnection con = new TileConnection(url);
            // If the URL was already pending, the new connection replaces the old one in the map
            // and no second call is made, so the in-flight result goes to this newest connection.
            if (pending.put(url.toString(), con) != null) {
                return con;
            }
            // The entry was registered above, before enqueue, so that a fast response finds it.
            Request request = new Request.Builder()
                    .url(url)
                    .header("User-Agent", userAgent)
                    .cacheControl(cacheControl)
                    .build();
            client.newCall(request).enqueue(this);
            return con;
        }
    }

    private static class TileConnection extends URLConnection {

        /**
         * Counted down once by setData. getContent waits on it, and the latch also makes the data
         * write visible to the waiting thread.
         */
        private final CountDownLatch latch;
        private byte[] data;

        private TileConnection(URL url) {
            super(url);
            this.latch = new CountDownLatch(1);
            this.data = null;
        }

        @Override
        public void connect() { }

        public void setData(byte[] data) {
            this.data = data;
            this.latch.countDown();
        }

        @Override
        public Object getContent() throws IOException {
            try {
                // A download that finishes after this wait gives up still reaches setData, but
                // nothing reads the data.
                if (!this.latch.await(3, TimeUnit.SECONDS)) {
                    throw new IOException("timeout occurred, url=" + url);
                }
            } catch (InterruptedException e) {
                // ignore
            }
            // An interrupted wait is swallowed, and this check then decides the outcome.
            if (this.data == null) {
                throw new IOException("tile not available yet, url=" + url);
            }
            return this.data;
        }
    }

    interface TileCallback {
        void onCacheCleared();

        void onTileReady();

        void onDelayedRefresh();
    }
}

/*
 * Loads map node data for each tile in the background and posts the built tiles on the EventBus.
 * requestTile answers from the in-memory tiles table when it can. Otherwise it marks the key in
 * requested so the key is queued once, and sends a message to a handler on its own background
 * thread. That handler tries cached or network data first, then the downloaded offline package. It
 * splits the result into one MapTile per tree key, stores each one in tiles and posts those at the
 * requested level. Offline packages are zip files named by tile key and kept open in a small LRU
 * cache, which getZipFileForTile also serves to other callers.
 */
package pl.meltadex.app.map;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.LruCache;

import app.domain.MapHolder;

import app.analytics.AnalyticsEvent;

import app.core.Logger;

import app.location.LocationTracker;

import app.permission.IoUtils;
import app.permission.NetworkUtils;

import app.tracking.Analytics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import de.greenrobot.event.EventBus;

import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.MapData;
import pl.meltadex.app.api.Node;
import pl.meltadex.app.offline.DownloadMapsService;

import retrofit.RetrofitError;

public class MapDataService {

	private ApiService apiService;
	/**
	 * Keyed by tile id; a Hashtable is synchronized, which matters because the handler thread
	 * writes it and callers read it on their own thread.
	 */
	private Hashtable<Integer, MapTile> tiles;
	/**
	 * Keys already queued; an entry stays after a successful load.
	 */
	private Hashtable<Integer, Boolean> requested;
    /**
     * Holds at most four open packages, keyed by tile key.
     */
    private LruCache<Integer, ZipFile> memoryCache;
    private TileDataHandler handler;
	private File cacheDir;
	private Context context;
	
	/**
	 * volatile so the double-checked read in getInstance sees a fully built instance.
	 */
	private static volatile MapDataService instance = null;
	
	private MapDataService(Context context) {
		this.context = context;
        this.tiles = new Hashtable<Integer, MapTile>();
		this.requested = new Hashtable<Integer, Boolean>();
		this.memoryCache = new LruCache<Integer, ZipFile>(4);
		this.cacheDir = TileCache.getTileDir(context);
        // Loads run one at a time on this low-priority thread, off the caller's thread.
        HandlerThread thread = new HandlerThread("MapDataService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        this.handler = new TileDataHandler(thread.getLooper());
        this.apiService = ApiService.Factory.createApiService();
	}
	
	public static MapDataService getInstance(Context context) {
		if (instance == null) {
			synchronized (LocationTracker.class) {
				if (instance == null) {
					// Keeps the application context so the singleton does not hold on to an
					// Activity.
					instance = new MapDataService(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

    private ZipFile openZipFile(int tileKey) {
        // A cached zip is reused only while its file is still on disk.
        ZipFile zipFile = memoryCache.get(tileKey);
        if (zipFile != null) {
            if (new File(zipFile.getName()).exists()) {
                return zipFile;
            }
            // The package was deleted: its open file is closed so its space is freed.
            IoUtils.closeQuietly(memoryCache.remove(tileKey));
        }
        // Packages are stored in the downloads dir with the tile key as file name, e.g. key 1234
        // is the file 1234.
        File file = new File(DownloadMapsService.getStorageDir(context), String.valueOf(tileKey));
        if (!file.exists())
            return null;
        try {
            zipFile = new ZipFile(file);
            memoryCache.put(tileKey, zipFile);
            // Counted on each open from disk, not on cache hits.
            Analytics.getInstance(context).track(AnalyticsEvent.LOADED_OFFLINE_MAPS_TILES);
        } catch (IOException e) {
            Logger.debug(String.format("cannot read package file (%s)", file.getAbsolutePath()));
        }
        return zipFile;
    }
	
	public ZipFile getZipFileForTile(final int xtile, final int ytile, final int level) {
        return openZipFile(GeoUtils.tileKey(xtile, ytile, level));
	}

	/**
	 * Opens the package afresh, bypassing the cache, and looks for the entry named after the key,
	 * e.g. 1234.dat for key 1234; the zip is closed before returning. A missing file or an
	 * unreadable zip gives false.
	 */
	public boolean hasTileData(int tileKey) {
        File file = new File(DownloadMapsService.getStorageDir(context), String.valueOf(tileKey));
        if (!file.exists())
            return false;
        try {
            ZipFile zipFile = new ZipFile(file);
            ZipEntry zipEntry = zipFile.getEntry(String.format(Locale.US, "%d.dat", tileKey));
            zipFile.close();
            return zipEntry != null;
        } catch (IOException e) {
            // ignore
        }
        return false;
	}

	public void requestTile(final int xtile, final int ytile, final int level) {
        // The tiles table is looked up by quad key, while request dedup and the queued MapTile use
        // the tile key.
        int htile = (int) GeoUtils.quadKey(xtile, ytile, level);
        MapTile tileObj = tiles.get(htile);
        if (tileObj != null) {
            EventBus.getDefault().post(new MapHolder(tileObj));
            return;
        }
		int tileKey = GeoUtils.tileKey(xtile, ytile, level);
        // A key that is already queued or loaded is not requested again.
        if (requested.containsKey(tileKey)) {
            return;
        }
        requested.put(tileKey, Boolean.FALSE);
        Message request = handler.obtainMessage();
        request.obj = new MapTile(tileKey);
        // arg1 carries the requested level so that the handler posts only tiles at that zoom.
        request.arg1 = level;
        handler.sendMessage(request);
	}

    final class TileDataHandler extends Handler {
        TileDataHandler(Looper looper) {
            super(looper);
        }

        /**
         * Tries the JSON cache file first. An expired file is deleted, and a missing one is
         * refilled from the API when the cache dir exists or can be made and the device is online.
         * If nothing was fetched, it reads the cache file. If no file exists but the device is
         * online, it fetches again without caching. Returns null when all of these fail.
         */
        private MapData loadMapData(final int tileKey) {
            File file = new File(cacheDir, TileCache.tileFileName(tileKey));
            if (file.exists() && TileCache.isExpired(file)) {
                IoUtils.deleteFile(file);
            }
            MapData data = null;
            if (!file.exists() && (cacheDir.isDirectory() || cacheDir.mkdir()) && NetworkUtils.isOnline(context)) {
                BufferedOutputStream bos = null;
                try {
                    data = apiService.getMapData(tileKey);
                    // data is already set at this point, so if writing fails the file is deleted
                    // but the fetched data is still returned.
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    bos.write(data.toJson().getBytes());
                } catch (RetrofitError | IOException e) {
                    Logger.logThrowableWithMessage(e, "cannot cache tile data (%d)", tileKey);
                    IoUtils.deleteFile(file);
                } finally {
                    IoUtils.closeQuietly(bos);
                }
            }
            if (data == null) {
                if (file.exists()) {
                    FileReader reader = null;
                    try {
                        reader = new FileReader(file);
                        data = MapData.fromJson(reader);
                    } catch (FileNotFoundException e) {
                        Logger.logThrowableWithMessage(e, "cannot load tile data from cache (%d)", tileKey);
                    } finally {
                        IoUtils.closeQuietly(reader);
                    }
                } else if (NetworkUtils.isOnline(context)) {
                    try {
                        data = apiService.getMapData(tileKey);
                    } catch (RetrofitError e) {
                        Logger.logThrowableWithMessage(e, "cannot load tile data (%d)", tileKey);
                    }
                }
            }
            return data;
        }

        /**
         * Reads the .dat entry named after the key from the offline package; returns null if the
         * package or the entry is missing or the read fails.
         */
        private MapData loadOfflineData(final int tileKey) {
            ZipFile zipFile = openZipFile(tileKey);
            if (zipFile != null) {
                ZipEntry entry = zipFile.getEntry(String.format(Locale.US, "%d.dat", tileKey));
                if (entry == null) {
                    Logger.debug("offline tile data doesn't exist (%d)", tileKey);
                    return null;
                }
                InputStream is = null;
                try {
                    is = zipFile.getInputStream(entry);
                    return MapData.fromJson(new InputStreamReader(is));
                } catch (IOException e) {
                    Logger.logThrowableWithMessage(e, "cannot load offline tile data (%d)", tileKey);
                } finally {
                    IoUtils.closeQuietly(is);
                }
            }
            return null;
        }

        @Override
        public void handleMessage(Message msg) {
            MapTile mapTile = (MapTile) msg.obj;
            try {
                // Cache or network data wins; the offline package is only a fallback.
                MapData data = loadMapData((int) mapTile.tileId());
                if (data == null) {
                    data = loadOfflineData((int) mapTile.tileId());
                }
                if (data != null) {
                    // Each tree key becomes its own tile, filled with the nodes listed for it, so
                    // one load can fill many tiles, possibly at other levels.
                    Enumeration<Integer> en = Collections.enumeration(data.getTree().keySet());
                    while (en.hasMoreElements()) {
                        int key = en.nextElement();
                        Collection<Integer> nodeIds = data.getTree().get(key);
                        MapTile tile = new MapTile(key);
                        for (int nodeId : nodeIds) {
                            tile.getNodes().add(data.getNodes().get(nodeId));
                        }
                        tiles.put(key, tile);
                        // post only tiles at the requested zoom level
                        if (msg.arg1 == tile.getZoom()) {
                            EventBus.getDefault().post(new MapHolder(tile));
                        }
                    }
                } else {
                    requested.remove((int) mapTile.tileId());
                }
            } catch (Exception e) {
                Logger.logThrowableWithMessage(e, "cannot load tile data (%s)", mapTile.toString());
                requested.remove((int) mapTile.tileId());
            }
        }
    }
}

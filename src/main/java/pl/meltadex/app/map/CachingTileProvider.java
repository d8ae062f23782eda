/*
 * Serves map tiles for zoom levels 10 to 18, downloading each tile once into a cache directory and
 * reading it back from that file afterwards. A tile's cache file is named by TileCache.tileKey,
 * and an expired file is deleted so that the tile is fetched again. If the download or the file
 * write fails, the tile is read straight from the remote URL instead. Either source is read fully
 * into memory and returned as a 512 by 512 Tile. A failure to open a stream returns null rather
 * than NO_TILE.
 */
package pl.meltadex.app.map;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import app.core.Logger;

import app.permission.IoUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import pl.meltadex.app.api.BackendHost;

public class CachingTileProvider implements TileProvider
{
	public File cacheDir;

	public CachingTileProvider(Context context)
	{
		cacheDir = TileCache.getTileDir(context);
	}

	@Nullable
	@Override
	public Tile getTile(int x, int y, int zoom)
	{
		// Only zoom levels 10 to 18 are fetched; any other level returns NO_TILE without touching
		// disk or network.
		if (zoom < 10 || zoom > 18) {
			return NO_TILE;
		}
		// The expiry check runs before the download step, so a stale file is replaced in the same
		// call instead of being served.
		File f = new File(cacheDir, TileCache.tileKey(x, y, zoom));
		if (f.exists() && TileCache.isExpired(f)) {
			f.delete();
		}
		URL url;
		try {
			// The host number is the parity of x+y, so neighbouring tiles alternate between two
			// hosts (x=3, y=4 gives 7&1 = 1). The address is passed through BackendHost.url before
			// use.
			url = new URL(BackendHost.url(String.format(Locale.US,
						"https://m%d.mapa-turystyczna.pl/ras/%d/%d,%d.v%d.png",
						(x + y) & 1, zoom, x, y, 1)));
			// A download happens only when no cached file exists and the cache directory exists or
			// can be created. If mkdir fails, the code falls through and reads the tile from the
			// network below.
			if (!f.exists() && (cacheDir.isDirectory() || cacheDir.mkdir())) {
				InputStream in;
				try {
					URLConnection conn = url.openConnection();
					conn.addRequestProperty("User-Agent", MapTileProvider.userAgent);
					in = conn.getInputStream();
				} catch (IOException ex) {
					// If the connection cannot be opened, the call returns null and nothing is
					// written to disk.
					return null;
				}
				BufferedOutputStream out = null;
				try {
					out = new BufferedOutputStream(new FileOutputStream(f));
					IoUtils.copy(in, out);
				} catch (IOException ex) {
					Logger.logThrowableWithMessage(ex,
							"cannot cache map tile (%d/%d,%d)", zoom, x, y);
					// A partially written file is deleted so that a truncated tile is not served
					// from the cache on later calls.
					f.delete();
				} finally {
					IoUtils.closeQuietly(out);
					IoUtils.closeQuietly(in);
				}
			}
			// The cached file is preferred. If caching failed, the remote URL is kept, so the tile
			// is downloaded a second time and simply not stored.
			url = f.exists() ? f.toURI().toURL() : url;
		} catch (IOException ex) {
			Logger.logThrowableWithMessage(ex,
					"cannot load map tile (%d/%d,%d)", zoom, x, y);
			return null;
		}
		InputStream in;
		try {
			URLConnection conn = url.openConnection();
			conn.addRequestProperty("User-Agent", MapTileProvider.userAgent);
			in = conn.getInputStream();
		} catch (IOException ex) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			IoUtils.copy(in, out);
			// The bytes are wrapped as a 512 by 512 tile whatever their source.
			return new Tile(512, 512, out.toByteArray());
		} catch (IOException ex) {
			Logger.logThrowableWithMessage(ex,
					"cannot load map tile (%d/%d,%d)", zoom, x, y);
		} finally {
			IoUtils.closeQuietly(in);
		}
		return null;
	}
}

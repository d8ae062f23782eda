/*
 * Holds static helpers for an on-disk map tile cache: key and file-name formats, the cache
 * directory and a 24-hour expiry check.
 */
package pl.meltadex.app.map;

import android.content.Context;

import java.io.File;
import java.util.Date;
import java.util.Locale;

public abstract class TileCache {

    public static String tileFileName(int hashCode) {
        // E.g. hash -42 gives "-42.dat"; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%d.dat", hashCode);
    }

    public static String tileKey(int x, int y, int zoom) {
        // Zoom comes first, e.g. x 3, y 5, zoom 12 gives "12:3,5.png".
        return String.format(Locale.US, "%d:%d,%d.png", zoom, x, y);
    }

    public static File getTileDir(Context context) {
        File dir = new File(context.getCacheDir(), "tiles");
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean isExpired(File file) {
        // Compares against 24 hours of last-modified age; a missing file reports 0, so it counts
        // as expired.
        return new Date().getTime() - file.lastModified() > 24 * 60 * 60 * 1000;
    }
}

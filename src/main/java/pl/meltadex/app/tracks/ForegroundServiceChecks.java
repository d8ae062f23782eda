/*
 * Reports whether an object is a ForegroundServiceStartNotAllowedException; any other type, or
 * null, yields false.
 */
package pl.meltadex.app.tracks;

import android.app.ForegroundServiceStartNotAllowedException;

public abstract class ForegroundServiceChecks {
    public static boolean isForegroundServiceStartNotAllowed(Object exception) {
        return exception instanceof ForegroundServiceStartNotAllowedException;
    }
}

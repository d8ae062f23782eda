package app.permission;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * PendingIntents that start a service of the app, e.g. a notification action.
 */
public abstract class PendingIntents {

    /**
     * Intents that differ only in their action get separate PendingIntents; the extras of an
     * existing one are replaced. Android 12+ requires the mutability flag.
     */
    public static PendingIntent create(Context context, Intent serviceIntent) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getService(context, 0, serviceIntent, flags);
    }
}

/*
 * Timber tree that sends log lines of INFO priority or higher to Firebase Crashlytics as text of
 * the form label/tag: message. Any attached throwable is also recorded there as a non-fatal
 * exception.
 */
package app.core;

import android.util.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class CrashlyticsTree extends Timber.Tree {
    /**
     * Maps Android Log priority constants to one-letter labels; any value outside VERBOSE through
     * ASSERT becomes "?".
     */
    public final String priorityLabel(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                return "?";
        }
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable throwable) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Verbose and debug entries are dropped, so only INFO and above reach Crashlytics.
        if (priority < Log.INFO) {
            return;
        }
        // A null tag is concatenated as the text "null", for example "I/null: started".
        FirebaseCrashlytics.getInstance().log(priorityLabel(priority) + "/" + tag + ": " + message);
        if (throwable != null) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }
}

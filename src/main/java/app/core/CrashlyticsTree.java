package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class CrashlyticsTree extends Timber.Tree {
    /**
     * Letters follow the android.util.Log priority constants 2 to 7. Any other value shows as "?".
     */
    public final String priorityLabel(int priority) {
        switch (priority) {
            case 2:
                return "V";
            case 3:
                return "D";
            case 4:
                return "I";
            case 5:
                return "W";
            case 6:
                return "E";
            case 7:
                return "A";
            default:
                return "?";
        }
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable throwable) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Verbose and debug entries are dropped, so only INFO (4) and above reach Crashlytics.
        if (priority < 4) {
            return;
        }
        // Priority 5 with tag "Net" gives "W/Net: message". A null tag prints as "null".
        FirebaseCrashlytics.getInstance().log(priorityLabel(priority) + "/" + tag + ": " + message);
        if (throwable != null) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }
}

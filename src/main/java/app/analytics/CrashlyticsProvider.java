/*
 * Gives access to the shared FirebaseCrashlytics instance, checking that getInstance returned a
 * non-null value. CompositeTracker reads crash state and sets custom keys through it.
 */
package app.analytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;

public final class CrashlyticsProvider {

    public static final CrashlyticsProvider INSTANCE = new CrashlyticsProvider();

    public CrashlyticsProvider() {
    }

    public FirebaseCrashlytics getCrashlytics() {
        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "getInstance(...)");
        return instance;
    }

}

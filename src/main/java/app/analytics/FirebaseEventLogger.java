/*
 * Thin wrapper over FirebaseAnalytics for the app's context. logEvent converts an EventProperties
 * map into a Bundle of string values and logs it under the given name, and setUserProperty
 * forwards a single name and value. FirebaseTracker calls it after sanitizing names and values.
 */
package app.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.context.AppContext;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class FirebaseEventLogger {

    public final FirebaseAnalytics firebase;

    public FirebaseEventLogger(AppContext appContext) {
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(appContext.getContext());
        Intrinsics.checkNotNullExpressionValue(instance, "getInstance(...)");
        this.firebase = instance;
    }

    /**
     * Each entry becomes a string entry in the Bundle, so every parameter reaches Firebase as
     * text. An empty map logs the event with an empty Bundle.
     */
    public void logEvent(String name, EventProperties params) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(params, "params");
        Bundle bundle = new Bundle();
        Set entries = params.entrySet();
        Iterator iterator = entries.iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            bundle.putString((String)entry.getKey(), (String)entry.getValue());
        }

        this.firebase.logEvent(name, bundle);
    }

    public void setUserProperty(String name, String value) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(value, "value");
        this.firebase.setUserProperty(name, value);
    }

    public static final class EventLoggerCompanion {
        /**
         * Name under which FirebaseTracker logs the OPEN_APPLICATION event.
         */
        public static final String APP_OPEN_EVENT = "app_open";
        public static final EventLoggerCompanion INSTANCE = new EventLoggerCompanion();

        public EventLoggerCompanion() {
        }

        public String getAppOpenEvent() {
            return APP_OPEN_EVENT;
        }

    }

}

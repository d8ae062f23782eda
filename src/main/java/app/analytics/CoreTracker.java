/*
 * Adapts the Tracker interface to an Amplitude client built from a fixed key and the app's Android
 * context. set passes properties to the client's identify call, and track sends the event under
 * its toString name with the given properties. flush forwards to the client.
 */
package app.analytics;

import app.context.AppContext;
import com.amplitude.android.Amplitude;
import com.amplitude.android.Configuration;

import kotlin.jvm.internal.Intrinsics;

public final class CoreTracker implements Tracker {

    public final String apiKey = "YOUR_API_KEY";
    public final Amplitude client;

    public CoreTracker(AppContext appContext) {
        Configuration config = new Configuration("YOUR_API_KEY", appContext.getContext());
        this.client = new Amplitude(config);
    }

    public void set(EventProperties eventProperties) {
        Intrinsics.checkNotNullParameter(eventProperties, "properties");
        this.client.identify(eventProperties);
    }

    public void track(AnalyticsEvent event, EventProperties properties) {
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(properties, "properties");
        this.client.track(event.toString(), properties);
    }

    public void flush() {
        this.client.flush();
    }

}

package app.analytics;

import app.context.AppContext;
import app.eventapi.EventCalls;
import app.events.EventClient;
import app.events.EventClientConfig;

import app.lang.Preconditions;

/**
 * Forwards the shared Tracker calls to a single EventClient that is built once per instance.
 */
public final class CoreTracker implements Tracker {

    public final String apiKey = "YOUR_API_KEY";
    public final EventClient client;

    public CoreTracker(AppContext appContext) {
        EventClientConfig config = new EventClientConfig("YOUR_API_KEY", appContext.getContext(), 0, 0, null, false, null, null, null, null, null, 0, false, null, null, null, null, false, false, false, null, false, false, false, 0L, false, 0L, null, 230686716, null);
        this.client = new EventClient(config);
    }

    public void set(EventProperties eventProperties) {
        Preconditions.checkNotNullParameter(eventProperties, "properties");
        // Each set call reaches the client as an identify call that carries the given properties.
        EventCalls.identify(this.client, eventProperties, null, 2, null);
    }

    public void track(AnalyticsEvent event, EventProperties properties) {
        Preconditions.checkNotNullParameter(event, "event");
        Preconditions.checkNotNullParameter(properties, "properties");
        // The event is sent under its toString() name, with the properties passed through
        // unchanged.
        EventCalls.track(client, event.toString(), properties, null, 4, null);
    }

    public void flush() {
        this.client.flush();
    }

}

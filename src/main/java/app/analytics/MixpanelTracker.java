package app.analytics;

import app.base.UnitValue;
import app.context.AppContext;
import app.metrics.MetricsClient;

import app.lang.Preconditions;

/**
 * Every call on the client is serialized through its monitor, so set, track and flush from
 * different threads never interleave on it.
 */
public final class MixpanelTracker implements Tracker {

    public final MetricsClient mixpanel;
    public final String token = "YOUR_PROJECT_TOKEN";

    public MixpanelTracker(AppContext appContext) {
        Preconditions.checkNotNullParameter(appContext, "appContext");
        MetricsClient client = MetricsClient.getInstance(appContext.getContext(), "YOUR_PROJECT_TOKEN", true);
        this.mixpanel = client;
    }

    public void set(EventProperties properties) {
        Preconditions.checkNotNullParameter(properties, "properties");
        synchronized(this.mixpanel) {
            // Registered properties are held by the client, which presumably attaches them to
            // later events. Each set call adds to or replaces earlier keys rather than clearing
            // them.
            this.mixpanel.registerProperties(properties);
            UnitValue unit = UnitValue.INSTANCE;
        }
    }

    public void track(AnalyticsEvent event, EventProperties properties) {
            Preconditions.checkNotNullParameter(event, "event");
            Preconditions.checkNotNullParameter(properties, "properties");
            synchronized (this.mixpanel) {
                // The event name is the enum's toString(), unchanged, and the properties are
                // passed as given.
                this.mixpanel.track(event.toString(), properties);
                UnitValue unit = UnitValue.INSTANCE;
            }
    }

    public void flush() {
        synchronized(this.mixpanel) {
            this.mixpanel.flush();
            UnitValue unit = UnitValue.INSTANCE;
        }
    }

}

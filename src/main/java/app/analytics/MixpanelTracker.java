/*
 * Adapts the Tracker interface to a MixpanelAPI client obtained for the app's context with a fixed
 * project token. set registers the properties as super properties, which Mixpanel attaches to
 * later events. track sends the event under its toString name with the given properties, and flush
 * pushes queued data.
 */
package app.analytics;

import kotlin.Unit;
import app.context.AppContext;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import kotlin.jvm.internal.Intrinsics;

public final class MixpanelTracker implements Tracker {

    public final MixpanelAPI mixpanel;
    public final String token = "YOUR_PROJECT_TOKEN";

    public MixpanelTracker(AppContext appContext) {
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        MixpanelAPI client = MixpanelAPI.getInstance(appContext.getContext(), "YOUR_PROJECT_TOKEN", true);
        this.mixpanel = client;
    }

    public void set(EventProperties properties) {
        Intrinsics.checkNotNullParameter(properties, "properties");
        // Every call locks the client object, so set, track and flush from different threads run
        // one at a time against it.
        synchronized(this.mixpanel) {
            this.mixpanel.registerSuperPropertiesMap(properties);
            Unit unit = Unit.INSTANCE;
        }
    }

    public void track(AnalyticsEvent event, EventProperties properties) {
            Intrinsics.checkNotNullParameter(event, "event");
            Intrinsics.checkNotNullParameter(properties, "properties");
            synchronized (this.mixpanel) {
                this.mixpanel.trackMap(event.toString(), properties);
                Unit unit = Unit.INSTANCE;
            }
    }

    public void flush() {
        synchronized(this.mixpanel) {
            this.mixpanel.flush();
            Unit unit = Unit.INSTANCE;
        }
    }

}

package app.tracking;

import android.content.Context;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;

/**
 * The screens' way to report events: one facade over app.analytics.Analytics.instance, the
 * CompositeTracker that Koin builds. The Context callers pass is not needed, since Koin holds the
 * application's; the method names are those the screens use.
 */
public final class Analytics {

    private static final Analytics INSTANCE = new Analytics(app.analytics.Analytics.instance);

    private final app.analytics.Analytics analytics;

    private Analytics(app.analytics.Analytics analytics) {
        this.analytics = analytics;
    }

    public static Analytics getInstance(Context context) {
        return INSTANCE;
    }

    public static Analytics from(Context context) {
        return INSTANCE;
    }

    public static Analytics getTracker(Context context) {
        return INSTANCE;
    }

    public void track(AnalyticsEvent event) {
        track(event, new EventProperties());
    }

    public void track(AnalyticsEvent event, EventProperties properties) {
        analytics.track(event, properties);
    }

    public void trackEvent(AnalyticsEvent event) {
        track(event);
    }

    public void trackEvent(AnalyticsEvent event, EventProperties properties) {
        track(event, properties);
    }

    public void logEvent(AnalyticsEvent event) {
        track(event);
    }

    public void logEvent(AnalyticsEvent event, EventProperties properties) {
        track(event, properties);
    }

    public void logEventWithProperties(AnalyticsEvent event, EventProperties properties) {
        track(event, properties);
    }

    public void logEventWithParams(AnalyticsEvent event, EventProperties properties) {
        track(event, properties);
    }

    public void logPlainEvent(AnalyticsEvent event) {
        track(event);
    }

    /**
     * Sets the given user properties on every backend.
     */
    public void setUserProperties(EventProperties properties) {
        analytics.set(properties);
    }

    public void setUserProperty(EventProperties properties) {
        analytics.set(properties);
    }

    /**
     * Called when a screen or service that reported events ends: sends what the backends hold.
     */
    public void release() {
        analytics.flush();
    }
}

/*
 * Contract that each analytics backend implements, so CompositeTracker can forward property
 * updates, events and flushes to all of them alike.
 */
package app.analytics;

public interface Tracker {

    void set(EventProperties eventProperties);

    void track(AnalyticsEvent event, EventProperties properties);

    void flush();

}

package app.domain;

/**
 * Bus event: track recording or a shown route started or stopped, so the map re-lays its panels.
 */
public final class TrackStateChangedEvent {
}

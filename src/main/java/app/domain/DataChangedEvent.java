package app.domain;

/**
 * Bus event: the offline map packages changed (download progress, done, removed).
 */
public final class DataChangedEvent {
}

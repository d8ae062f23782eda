package messages;

/**
 * Bus event: the saved routes changed.
 */
public final class RoutesChangedEvent {
}

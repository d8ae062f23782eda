package messages;

/**
 * Bus event: the map was clicked where no marker is.
 */
public final class MapClickedEvent {
}

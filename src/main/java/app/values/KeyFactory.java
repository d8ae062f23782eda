package app.values;

/**
 * Every call makes a new controller; nothing is cached or shared between calls.
 */
public abstract class KeyFactory {

    public static final TrackingController create(final String name) {
        return new TrackingController(name);
    }
}

/*
 * Immutable pair of a long timestamp and a boolean enabled flag.
 */
package app.domain;

public class TimestampFlag {

    public final long timestamp;

    public final boolean enabled;

    public TimestampFlag(long timestamp, boolean enabled) {
        this.timestamp = timestamp;
        this.enabled = enabled;
    }
}

/*
 * Shared instance that reads the monotonic nanosecond timer through System.nanoTime.
 */
package app.time;

public final class NanoClock {

    public static final NanoClock instance = new NanoClock();

    public final long nowNanos() {
        return System.nanoTime();
    }
}

package app.location;

/**
 * What a LocationTracker client asks for. flags: bit 1 = platform GPS provider, bit 2 = fused
 * provider; a client with flags 1 gets GPS fixes only, with flags 3 the fixes of the best provider.
 * interval: the wanted update interval in milliseconds.
 */
public enum LocationRequestMode {
    MAP(3, 1000),
    NAVIGATION(3, 1000),
    // A recorded track keeps raw GPS fixes only.
    TRACKING(1, 2000),
    DEFAULT(3, 5000);

    private final int flags;

    private final int interval;

    LocationRequestMode(int flags, int interval) {
        this.flags = flags;
        this.interval = interval;
    }

    public int flags() {
        return flags;
    }

    public int interval() {
        return interval;
    }
}

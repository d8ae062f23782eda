/*
 * Decides for each incoming GPS fix whether to discard it, keep it as a new point, or let it
 * replace the last kept point, and remembers the last two accepted fixes. accept clears that
 * history on request, asks evaluate for a verdict, and updates the history only when the verdict
 * is not DISCARD. evaluate runs an ordered chain of checks on accuracy, distance, elapsed time,
 * speed and turn angle; the first check that fires decides the verdict, which carries a short
 * reason tag.
 */
package pl.meltadex.app.tracks;

import android.location.Location;

import pl.meltadex.app.map.GeoUtils;

public class LocationFilter {

    public Location lastLocation;
    public Location previousLocation;

    public FilterResult accept(Location location, boolean reset) {

        if (reset) {
            previousLocation = null;
            lastLocation = null;
        }

        FilterResult result = evaluate(previousLocation, lastLocation, location);

        // KEEP and REPLACE both move lastLocation into previousLocation and store the new fix, so
        // after a REPLACE the replaced point still becomes previousLocation.
        if (!result.equals(FilterResult.DISCARD)) {
            previousLocation = lastLocation;
            lastLocation = location;
        }

        return result;
    }

    // distances are in kilometres, intervals in milliseconds
    public final FilterResult evaluate(Location pr, Location p, Location c) {

        // Location accuracy is in metres and is compared directly with ACCURACY_THRESHOLD; a fix
        // with no accuracy, or a NaN accuracy, falls through to the final DISCARD.
        if (c.hasAccuracy() && !Float.isNaN(c.getAccuracy()) && c.getAccuracy() <= ACCURACY_THRESHOLD) {

            if (p == null) {
                return FilterResult.KEEP.withReason("first");
            }

            double distance = GeoUtils.distance(p, c);

            // distance is in kilometres, so it is multiplied by 1000 to compare with accuracy in
            // metres; e.g. p at 30 m, c at 10 m and 0.02 km apart gives 20 < 30, so c replaces p.
            if ((c.getAccuracy() < p.getAccuracy()) && (distance * 1000 < p.getAccuracy())) {
                return FilterResult.REPLACE.withReason("acc ++");
            }

            if (distance < DISTANCE_THRESHOLD) {
                return FilterResult.DISCARD.withReason("dst < T");
            }

            // The nanosecond difference is divided as a long, so it is truncated to whole
            // milliseconds before it is widened to double.
            double interval = (c.getElapsedRealtimeNanos() - p.getElapsedRealtimeNanos()) / MILLION;

            if (interval > TIME_THRESHOLD) {
                return FilterResult.KEEP.withReason("time > T");
            }

            if ((c.getAccuracy() > p.getAccuracy()) && (distance * 1000 < c.getAccuracy())) {
                return FilterResult.DISCARD.withReason("acc --");
            }

            if (interval < TIME_INTERVAL_THRESHOLD) {
                return FilterResult.DISCARD.withReason("time < T");
            }

            double speed = distance / interval;

            if (speed > SPEED_THRESHOLD) {
                return FilterResult.DISCARD.withReason("speed > T");
            }

            if ((pr != null) && (GeoUtils.distance(pr, c) > CLUSTERING_MAX_DISTANCE)) {
                return FilterResult.KEEP.withReason("cl > D");
            }

            // The angle is measured at p, between pr and c; when its magnitude exceeds
            // CLUSTERING_MAX_ANGLE, c replaces p instead of adding a new point.
            if ((pr != null) && (Math.abs(GeoUtils.angleAtVertex(p, pr, c)) > CLUSTERING_MAX_ANGLE)) {
                return FilterResult.REPLACE.withReason("cl < A");
            }

            return FilterResult.KEEP.withReason("default");
        }

        return FilterResult.DISCARD.withReason("acc > T");
    }

    public enum FilterResult {

        DISCARD,
        KEEP,
        REPLACE;

        public String reason;

        /**
         * Enum constants are singletons, so the reason is written onto the shared constant, and
         * every holder of that value sees the tag from the latest call.
         */
        public FilterResult withReason(String reason) {
            this.reason = reason;
            return this;
        }

        @Override
        public String toString() {

            if (reason != null) {
                return String.format("%s, %s", super.toString(), reason);
            } else {
                return super.toString();
            }
        }
    }

    private final static long MILLION = 1000000;

    private final static double ACCURACY_THRESHOLD = 50;
    private final static double DISTANCE_THRESHOLD = 0.004;
    private final static double TIME_THRESHOLD = 120000;
    private final static double TIME_INTERVAL_THRESHOLD = 1500;
    private final static double SPEED_THRESHOLD = 0.0005555555555555556;

    private final static double CLUSTERING_MAX_DISTANCE = 0.05;
    private final static double CLUSTERING_MAX_ANGLE = 3.0543261909900767;
}

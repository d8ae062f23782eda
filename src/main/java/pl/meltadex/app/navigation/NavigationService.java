/*
 * Runs turn-by-turn navigation along a route as a foreground service. The route's encoded
 * coordinates are split into consecutive SegmentData pieces, and checkpoint indices are marked
 * where a node or trail repeats. Each accurate location fix is snapped to the nearest point within
 * a bounded RouteSnapper search range. updateLocation moves the state from STOPPED through PENDING
 * and STARTED to COMPLETED, updates the NavigationProgress offsets and heading, notifies listeners
 * and refreshes the ongoing notification. Segments and checkpoints must be built before the
 * snapper or progress that index them, and state is saved to shared preferences so restoreState
 * can rebuild it when the service is recreated.
 */
package pl.meltadex.app.navigation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.lifecycle.LifecycleService;

import com.google.android.gms.maps.model.LatLng;

import config.RemoteConfig;

import app.core.Logger;

import app.permission.NetworkUtils;
import app.permission.FormatUtils;
import app.permission.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.route.SegmentData;

import androidx.core.app.NotificationCompat;

import androidx.core.content.ContextCompat;

import app.tracking.Analytics;
import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;

import app.location.LocationRequestMode;
import app.location.LocationTracker;

import pl.meltadex.app.MapActivity;
import pl.meltadex.app.R;
import pl.meltadex.app.api.Resource;
import pl.meltadex.app.api.Segment;
import pl.meltadex.app.map.GeoUtils;
import pl.meltadex.app.routes.RouteEntity;
import pl.meltadex.app.routes.RouteRepository;

/**
 * Lifecycle-aware service that also receives fixes from LocationTracker through onLocationChanged;
 * clients in the same process bind via LocalBinder and then read state and progress directly or
 * through listeners.
 */
public class NavigationService extends LifecycleService implements LocationTracker.LocationCallback {

    /**
     * This class represents navigation progress e.g. distance to start, distance to track, distance to finish etc.
     */
    public static class NavigationProgress {
        private final List<SegmentData> segments;   // All segments of navigation. Used to compute information about the rest of the route

        /**
         * Stays -1 until a PENDING fix is processed; startNavigation and the PENDING notification
         * treat a negative value as unknown.
         */
        private double distanceToStart;
        private int segmentIndex;                   // Segment at which the closest point is found (so point on this segment is the closest point to recent location)
        /**
         * Fraction of the current segment covered, distanceOffset divided by the segment's total
         * distance; the notification shows it as a percentage.
         */
        private double segmentProgress;
        private boolean onTrack;                    // True - we are on route, False otherwise
        /**
         * While true, the remaining-route getters ignore the current segment and its offsets and
         * sum every segment from index 0, because the route start has not been reached yet.
         */
        private boolean onRouteStart;

        /**
         * Distance from the last fix to the snapped point, copied from the snap result; it is
         * compared against the on-track thresholds.
         */
        private double distanceFromTrack;
        private double heading;

        private LatLng location;

        /**
         * Cumulative distance, ascent, descent and time already covered on the current segment,
         * interpolated at the snapped point and subtracted from that segment's totals by the
         * getters below.
         */
        private double distanceOffset;
        private double ascentOffset;
        private double descentOffset;
        private double timeOffset;
        /**
         * elapsedRealtime tick at construction, overwritten from preferences on restore;
         * stopNavigation subtracts it from the current tick to report elapsed time.
         */
        private long startTime;

        /**
         * Keeps a reference to the list it is given, the same one the service and its snapper use;
         * every other field starts in the before-start state.
         */
        public NavigationProgress(List<SegmentData> segments) {
            this.segments = segments;
            startTime = SystemClock.elapsedRealtime();
            distanceToStart = -1;  // Return to start distance isn't computed
            segmentIndex = 0;  // Start at the beginning of a route
            segmentProgress = 0.0;
            onTrack = false;  // By default we can't tell if we are on track or not
            onRouteStart = true;
        }

        /**
         * Returns heading value
         */
        public double getHeading() {
            return heading;
        }

        /**
         * Returns distance to closest segment in a route
         */
        public double getDistanceFromTrack() {
            return distanceFromTrack;
        }

        public double getDistanceToStart() {
            return distanceToStart;
        }

        /**
         * Returns recent location
         */
        public LatLng getLocation() {
            return location;
        }

        /**
         * Returns the part of the current segment that has been covered
         */
        public double getSegmentProgress() {
            return segmentProgress;
        }

        /**
         * Returns total distance (of current segment) - distance offset (how much of it we have done)
         */
        public double getDistanceLeftOnSegment() {
            // Clamped so an offset beyond the segment total gives 0 instead of a negative value,
            // e.g. total 1200 with offset 1250 returns 0.
            return Math.max(segments.get(segmentIndex).getTotalDistance() - distanceOffset, 0);
        }

        public int getSegmentIndex() {
            return segmentIndex;
        }

        /**
         * Returns total time (of current segment) - time offset (how much of it we have done)
         */
        public double getTimeLeftOnSegment() {
            return Math.max(segments.get(segmentIndex).getTime() - timeOffset, 0);
        }

        public List<SegmentData> getSegments() {
            return segments;
        }

        public boolean isOnTrack() {
            return onTrack;
        }

        public double getRemainingAscent() {
            // The loop stops before the last entry, which the code uses as the destination point,
            // so its values are never added. Example with 4 segments, segmentIndex 1, not at
            // start: sum = ascent(1) - ascentOffset + ascent(2); index 3 is skipped.
            double sum = onRouteStart ? 0 : segments.get(segmentIndex).getTotalAscent() - ascentOffset;
            // Remaining ascent is a computed by summing up remaining ascent for current trail + total ascent for next trails
            for (int i = onRouteStart ? 0 : segmentIndex + 1, count = segments.size() - 1; i < count; ++i)
                sum += segments.get(i).getTotalAscent();
            return Math.max(sum, 0);
        }

        public double getRemainingDescent() {
            // The current segment's part uses the cumulative descent at its last point minus
            // descentOffset; later segments add their totals, and the last entry is excluded as in
            // the ascent sum.
            double sum = onRouteStart ? 0 : segments.get(segmentIndex).getDescentAt(segments.get(segmentIndex).getLength() - 1) - descentOffset;
            // Remaining descent is a computed by summing up remaining descent for current trail + total descent for next trails
            for (int i = onRouteStart ? 0 : segmentIndex + 1, count = segments.size() - 1; i < count; ++i)
                sum += segments.get(i).getTotalDescent();
            return Math.max(sum, 0);
        }

        public double getRemainingDistance() {
            // Same summation as ascent: what is left of the current segment plus every following
            // segment except the final destination entry.
            double sum = onRouteStart ? 0 : getDistanceLeftOnSegment();
            for (int i = onRouteStart ? 0 : segmentIndex + 1, count = segments.size() - 1; i < count; ++i)
                sum += segments.get(i).getTotalDistance();
            return Math.max(sum, 0);
        }

        public int getRemainingTime() {
            double sum = onRouteStart ? 0 : getTimeLeftOnSegment();

            for (int i = onRouteStart ? 0 : segmentIndex + 1, count = segments.size() - 1; i < count; ++i)
                sum += segments.get(i).getTime();

            // Rounded to the nearest whole unit of the segment time values and clamped at 0, e.g.
            // 59.6 becomes 60.
            return Math.max((int) Math.round(sum), 0);
        }
    }

    /**
     * Gives a bound client in the same process direct access to the running service instance.
     */
    public class LocalBinder extends Binder {
        public NavigationService getService() {
            return NavigationService.this;
        }
    }

    public final LocalBinder binder = new LocalBinder();

    // -------------------------------------------------------------------------------------
    // NAVIGATION
    // -------------------------------------------------------------------------------------

    public enum NavigationState {
        /**
         * Codes are what saveState stores under "state", so they must stay stable across app
         * updates.
         */
        STOPPED(0),
        PENDING(1),
        STARTED(2),
        COMPLETED(3);

        public final int code;

        NavigationState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * An unknown code falls back to STOPPED, so an unrecognised stored value means nothing is
         * restored.
         */
        public static NavigationState fromCode(int code) {
            for (NavigationState item : values())
                if (item.code == code) return item;
            return STOPPED;
        }
    }

    /**
     * Public fields are shared with bound clients; progress and searchRange stay null until
     * navigation is started or restored from a non-stopped state.
     */
    public NavigationState state = NavigationState.STOPPED;
    public NavigationProgress progress;
    public RouteEntity route;

    /**
     * Limits snapping to a window of segment indices so the fix cannot jump to a later part of the
     * route that passes nearby; the window is widened and moved as checkpoints are passed.
     */
    public RouteSnapper searchRange;
    public List<SegmentData> segments;
    /**
     * Segment indices consumed from the front as progress moves past them; buildCheckpoints ends
     * the list with segments.size(), and that sentinel stops the removal loops.
     */
    public List<Integer> checkpoints;
    /**
     * Created lazily by the first registerListener call.
     */
    public ArrayList<NavigationListener> listeners;

    /**
     * Needs route to be set; replaces the segments list, so any snapper or progress built on the
     * old list keeps the old one.
     */
    public final void buildSegments() {
        segments = new ArrayList<>();

        // All segments share one decoded coordinate list and one elevation list and read different
        // slices of them.
        List<LatLng> trailCoordinates = GeoUtils.decodeLatLngs(route.getEncodedCoordinates());

        // Elevations may be missing
        final List<Float> trailElevations = route.getEncodedElevations() != null
                ? GeoUtils.decodeFloats(route.getEncodedElevations())
                : Collections.nCopies(trailCoordinates.size(), 0.0f);

        // Prepare segments for recent route
        // offset has to be shifted after each iteration
        int offset = 0;
        // offset is where each segment's slice begins, advanced by that segment's length, e.g.
        // lengths 5 and 8 give offsets 0 and 5, and a third segment would start at 13.
        for (int i = 0, segmentSize = route.getSegments().size(); i < segmentSize; ++i) {
            final Segment rSegment = route.getSegments().get(i);
            final SegmentData segment = new SegmentData(rSegment, trailCoordinates, trailElevations, offset);

            segments.add(segment);
            offset += segment.getLength();
        }
    }

    /**
     * Creates checkpoints for navigation service.
     * Each checkpoint is a segments array index; the search range of route snapping does not reach past the first remaining checkpoint.
     * A checkpoint is added where a node or a trail repeats among the segments collected since the previous checkpoint.
     */
    public final void buildCheckpoints() {
        // Must run after buildSegments, since it reads node and trail ids from segments by index.
        checkpoints = new ArrayList<>();

        // Parallel window lists holding node and trail ids of segments seen since the last
        // checkpoint; the current segment is appended only after both checks, so it never matches
        // itself.
        List<Integer> checkpointNodeId = new ArrayList<>();
        List<Integer> checkpointTrailIds = new ArrayList<>();
        for (int i = 0; i < segments.size(); i++) {
            SegmentData segmentData = segments.get(i);

            int nodeId = segmentData.getNodeId();
            int nodeIdCheckpointIndex = checkpointNodeId.indexOf(nodeId);
            if (nodeIdCheckpointIndex != -1) {
                // The most recent checkpoint, or 0 before any checkpoint exists.
                int previousCheckpointIndex = checkpoints.size() > 0
                        ? checkpoints.get(checkpoints.size() - 1)
                        : 0;

                // Rounded midpoint of the window position, the previous checkpoint and the current
                // index, e.g. window position 1, previous 0, i 4 gives round(2.5) = 3, so segment
                // 3 becomes the checkpoint.
                int nodeIdCheckpointSegmentIndex = Math.round((nodeIdCheckpointIndex + previousCheckpointIndex + i) / 2.0f);
                nodeIdCheckpointIndex = checkpointNodeId.indexOf(segments.get(nodeIdCheckpointSegmentIndex).getNodeId());

                // Drops the window entries before the chosen segment's node so the next repeat is
                // searched only from that node onward.
                checkpointNodeId.subList(0, nodeIdCheckpointIndex).clear();
                checkpointTrailIds.subList(0, nodeIdCheckpointIndex).clear();

                checkpoints.add(nodeIdCheckpointSegmentIndex);
            }

            // + 1 so that the matching entry is removed as well
            int trailIndexCheckpoint = checkpointTrailIds.indexOf(segmentData.getTrailId()) + 1;
            if (trailIndexCheckpoint != 0) {
                trailIndexCheckpoint = checkpointTrailIds.indexOf(segments.get(i).getTrailId()) + 1;

                checkpointNodeId.subList(0, trailIndexCheckpoint).clear();
                checkpointTrailIds.subList(0, trailIndexCheckpoint).clear();

                // A repeated trail puts the checkpoint at the current segment itself.
                checkpoints.add(i);
            }

            checkpointNodeId.add(segmentData.getNodeId());
            checkpointTrailIds.add(segmentData.getTrailId());
        }

        // To easily handle NavigationState.COMPLETED state, the CP is added just to the end of segments array
        checkpoints.add(segments.size());
    }

    public final void onRouteLoaded(Resource resource) {
        // Route is only replaced while navigating, and only by a reload of the same route, so the
        // saved route keeps matching the segments built from it
        if (resource == null || resource.state != Resource.State.SUCCESS || state == NavigationState.STOPPED
                || !route.equals(resource.data))
            return;
        // Only the reference is swapped; segments, checkpoints and progress are not rebuilt, so
        // current indices keep pointing into the existing segments.
        route = (RouteEntity) resource.data;
    }

    /**
     * Keys and defaults here must match saveState. caller is only reported in the debug event.
     */
    public void restoreState(final String caller) {
        final SharedPreferences preferences = getSharedPreferences("navigation_preferences", Context.MODE_PRIVATE);

        final NavigationState oldState = state;

        // A missing key yields STOPPED, so a fresh install restores nothing.
        state = NavigationState.fromCode(preferences.getInt("state", NavigationState.STOPPED.getCode()));

        Location recentLocation = null;
        if (state != NavigationState.STOPPED) {
            route = RouteEntity.fromJson(preferences.getString("route", null));

            // Writes STOPPED back so later restores don't attempt the same broken route again.
            if (route.getRoute() == null) {
                logDebug("navigation service, route is null");
                state = NavigationState.STOPPED;
                preferences.edit().putInt("state", state.getCode()).apply();
                return;
            }

            // Both must be rebuilt here because only the route JSON is stored, not the derived
            // segments or checkpoints.
            buildSegments();
            buildCheckpoints();

            // searchRange checkpoints and segments are required to build search range to restore searchRange
            int searchFromCP = preferences.getInt("search_from_id", 0);
            // Defaults used if the range keys were never written: the whole route for PENDING,
            // otherwise up to the first checkpoint.
            int searchToCP = preferences.getInt("search_to_id", state == NavigationState.PENDING
                    ? segments.size()   // Pending state will auto correct to from segment anyway
                    : checkpoints.get(0));

            searchRange = new RouteSnapper(segments, searchFromCP, searchToCP);

            // Only start time, segment index and on-track flag are stored; offsets, heading and
            // distance to start are recomputed by the updateLocation call below.
            progress = new NavigationProgress(segments);
            progress.startTime = preferences.getLong("start_time_tick", progress.startTime);
            progress.segmentIndex = preferences.getInt("segment_id", progress.segmentIndex);
            progress.onTrack = preferences.getBoolean("is_on_track", progress.onTrack);
            // Derived from the restored state instead of being stored, because onRouteStart is
            // true only before the start is reached.
            progress.onRouteStart = state == NavigationState.PENDING;

            final LocationTracker locationTracker = LocationTracker.getInstance(this);
            recentLocation = locationTracker.getLastLocation();
            // Skipped inside updateLocation when no last location is known; the next fix fills
            // progress in.
            updateLocation(recentLocation, false);

            try {
                ContextCompat.startForegroundService(this, new Intent(this, NavigationService.class));
            } catch (IllegalStateException e) {
                // Starting the service may be refused, e.g. while the app is in the background
            }

            // Location fixes from now on arrive through onLocationChanged.
            locationTracker.addRequest(LocationRequestMode.NAVIGATION, this);
        }

        // Logged only when the restored state differs from the in-memory one, e.g. STOPPED at
        // service creation and STARTED in preferences.
        if (state != oldState) {
            final LatLng geoPoint = recentLocation != null ? new LatLng(recentLocation.getLatitude(), recentLocation.getLongitude()) : null;
            final EventProperties params = EventProperties.of("source", caller,
                    "search_from_id", searchRange.getStartIndex(),
                    "search_to_id", searchRange.getEndIndex(),
                    "location", geoPoint);
            logDebugEvent("navigation service, service state restored", params);
        }

    }

    /**
     * A stopped state writes only the state key; older route and range values stay stored but
     * restoreState reads them only for a non-stopped state.
     */
    public final void saveState() {
        final SharedPreferences.Editor editor = getSharedPreferences("navigation_preferences", Context.MODE_PRIVATE).edit();

        editor.putInt("state", state.getCode());
        if (state != NavigationState.STOPPED) {
            editor.putString("route", route.toJson());
            editor.putInt("search_from_id", searchRange.getStartIndex());
            editor.putInt("search_to_id", searchRange.getEndIndex());
            editor.putLong("start_time_tick", progress.startTime);
            editor.putInt("segment_id", progress.segmentIndex);
            editor.putBoolean("is_on_track", progress.onTrack);
        }

        // apply writes asynchronously, so the call returns before the data reaches disk.
        editor.apply();
    }


    /**
     * This method starts navigation and NavigationService to handling it.
     * Calling that method on started navigation results with IllegalStateException.
     * NullPointerException is a replacement for @NonNull and should be used when route is not available (new route is not built successfully).
     *
     * @param nRoute route to handle navigation for (must be non null)
     */
    public void startNavigation(RouteEntity nRoute) {
        if (state != NavigationState.STOPPED) throw new IllegalStateException();
        if (nRoute == null) throw new NullPointerException("route cannot be null");
        route = nRoute;

        // The snapper covers the whole route at first, so the first fix may snap to any segment
        // before the start is reached.
        buildSegments();
        buildCheckpoints();
        searchRange = new RouteSnapper(segments, 0, segments.size());

        progress = new NavigationProgress(segments);
        // PENDING is set before the first updateLocation so that call measures the distance to the
        // start and can move straight to STARTED.
        state = NavigationState.PENDING;
        Location lastLocation = LocationTracker.getInstance(this).getLastLocation();
        updateLocation(lastLocation, false);

        // As soon as NavigationService.startForegroundService is called it must call startForeground (within a few seconds)
        ContextCompat.startForegroundService(this, new Intent(this, NavigationService.class));
        LocationTracker.getInstance(this).addRequest(LocationRequestMode.NAVIGATION, this);

        // Persisted immediately so a restart of the service resumes this navigation.
        saveState();

        final EventProperties startNavigation = EventProperties.of("route_name", nRoute.getDefaultName(),
                "route_query", nRoute.getQuery(),
                "distance_to_start", progress.getDistanceToStart() >= 0.0 ? String.valueOf(progress.getDistanceToStart()) : "unknown");
        Analytics.getInstance(this).track(AnalyticsEvent.START_NAVIGATION, startNavigation);

        final EventProperties params = EventProperties.of("feature", "navigation");
        Analytics.getInstance(this).track(AnalyticsEvent.USE_PREMIUM_FEATURE, params);
    }

    /**
     * This method stops handling navigation and shuts down NavigationService.
     *
     * @throws IllegalStateException If user haven't start navigation and still try to stop it.
     */
    public void stopNavigation() {
        if (state == NavigationState.STOPPED) throw new IllegalStateException();
        // Removes the ongoing notification and ends the service; the state fields are reset in
        // memory after that.
        stopForeground(true);
        stopSelf();

        LocationTracker.getInstance(this).removeRequest(this);
        state = NavigationState.STOPPED;
        progress.onRouteStart = false;

        // Persisting STOPPED keeps restoreState from resuming this navigation.
        saveState();

        final long elapsedTime = SystemClock.elapsedRealtime() - progress.startTime;
        final String formattedTime = FormatUtils.formatElapsedTime(this, elapsedTime);
        final EventProperties stopNavigation = EventProperties.of("elapsed_time", formattedTime);
        Analytics.getInstance(this).track(AnalyticsEvent.STOP_NAVIGATION, stopNavigation);
    }

    /**
     * Each accepted fix goes through here. The snapped point and segment drive the state change,
     * and progress offsets and heading follow. Listeners and the notification are then updated.
     * searchRangeCorrected collects whether something significant changed; if so, the device
     * vibrates and state is saved.
     */
    public final void updateLocation(Location recentLocation, boolean searchRangeCorrected) {
        // A null fix leaves progress untouched, which is why callers can pass a possibly missing
        // last location.
        if (recentLocation == null) return;

        progress.location = new LatLng(recentLocation.getLatitude(), recentLocation.getLongitude());

        // Search is limited to the current range; result carries the snapped point, its segment,
        // the point index in that segment and the fraction toward the next point.
        RouteSnapper.SnapResult result = searchRange.findNearestPoint(progress.location);

        // After completion a missing snap is accepted and the completion branch below still runs;
        // before that, the error is reported and the fix ignored.
        if (result.point == null && state != NavigationState.COMPLETED) {
            // Something went wrong if closest point is not found
            final EventProperties params = EventProperties.of("message", "cannot find closest segment",
                    "search_from_id", searchRange.getStartIndex(),
                    "search_to_id", searchRange.getEndIndex(),
                    "location", progress.location);
            Analytics.getInstance(this).track(AnalyticsEvent.NAVIGATION_ERROR, params);
            return;
        }

        if (result.point != null) {
            progress.distanceFromTrack = result.distanceMeters;

            // Check if important navigation state has changed (and additionally updates progress navigation)
            if (progress.getDistanceFromTrack() > 0.05500000000000001) {
                if (progress.isOnTrack()) {
                    final EventProperties params = EventProperties.of("state", state,
                            "segment", String.format(Locale.US, "%d/%d", progress.segmentIndex + 1, progress.getSegments().size() - 1),
                            "distance", progress.getDistanceFromTrack(),
                            "location", progress.getLocation());
                    Analytics.getInstance(this).track(AnalyticsEvent.NAVIGATION_OUT_OF_TRACK, params);

                    // Leaving the track after the start counts as a correction, so the device
                    // vibrates and state is saved.
                    searchRangeCorrected |= state == NavigationState.STARTED;
                }
                progress.onTrack = false;
            } else if (progress.getDistanceFromTrack() < 0.045000000000000005) { // wider margins are to prevent changing state in the same location
                if (!progress.isOnTrack()) {
                    final EventProperties params = EventProperties.of("state", state,
                            "segment", String.format(Locale.US, "%d/%d", progress.segmentIndex + 1, progress.getSegments().size() - 1),
                            "distance", progress.getDistanceFromTrack(),
                            "location", progress.getLocation());
                    Analytics.getInstance(this).track(AnalyticsEvent.NAVIGATION_ON_TRACK, params);

                    // Joining the track before the start counts as a correction only while
                    // PENDING.
                    searchRangeCorrected |= state == NavigationState.PENDING;
                }
                progress.onTrack = true;
            }

        }

        if (state == NavigationState.PENDING) {
            // The first segment's point is the route start; distance and bearing to it drive the
            // PENDING notification.
            LatLng start = segments.get(0).getLatLng();

            progress.distanceToStart = GeoUtils.distance(progress.getLocation(), start);
            progress.heading = GeoUtils.bearing(progress.getLocation(), start);

            progress.segmentIndex = result.segmentIndex;

            // Starts only near the start point and when snapped before the first checkpoint, so a
            // fix near the start on a later pass of a looping route does not count.
            if (progress.getDistanceToStart() < 0.015 && progress.getSegmentIndex() < checkpoints.get(0)) {
                // Check distance to segment to be lesser than threshold
                state = NavigationState.STARTED;
                progress.onRouteStart = false;

                searchRange.setStartIndex(0);
                // Search only until the first checkpoint
                searchRange.setEndIndex(checkpoints.get(0));

                final EventProperties params = EventProperties.of("state", state,
                        "segment", String.format(Locale.US, "%d/%d", progress.segmentIndex + 1, progress.getSegments().size() - 1),
                        "location", progress.getLocation());
                Analytics.getInstance(this).track(AnalyticsEvent.NAVIGATION_STATE_CHANGED, params);
                searchRangeCorrected = true;
            }
        }

        // Also runs in the same call right after a PENDING to STARTED switch, so progress is
        // computed at once.
        if (state == NavigationState.STARTED) {
            LatLng currentSegmentRecent = segments.get(result.segmentIndex).getLatLng();
            LatLng currentSegmentNext = segments.get(result.segmentIndex + 1).getLatLng();

            double recentDistance = GeoUtils.distance(result.point, currentSegmentRecent);
            double nextDistance = GeoUtils.distance(result.point, currentSegmentNext);
            int recentSegmentIndex = progress.getSegmentIndex();

            // Advances when the snapped point is close to the next segment's first point and
            // closer to it than to the current one.
            if (nextDistance < 0.015 && nextDistance < recentDistance) {
                // Check distance to segment to be lesser than threshold
                // Reaching the last node while on track completes the navigation
                if (progress.isOnTrack() && result.segmentIndex + 1 == segments.size() - 1) {
                    state = NavigationState.COMPLETED;
                    progress.onRouteStart = false;

                    final EventProperties params = EventProperties.of("state", state,
                            "segment", String.format(Locale.US, "%d/%d", progress.segmentIndex + 1, progress.getSegments().size() - 1),
                            "location", progress.getLocation());
                    Analytics.getInstance(this).track(AnalyticsEvent.NAVIGATION_STATE_CHANGED, params);
                    searchRangeCorrected = true;
                }

                // Make sure 'next' is not out of range
                progress.segmentIndex = Math.min(result.segmentIndex + 1, segments.size() - 2);

                // Drops checkpoints already reached; the sentinel segments.size() is above any
                // clamped index, so the list never empties.
                while (progress.getSegmentIndex() >= checkpoints.get(0)) {
                    checkpoints.remove(0);
                }
            } else {
                // Otherwise the index follows the snap directly and may move back to an earlier
                // segment in range.
                progress.segmentIndex = result.segmentIndex;
            }

            if (progress.getSegmentIndex() != recentSegmentIndex) {
                final EventProperties params = EventProperties.of("state", state,
                        "segment", String.format(Locale.US, "%d/%d", progress.segmentIndex + 1, progress.getSegments().size() - 1),
                        "completed_segment", String.format(Locale.US, "%d/%d", recentSegmentIndex + 1, progress.getSegments().size() - 1),
                        "location", progress.getLocation());
                Analytics.getInstance(this).track(AnalyticsEvent.NAVIGATION_SEGMENT_COMPLETED, params);
                searchRangeCorrected = true;
            }

            // Both bounds only grow: the start moves up to the current segment and the end up to
            // the first remaining checkpoint, e.g. start 2 with segment 4 becomes 4.
            searchRange.setStartIndex(Math.max(searchRange.getStartIndex(), progress.getSegmentIndex()));
            searchRange.setEndIndex(Math.max(searchRange.getEndIndex(), checkpoints.get(0)));

            // Completed means end, there is no 'next' segment
            if (state != NavigationState.COMPLETED) {
                SegmentData segment = segments.get(progress.getSegmentIndex());

                // Offsets are interpolated at the snapped point of the segment
                double deltaUnit = 0.0;
                int index = 0;

                // After advancing to the next segment the snap still lies on the previous one, so
                // index 0 and fraction 0 place progress at the new segment's start.
                if (progress.getSegmentIndex() == result.segmentIndex) {
                    index = result.pointIndex;
                    deltaUnit = result.fraction;
                }

                if (progress.isOnTrack()) {
                    // Heading towards a point ahead on the segment
                    int nextPointIndex = Math.min(index + (deltaUnit == 1.0 ? 2 : 1), segment.getLength() - 1);
                    LatLng next = GeoUtils.worldToLatLng(segment.getPoint(nextPointIndex));

                    progress.heading = GeoUtils.bearing(result.point, next);
                } else {
                    // Off track, the heading points back toward the snapped point on the route.
                    progress.heading = GeoUtils.bearing(progress.getLocation(), result.point);
                }

                // We are wrapping up progress on current segment (all entries used for computation base on offsets)
                double pointDistance = segment.getDistanceAt(index);
                double nextPointDistance = segment.getDistanceAt(index + 1);
                double recentAscent = segment.getAscentAt(index);
                double nextAscent = segment.getAscentAt(index + 1);
                double recentDescent = segment.getDescentAt(index);
                double nextDescent = segment.getDescentAt(index + 1);


                // Linear interpolation between cumulative values at index and index + 1, e.g.
                // distances 100 and 140 with fraction 0.25 give 110.
                progress.distanceOffset = MathUtils.lerp(pointDistance, nextPointDistance, deltaUnit);
                progress.ascentOffset = MathUtils.lerp(recentAscent, nextAscent, deltaUnit);
                progress.descentOffset = MathUtils.lerp(recentDescent, nextDescent, deltaUnit);

                final double totalCoordinateMeasurement = GeoUtils.combineScore(segment.getDistanceAt(segment.getLength() - 1), segment.getAscentAt(segment.getLength() - 1));
                final double currentCoordinateMeasurement = GeoUtils.combineScore(progress.distanceOffset, progress.ascentOffset);
                // Time covered is the segment time scaled by the combined distance and ascent
                // score covered so far over the segment's total score, e.g. half the total score
                // gives half the time.
                progress.timeOffset = segment.getTime() * currentCoordinateMeasurement / totalCoordinateMeasurement;

                // Part of the current segment already covered
                progress.segmentProgress = progress.distanceOffset / segment.getTotalDistance();
            }

        }

        if (state == NavigationState.COMPLETED) {
            // The last entry's point is the destination, so the heading keeps pointing at it after
            // completion.
            LatLng destination = segments.get(segments.size() - 1).getLatLng();
            progress.heading = GeoUtils.bearing(progress.getLocation(), destination);

            // The last real segment is size - 2; setting offsets to its full totals makes the
            // per-segment time and distance left come out as 0.
            SegmentData completedSegment = segments.get(segments.size() - 2);

            progress.distanceOffset = completedSegment.getTotalDistance();
            progress.ascentOffset = completedSegment.getTotalAscent();
            progress.descentOffset = completedSegment.getTotalDescent();
            progress.timeOffset = completedSegment.getTime();
        }

        // Listeners get every processed fix, not only the significant ones.
        notifyListeners();

        // Vibration and saving happen only on significant changes, not on every fix.
        if (searchRangeCorrected) {
            NetworkUtils.vibrate(this, 500);
            saveState();
        }

        // Update notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 103 matches startForeground, so this replaces the foreground notification instead of
        // adding a second one.
        if (notificationManager != null)
            notificationManager.notify(103, buildNotification());
    }

    public final Notification buildNotification() {
        Intent actionIntent = new Intent(this, MapActivity.class);
        actionIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        actionIntent.setAction(Intent.ACTION_MAIN);
        // PendingIntent.FLAG_IMMUTABLE exists from API 23; older versions pass no flags.
        final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        final PendingIntent activityIntent = PendingIntent.getActivity(this, 0, actionIntent, flags);
        // setOnlyAlertOnce keeps the notify on every fix from alerting again, and setWhen(0) hides
        // a changing timestamp.
        final NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "navigation_no_sound")
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                .setTicker(getResources().getString(R.string.navigation_started))
                .setOnlyAlertOnce(true)
                .setContentIntent(activityIntent)
                .setSmallIcon(R.drawable.ic_tracks_search_white_24dp)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setColor(ContextCompat.getColor(this, R.color.ts_primary))
                .setWhen(0L);
        // STOPPED and any other case keep only the base content set above.
        switch (state) {
            default:
            case STOPPED:
                break;
            case PENDING:
                // A negative distance means no fix has been processed yet, so a waiting message is
                // shown.
                final double distance = progress.getDistanceToStart() >= 0 ? progress.getDistanceToStart() : -1;
                final String text = distance >= 0 ?
                        getResources().getString(R.string.external_navigation_distance, FormatUtils.formatShortDistance(this, distance)) :
                        getResources().getString(R.string.external_navigation_waiting_for_location);
                notification.setContentTitle(text);

                final String formattedStartNodeName = getResources().getString(R.string.external_navigation_to_start, segments.get(0).getNodeName());
                notification.setContentText(formattedStartNodeName);
                break;
            case STARTED:
                // Values come from the current segment only, not from the whole remaining route.
                final double timeLeft = Math.round(progress.getTimeLeftOnSegment());
                final double distanceLeft = progress.getDistanceLeftOnSegment();

                final String formattedDistanceLeft = getResources().getString(R.string.navigation_notification_time_distance, FormatUtils.formatTime(this, (int) timeLeft), FormatUtils.formatShortDistance(this, distanceLeft));
                notification.setContentTitle(formattedDistanceLeft);

                // The node at segmentIndex + 1 is where the current segment ends.
                final String formattedToNodeName = getResources().getString(R.string.navigation_to_node_name, segments.get(progress.getSegmentIndex() + 1).getNodeName());
                notification.setContentText(formattedToNodeName);

                double progressPercent = progress.getSegmentProgress();
                // Fraction to percent, e.g. 0.374 becomes 37.
                int progressPercentRounded = (int) Math.round(progressPercent * 100);

                notification.setProgress(100, progressPercentRounded, false);
                break;
            case COMPLETED:
                final String formattedNavigationCompleted = getResources().getString(R.string.navigation_success_title);
                notification.setContentTitle(formattedNavigationCompleted);
                notification.setContentText(segments.get(segments.size() - 1).getNodeName());
                break;
        }

        return notification.build();
    }

    public void logDebug(String message) {
        logDebugEvent(message, new EventProperties());
    }

    /**
     * Does nothing unless the remote flag is on; it adds the message to the caller's params
     * object.
     */
    public void logDebugEvent(String message, EventProperties params) {
        if (RemoteConfig.getInstance().isFeatureEnabled("navigation_debug")) {
            params.putString("message", message);
            Analytics.getInstance(this).track(AnalyticsEvent.NAVIGATION_DEBUG, params);
        }
    }

    // ----------------------------------------------------------------------------------------
    // SERVICE LIFECYCLE
    // ----------------------------------------------------------------------------------------

    @Override
    public void onCreate() {
        // The route observer is registered before restoreState, and it is tied to this service's
        // lifecycle.
        super.onCreate();

        // Start listening to route changes
        RouteRepository.getInstance(this).getResult().observe(this, resource -> onRouteLoaded((Resource) resource));

        // Restore state or initialize default one
        final String caller = NavigationService.class.getSimpleName();
        restoreState(caller);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The super call lets LifecycleService dispatch its lifecycle event before the binder is
        // returned.
        super.onBind(intent);
        return binder;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);
        logDebug(String.format(Locale.US, "navigation service, on start command, intent=%s", intent == null ? "null" : "not null"));
        try {
            // Same id 103 as the per-fix notify, so later updates change this notification.
            startForeground(103, buildNotification());
        } catch (SecurityException e) {
            Logger.logThrowableWithMessage(e, "cannot start foreground service");
            logDebug("navigation service, cannot start foreground service, state=" + state);

            // If the system refuses foreground status, navigation is stopped fully, or just the
            // service when nothing is running.
            if (state != NavigationState.STOPPED) {
                stopNavigation();
            } else {
                // Navigation is not running, so only the service has to be stopped
                stopForeground(true);
                stopSelf();
            }
        }
        // Don't be sticky
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Saved before teardown so a later creation can resume with restoreState.
        saveState();
        if (state != NavigationState.STOPPED) {
            logDebug("navigation service, service destroyed in not stopped state");
        }
        // Stops fix delivery; the request was added by startNavigation or restoreState.
        LocationTracker.getInstance(this).removeRequest(this);

        // Dispose Analytics
        Analytics.getInstance(this).release();

        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only fixes that report an accuracy of at most 50 meters are used, e.g. 35 is accepted
        // and 80 is dropped; a missing or NaN accuracy rejects the fix.
        final boolean isAccuracyProvide = location.hasAccuracy() && !Float.isNaN(location.getAccuracy());
        final boolean isInaccuracyHigh = location.getAccuracy() > 50.0f;
        if (isAccuracyProvide && !isInaccuracyHigh)
            updateLocation(location, false);
    }

    // ----------------------------------------------------------------------------------------
    // LISTENERS
    // ----------------------------------------------------------------------------------------

    public interface NavigationListener {
        void onNavigationUpdate(NavigationState state, NavigationProgress navigationProgress);
    }

    /**
     * With callOnRegister the listener gets the current state at once; progress is still null if
     * navigation was never started or restored.
     */
    public void registerListener(NavigationListener listener, boolean callOnRegister) {
        if (listeners == null) listeners = new ArrayList<>();
        listeners.add(listener);
        if (callOnRegister) listener.onNavigationUpdate(state, progress);
    }

    /**
     * Starts navigation manually from the segment the last fix snapped to, without reaching the
     * route start.
     */
    public void activatePendingNavigation() {
        if (state != NavigationState.PENDING) return;

        // Skip checkpoints of segments that were already passed
        while (progress.segmentIndex >= checkpoints.get(0)) {
            // Removes checkpoints at or before the current segment; the sentinel at
            // segments.size() keeps the list from emptying while segmentIndex stays below it.
            checkpoints.remove(0);
        }

        searchRange.setStartIndex(progress.segmentIndex);
        searchRange.setEndIndex(checkpoints.get(0));

        state = NavigationState.STARTED;
        progress.onRouteStart = false;

        final EventProperties params = EventProperties.of("state", state,
                "segment", String.format(Locale.US, "%d/%d", progress.segmentIndex + 1, progress.getSegments().size() - 1));
        Analytics.getInstance(this).track(AnalyticsEvent.NAVIGATION_STATE_CHANGED, params);

        // Passes a correction flag so this update vibrates and saves even when the fix causes no
        // state change; if there is no last location nothing is updated, and the saveState below
        // still persists the new state.
        updateLocation(LocationTracker.getInstance(this).getLastLocation(), true);
        saveState();
    }


    /**
     * Registers new listener.
     *
     * @param listener Listener to add to notification
     */
    public void addListener(NavigationListener listener) {
        registerListener(listener, false);
    }

    /**
     * Removes listener from listeners pool.
     *
     * @param listener Listener to remove from notification
     */
    public void removeListener(NavigationListener listener) {
        if (listeners == null) return;
        listeners.remove(listener);
    }

    public final void notifyListeners() {
        // Walking from the end lets a listener remove itself during its callback without skipping
        // the ones not yet called.
        if (listeners == null) return;
        // Notify backwards (if activity would want to remove listener at some point)
        for (int i = listeners.size() - 1; i >= 0; --i)
            listeners.get(i).onNavigationUpdate(state, progress);
    }

    // ----------------------------------------------------------------------------------------
    // PROPERTIES
    // ----------------------------------------------------------------------------------------

    public NavigationProgress getProgress() {
        // Null until navigation is started or restored from a non-stopped state.
        return progress;
    }

    public RouteEntity getRoute() {
        return route;
    }

    public NavigationState getState() {
        return state;
    }
}

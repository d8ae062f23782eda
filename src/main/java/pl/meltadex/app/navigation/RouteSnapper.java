/*
 * The snap is limited to segments from startIndex up to, but not including, endIndex. The location
 * is converted to world coordinates, and every edge of each segment's polyline is projected onto,
 * keeping that segment's nearest edge. Segments are then compared by both squared world distance
 * and geographic distance, and the best one is reported as a SnapResult with its segment, edge
 * index, fraction along the edge and snapped LatLng. The range can be changed with the setters
 * between calls.
 */
package pl.meltadex.app.navigation;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import app.route.SegmentData;

import pl.meltadex.app.map.GeoUtils;
import pl.meltadex.app.map.WorldPoint;

/**
 * Snaps a location to the nearest point of the route segments
 */
public class RouteSnapper {

    /**
     * end is exclusive, as the loop in findNearestPoint shows.
     */
    public RouteSnapper(List<SegmentData> routeSegments, int start, int end) {
        this.routeSegments = routeSegments;
        this.startIndex = start;
        this.endIndex = end;
    }

    /**
     * If no segment is checked, the defaults come back unchanged: point null and both distances at
     * Double.MAX_VALUE.
     */
    public static class SnapResult {
        public double squaredDistance = Double.MAX_VALUE;
        public double distanceMeters = Double.MAX_VALUE;
        public int segmentIndex = 0, pointIndex = 0;
        public LatLng point = null;
        public double fraction = 0;
    }

    public SnapResult findNearestPoint(LatLng point) {
        SnapResult result = new SnapResult();

        WorldPoint worldPoint = GeoUtils.toWorldPoint(point);

        // p and proj are reused across all edges and segments to avoid an allocation per edge.
        WorldPoint p = new WorldPoint(0, 0);
        ProjectionResult proj = new ProjectionResult();

        for (int segmentIndex = startIndex; segmentIndex < endIndex; ++segmentIndex) {

            SegmentData route = routeSegments.get(segmentIndex);
            // A polyline of n points has n - 1 edges, from point i to point i + 1.
            int numPoints = route.getLength() - 1;
            double stepSquaredDistance = Double.MAX_VALUE;
            double stepFraction = 0;
            int stepPointIndex = 0;
            for (int pointIndex = 0; pointIndex < numPoints; ++pointIndex) {
                WorldPoint pos0 = route.getPoint(pointIndex);
                WorldPoint pos1 = route.getPoint(pointIndex + 1);
                double squaredDistance = squaredDistanceToSegment(worldPoint, pos0, pos1, proj);

                // With strict less-than, a tie keeps the earlier edge.
                if (squaredDistance < stepSquaredDistance) {
                    stepSquaredDistance = squaredDistance;
                    p.x = proj.projectedX;
                    p.y = proj.projectedY;
                    stepFraction = proj.fraction;
                    stepPointIndex = pointIndex;
                }
            }

            LatLng nearestPoint = GeoUtils.worldToLatLng(p);
            double distance = GeoUtils.distance(point, nearestPoint);

            // A later segment wins only if it is closer by more than 1e-16 in squared world units
            // and by more than 0.015 in GeoUtils distance. So when segment 2 ends where segment 3
            // starts, both give the same distance and segment 2 is kept.
            if (stepSquaredDistance + 1e-16 < result.squaredDistance && distance + 0.015 < result.distanceMeters) {
                result.squaredDistance = stepSquaredDistance;
                result.distanceMeters = distance;
                result.segmentIndex = segmentIndex;
                result.pointIndex = stepPointIndex;
                result.point = nearestPoint;
                result.fraction = stepFraction;
            }
        }

        return result;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setStartIndex(int index) {
        startIndex = index;
    }

    public void setEndIndex(int index) {
        endIndex = index;
    }

    /**
     * Projects p onto edge vw with t = dot(p-v, w-v) / |w-v|², clamped to [0,1]. For v=(0,0),
     * w=(2,0), p=(3,1): l2=4, t=6/4=1.5 clamps to 1, the projection is (2,0) and the result is 1.
     * A zero-length edge keeps t at 0 and projects onto v.
     */
    public final double squaredDistanceToSegment(WorldPoint p, WorldPoint v, WorldPoint w, ProjectionResult projection) {
        double l2 = (w.x - v.x) * (w.x - v.x) + (w.y - v.y) * (w.y - v.y);
        double t = 0;
        if (l2 > 0) {
            t = ((p.x - v.x) * (w.x - v.x) + (p.y - v.y) * (w.y - v.y)) / l2;
            t = Math.max(0, Math.min(t, 1));
        }
        double projX = v.x + (w.x - v.x) * t;
        double projY = v.y + (w.y - v.y) * t;

        projection.projectedX = projX;
        projection.projectedY = projY;
        projection.fraction = t;

        return (p.x - projX) * (p.x - projX) + (p.y - projY) * (p.y - projY);
    }

    /**
     * Output holder filled by squaredDistanceToSegment with the projected point and its fraction
     * along the edge.
     */
    public static class ProjectionResult {
        public double projectedX, projectedY, fraction;
    }

    public int startIndex, endIndex;
    public List<SegmentData> routeSegments;
}

/*
 * Tests RouteSnapper on a hand-built two-leg route shaped like an L. Each SegmentData shares one
 * five-point list A, B, B, C, C with zero elevations and differs only in its node, length and
 * offset into that list. The two int constructor arguments bound which segments are searched. The
 * tests check the nearest segment index, the fraction along it, the snapped point and distance,
 * and the clamped projection helper.
 */
package pl.meltadex.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.route.SegmentData;
import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.Segment;
import pl.meltadex.app.map.GeoUtils;
import pl.meltadex.app.map.WorldPoint;

/** Snapping a fix to the route: nearest piece, the searched range, ties and the distance. */
public class RouteSnapperTest {

    // Leg 0 runs east from A to B, leg 1 north from B to C; the last entry is the destination C.
    private static final LatLng A = new LatLng(50.0, 19.0), B = new LatLng(50.0, 19.01), C = new LatLng(50.01, 19.01);

    /**
     * Offsets 0, 2 and 4 point at the first A, the second B and the second C; lengths 2, 2 and 1
     * count points from there.
     */
    private final List<SegmentData> segments = Arrays.asList(
            segment(A, 2, 0), segment(B, 2, 2), segment(C, 1, 4));

    private static SegmentData segment(LatLng node, int length, int offset) {
        List<LatLng> points = Arrays.asList(A, B, B, C, C);
        // Gson builds a Segment that holds only the node's coordinates; its length is set
        // afterwards.
        Segment segment = ApiService.Factory.createGson().fromJson(
                "{\"latitude\":" + node.latitude + ",\"longitude\":" + node.longitude + "}", Segment.class);
        segment.setLength(length);
        // Zero elevation for each of the five shared points.
        return new SegmentData(segment, points, Collections.nCopies(points.size(), 0f), offset);
    }

    @Test
    public void snapsToTheNearestPieceAndMeasuresTheDistanceToIt() {
        // Halfway between A and B in longitude and 0.001 degrees north, so leg 0 at fraction 0.5
        // is closest, while leg 1 is 0.005 degrees of longitude away.
        LatLng fix = new LatLng(50.001, 19.005);
        RouteSnapper.SnapResult result = new RouteSnapper(segments, 0, 3).findNearestPoint(fix);

        assertEquals(0, result.segmentIndex);
        assertEquals(0.5, result.fraction, 0.01);
        assertEquals(50.0, result.point.latitude, 1e-6);
        assertEquals(GeoUtils.distance(fix, result.point), result.distanceMeters, 1e-9);
        // 0.001 degree of latitude, in km.
        assertEquals(0.111, result.distanceMeters, 0.001);
    }

    @Test
    public void searchesOnlyItsRangeAndKeepsTheEarlierLegOnATie() {
        LatLng fix = new LatLng(50.001, 19.005);
        // Starting at 1 leaves leg 0 out, so the same fix snaps onto leg 1's line at longitude
        // 19.01.
        RouteSnapper.SnapResult later = new RouteSnapper(segments, 1, 3).findNearestPoint(fix);
        assertEquals(1, later.segmentIndex);
        assertEquals(19.01, later.point.longitude, 1e-6);

        // B ends leg 0 and starts leg 1.
        RouteSnapper.SnapResult corner = new RouteSnapper(segments, 0, 3).findNearestPoint(B);
        // B is equally close to both legs; the earlier leg wins, at fraction 1.0.
        assertEquals(0, corner.segmentIndex);
        assertEquals(1.0, corner.fraction, 1e-9);

        // The empty range from 2 to 2 gives no point and a distance of Double.MAX_VALUE.
        RouteSnapper.SnapResult none = new RouteSnapper(segments, 2, 2).findNearestPoint(fix);
        assertNull(none.point);
        assertEquals(Double.MAX_VALUE, none.distanceMeters, 0);
    }

    @Test
    public void projectionIsClampedToThePiece() {
        RouteSnapper.ProjectionResult projection = new RouteSnapper.ProjectionResult();
        // (15, 3) projects beyond the end (10, 0), so the fraction clamps to 1 and the squared
        // distance is 5² + 3² = 34.
        double squared = new RouteSnapper(segments, 0, 3).squaredDistanceToSegment(
                new WorldPoint(15, 3), new WorldPoint(0, 0), new WorldPoint(10, 0), projection);
        assertEquals(34, squared, 1e-9);
        assertEquals(1, projection.fraction, 0);
        assertEquals(10, projection.projectedX, 0);
    }
}

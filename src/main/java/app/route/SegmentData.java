/*
 * Precomputes, for each point of a Segment, running totals of 3D distance, ascent and descent,
 * plus a projected world point. Positions and elevations come from shared lists, starting at an
 * offset. Later queries, per index or total, are plain array reads. The other accessors forward
 * segment properties unchanged.
 */
package app.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import pl.meltadex.app.api.Segment;
import pl.meltadex.app.map.GeoUtils;
import pl.meltadex.app.map.WorldPoint;

/** Wraps a Segment with the distance, ascent and descent accumulated up to each of its points. */
public class SegmentData {
    public final Segment segment;
    public final WorldPoint[] points;
    public final float[] distanceAccum;
    public final float[] ascentAccum;
    public final float[] descentAccum;

    /**
     * Both lists need at least positionsOffset + segment.getLength() entries. Array index 0 maps
     * to list index positionsOffset. With a zero-length segment the arrays are empty, and the
     * getTotal methods then throw.
     */
    public SegmentData(Segment segment, List<LatLng> positions, List<Float> mapElevations, int positionsOffset) {
        this.segment = segment;
        distanceAccum = new float[segment.getLength()];
        ascentAccum = new float[segment.getLength()];
        descentAccum = new float[segment.getLength()];
        points = new WorldPoint[segment.getLength()];
        int length = segment.getLength();

        // Totals are summed in double and cast to float per point, so float rounding does not
        // build up along the segment.
        double distanceSum = 0.0;
        double ascentSum = 0.0;
        double descentSum = 0.0;

        for (int i = 0; i < length; i++) {
            int pointIndex = i + positionsOffset;
            // The first point has no predecessor, so all three totals start at 0 there.
            if (i > 0) {
                LatLng from = positions.get(pointIndex - 1);
                LatLng to = positions.get(pointIndex);
                distanceSum += GeoUtils.distance3d(from, to, mapElevations.get(pointIndex - 1), mapElevations.get(pointIndex));

                // Example: elevations 100, 130, 110 give ascent 0, 30, 30 and descent 0, 0, 20. A
                // rise adds only to ascent, a drop only to descent, and a flat step adds to
                // neither.
                ascentSum += Math.max(0, mapElevations.get(pointIndex) - mapElevations.get(pointIndex - 1));
                descentSum += -Math.min(0, mapElevations.get(pointIndex) - mapElevations.get(pointIndex - 1));
            }

            distanceAccum[i] = (float) distanceSum;
            ascentAccum[i] = (float) ascentSum;
            descentAccum[i] = (float) descentSum;

            // Each world point is projected from its own list position, separate from the
            // accumulated totals.
            points[i] = GeoUtils.toWorldPoint(positions.get(pointIndex));
        }
    }

    public float getDistanceAt(int i) {
        return distanceAccum[i];
    }

    public float getAscentAt(int i) {
        return ascentAccum[i];
    }

    public float getDescentAt(int i) {
        return descentAccum[i];
    }

    /**
     * The last cumulative entry is the total for the whole segment. The two methods below follow
     * the same rule.
     */
    public float getTotalDistance() {
        return distanceAccum[distanceAccum.length - 1];
    }

    public float getTotalAscent() {
        return ascentAccum[ascentAccum.length - 1];
    }

    public float getTotalDescent() {
        return descentAccum[descentAccum.length - 1];
    }

    public int getLength() {
        return segment.getLength();
    }

    public WorldPoint getPoint(int i) {
        return points[i];
    }

    /**
     * Builds a new LatLng from the segment's own coordinates on each call, separate from the
     * per-point positions.
     */
    public LatLng getLatLng() {
        return new LatLng(segment.getLatitude(), segment.getLongitude());
    }

    public int getTrailId() {
        return segment.getTrailId();
    }

    public double getLatitude() {
        return segment.getLatitude();
    }

    public double getLongitude() {
        return segment.getLongitude();
    }

    public String getNodeName() {
        return segment.getNodeName();
    }

    public int getNodeId() {
        return segment.getNodeId();
    }

    public int getTime() {
        return segment.getTime();
    }

    public List getTrailTypes() {
        return segment.getTrailTypes();
    }
}

/*
 * Models a planned route: an ordered list of segments, each possibly carrying a node and a trail
 * id, the route line as an encoded string, and summary figures. From the segments it derives a
 * photo query, the names of intermediate nodes, and the nodes named by the route's query string.
 * initCommuniques links communiques to segments and builds grouped summaries; until it runs, those
 * lists stay empty. JSON goes through the Gson instance from ApiService.Factory, and the transient
 * summaries are never serialized.
 */
package pl.meltadex.app.api;

import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;

import app.core.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.meltadex.app.map.GeoUtils;

public class Route {

    public static final long EMPTY_ID = -1;

    public static final String COORDS_SEPARATOR = ",";
    public static final String QUERY_SEPARATOR = ";";

    /**
     * Largest GeoUtils.distance at which a query coordinate is matched to a segment point. Its
     * unit is whatever GeoUtils.distance returns.
     */
    private static final double NODE_THRESHOLD = 0.005;

    private List<Segment> segments = new ArrayList<>();

    private List<GotSegment> gotSegments;

    private String encoded;

    private String query;

    private String elevations;

    private String name;

    private String type;

    private int time;

    private float ascent;

    private float descent;

    private float distance;

    private String regions;

    private Photo samplePhoto;

    private transient List<Communique.Summary> communiquesSummaries = new ArrayList<>();

    public static Route fromJson(final String json) {
        return ApiService.Factory.createGson().fromJson(json, Route.class);
    }

    public float getAscent() {
        return ascent;
    }

    public List<Communique.Summary> getCommuniquesSummaries() {
        return communiquesSummaries;
    }

    public float getDescent() {
        return descent;
    }

    public float getDistance() {
        return distance;
    }

    public String getEncodedCoordinates() {
        return encoded;
    }

    public String getEncodedElevations() {
        return elevations;
    }

    public List<GotSegment> getGotSegments() {
        return gotSegments;
    }

    /**
     * Skips the first and last segments and any segment without a positive node id. The rest are
     * sorted by rank, highest first, and up to nodesLimit names are returned. For example, inner
     * ranks 0.2, 0.9 and 0.5 with a limit of 2 give the names ranked 0.9 and 0.5. A route with two
     * or fewer segments gives an empty list.
     */
    public List<String> getInBetweenNodesNames(final int nodesLimit) {
        List<String> nodesNames = new ArrayList<>();
        if (segments.size() > 2) {
            List<Segment> toSort = new ArrayList<>();
            for (int i = 1, size = segments.size() - 1; i < size; i++) {
                Segment segment = segments.get(i);
                if (segment.getNodeId() > 0) {
                    toSort.add(segment);
                }
            }
            Collections.sort(toSort, new Segment.RankComparator());
            for (int i = 0, limit = Math.min(nodesLimit, toSort.size()); i < limit; i++) {
                nodesNames.add(toSort.get(i).getNodeName());
            }
        }

        return nodesNames;
    }

    public int getLatestCommuniqueId() {
        // Integer.MIN_VALUE signals that no segment references any communique.
        return getCommuniquesIds().isEmpty() ? Integer.MIN_VALUE : Collections.max(getCommuniquesIds());
    }

    public String getName() {
        return name;
    }

    /**
     * Adds "Nn" for each segment's positive node id and "Tt" for its positive trail id, except the
     * last segment's trail. For example, segments (node 5, trail 9), (node 0, trail 3) and (node
     * 8, trail 4) give "5n,9t,3t,8n".
     */
    public String getPhotosQuery() {
        final List<String> query = new ArrayList<>();
        final Iterator<Segment> iterator = segments.iterator();

        while (iterator.hasNext()) {
            final Segment segment = iterator.next();

            if (segment.getNodeId() > 0) {
                query.add(segment.getNodeId() + "n");
            }

            if (iterator.hasNext() && segment.getTrailId() > 0) {
                query.add(segment.getTrailId() + "t");
            }
        }

        return TextUtils.join(COORDS_SEPARATOR, query);
    }

    public String getQuery() {
        return query;
    }

    public List<Node> getQueryNodes() {
        List<Node> queryNodes = new ArrayList<>();
        try {
            // First query form: a comma list of node and trail ids that starts and ends with a
            // node, such as "5n,9t,8n". Only node entries are resolved, and ids that match no
            // segment are dropped.
            if (query.matches("^\\d+n(" + COORDS_SEPARATOR + "\\d+[nt])*"
                + COORDS_SEPARATOR + "\\d+n$")) {
                // If several segments share a node id, the later one overwrites the earlier, so
                // the last one wins.
                SparseArray<Segment> nodeIndex = new SparseArray<>();
                for (Segment segment : segments) {
                    nodeIndex.put(segment.getNodeId(), segment);
                }
                for (String id : query.split(COORDS_SEPARATOR)) {
                    if (id.endsWith("n")) {
                        final Segment segment = nodeIndex.get(Integer.parseInt(
                            id.substring(0, id.length() - 1)));
                        if (segment != null) {
                            queryNodes.add(Node.fromSegment(segment));
                        }
                    }
                }
            } else if (query.matches(
                "^(\\d+\\.\\d+,\\d+\\.\\d+)(;\\d+\\.\\d+,\\d+\\.\\d+)+$")) {
                for (String ll : query.split(QUERY_SEPARATOR)) {
                    final String[] split = ll.split(COORDS_SEPARATOR);
                    final LatLng latlng =
                        new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
                    Node node = findQueryNode(latlng);
                    if (node == null) {
                        node = new Node(latlng.latitude, latlng.longitude);
                    }
                    queryNodes.add(node);
                }
            }
        } catch (NullPointerException | NumberFormatException e) {
            Logger.logThrowableWithMessage(e, "cannot generate query nodes for '%s'", query);
        }

        return queryNodes;
    }

    public String getRegions() {
        return regions;
    }

    public Photo getSamplePhoto() {
        return samplePhoto;
    }

    /**
     * Fills each segment's length as its point count in the decoded line. This runs only while the
     * first segment's length is 0, so later calls skip it. For example, points A,B,B,C,C,D give
     * lengths 2,2,2: A,B go to segment 0, B,C to segment 1 and C,D to segment 2.
     */
    public List<Segment> getSegments() {
        if (!segments.isEmpty() && segments.get(0).getLength() == 0) {
            // Each repeated point marks the start of the next segment
            List<LatLng> latLngs = GeoUtils.decodeLatLngs(encoded);
            int segmentIndex = 0;
            for (int i = 0, ilen = latLngs.size(); i < ilen; i++) {
                if (i > 0 &&
                    latLngs.get(i - 1).latitude == latLngs.get(i).latitude &&
                    latLngs.get(i - 1).longitude == latLngs.get(i).longitude) {
                    segmentIndex++;
                }
                segments.get(segmentIndex).setLength(segments.get(segmentIndex).getLength() + 1);
            }
        }
        return segments;
    }

    public int getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    /**
     * Clears old summaries and each segment's communiques, then maps each communique id to the
     * segments that reference it. Each given communique that is referenced and effective is
     * grouped by its route summary text and added to every referencing segment. Summaries keep the
     * order in which they were first seen.
     */
    public void initCommuniques(List<Communique> communiques) {

        communiquesSummaries.clear();

        LongSparseArray<List<Segment>> segmentsCommuniques = new LongSparseArray<>();
        Set<Integer> communiquesIds = getCommuniquesIds();

        for (Segment segment : segments) {
            segment.getCommuniques().clear();
            Set<Integer> ids = segment.getCommuniquesIds();
            for (Integer id : ids) {
                if (segmentsCommuniques.get(id) == null) {
                    segmentsCommuniques.put(id, new ArrayList<Segment>());
                }
                segmentsCommuniques.get(id).add(segment);
            }
            communiquesIds.addAll(ids);
        }

        // With no referenced ids nothing can match, so the summaries and segment lists stay
        // cleared.
        if (communiquesIds.isEmpty()) {
            return;
        }
        Map<String, Communique.Summary> summaries = new HashMap<>();
        for (Communique communique : communiques) {
            if (communiquesIds.contains(communique.getId()) && communique.isEffective()) {
                Communique.Summary summary = summaries.get(communique.getRouteSummary());
                if (summary == null) {
                    summary = new Communique.Summary(communique);
                    summaries.put(communique.getRouteSummary(), summary);
                    communiquesSummaries.add(summary);
                } else {
                    summary.addCommunique(communique);
                }
                // This lookup finds a list, because the id passed the contains check and every id
                // in that set came from these same segments.
                for (Segment segment : segmentsCommuniques.get(communique.getId())) {
                    segment.addCommunique(communique);
                }
            }
        }
    }

    public void setSamplePhoto(final Photo samplePhoto) {
        this.samplePhoto = samplePhoto;
    }

    public String toJson() {
        return ApiService.Factory.createGson().toJson(this);
    }

    /**
     * Builds a fresh set on each call from the union of all segments' ids, so callers may change
     * it.
     */
    private Set<Integer> getCommuniquesIds() {
        Set<Integer> communiquesIds = new HashSet<>();
        for (Segment segment : segments) {
            communiquesIds.addAll(segment.getCommuniquesIds());
        }
        return communiquesIds;
    }

    /**
     * Returns the first segment in route order that lies within the threshold.
     */
    private Node findQueryNode(final LatLng coords) {
        for (Segment segment : segments) {
            if (GeoUtils.distance(coords,
                new LatLng(segment.getLatitude(), segment.getLongitude())) < NODE_THRESHOLD) {
                return Node.fromSegment(segment);
            }
        }
        return null;
    }
}

/*
 * Models one step of a route: a point that may carry a node, a trail id, timing and distance
 * figures, a rank, and comma-separated communique ids and trail colours. Route.getSegments fills
 * length with the step's point count. Route.initCommuniques attaches communiques, which are
 * transient and never serialized.
 */
package pl.meltadex.app.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unused")
public class Segment {
    private int trailId;

    private int splitTrailId;

    private String type;

    private int nodeId;

    private String nodeName;

    private String nodeIcon;

    private double latitude;

    private double longitude;

    private double elevation;

    private float distance;

    private float rank;

    private int time;

    private int length;

    private float totalDistance;

    private int totalTime;

    private int timeBack;

    private String colors;

    private String communiquesIds;

    private List<TrailType> trailTypes;

    /**
     * Starts as the shared immutable empty list. addCommunique swaps in a mutable list before the
     * first add.
     */
    private transient List<Communique> communiques = Collections.emptyList();

    public void addCommunique(Communique communique) {
        if (communiques.isEmpty()) {
            communiques = new ArrayList<>();
        }
        communiques.add(communique);
    }

    public List<Communique> getCommuniques() {
        return communiques;
    }

    /**
     * Parses the comma-separated ids, so "3,7,3" gives {3, 7}. A null or empty string gives an
     * empty set, and a non-numeric entry throws NumberFormatException.
     */
    public Set<Integer> getCommuniquesIds() {
        Set<Integer> set = new HashSet<>();
        if (TextUtils.isEmpty(communiquesIds)) {
            return set;
        }

        for (String id : TextUtils.split(communiquesIds, ",")) {
            set.add(Integer.parseInt(id));
        }
        return set;
    }

    public float getDistance() {
        return distance;
    }

    public double getElevation() {
        return elevation;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getLength() {
        return length;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNodeIcon() {
        return nodeIcon;
    }

    public int getNodeId() {
        return nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public int getTime() {
        return time;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getTrailId() {
        return trailId;
    }

    /**
     * Returns server-sent trail types when present. Otherwise, only for type "trail", it builds
     * one hiking_trail entry per comma-separated colour, so "red,blue" gives two entries. The
     * built list is not stored, so each call makes a new one.
     */
    public List<TrailType> getTrailTypes() {
        if (trailTypes != null) {
            return trailTypes;
        }
        List<TrailType> trailTypes = new ArrayList<>();
        if ("trail".equals(type)) {
            for (String c : TextUtils.split(colors, ",")) {
                trailTypes.add(new TrailType("hiking_trail", c));
            }
        }
        return trailTypes;
    }

    public void setLength(final int length) {
        this.length = length;
    }

    public static class RankComparator implements Comparator<Segment> {
        @Override
        public int compare(final Segment s1, final Segment s2) {
            // The arguments are reversed so that higher ranks sort first.
            return Float.compare(s2.rank, s1.rank);
        }
    }
}

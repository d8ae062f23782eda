/*
 * Represents a map point that moves between Android components as a Parcelable, is stored as a
 * NUL-separated string through toString and fromString, and can be built from a route segment. A
 * node whose id is EMPTY_ID stands for a bare coordinate with no server record behind it. equals,
 * isEmpty and getRouteNodeName all branch on that. The type string picks a pair of drawables from
 * a static table, one for the flat icon and one for the map icon.
 */
package pl.meltadex.app.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import app.permission.FormatUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;

import androidx.appcompat.content.res.AppCompatResources;

import pl.meltadex.app.R;

public class Node implements Parcelable {

    private static final String DEFAULT_ICON = "node";
    /**
     * -1 marks a node with no server record, such as one built from coordinates alone.
     */
    private static final long EMPTY_ID = -1;
    public static final Creator<Node> CREATOR = new Creator<Node>() {
        @Override
        public Node createFromParcel(final Parcel source) {
            return new Node(source);
        }

        @Override
        public Node[] newArray(final int size) {
            return new Node[size];
        }
    };
    /**
     * Each entry holds two drawables: index 0 is the FLAT icon and index 1 is the MAP icon, in the
     * order getIcon reads them.
     */
    private static final Hashtable<String, Integer[]> ICONS = new Hashtable<>();

    static {
        ICONS.put("node", new Integer[]{R.drawable.node_node, R.drawable.map_node});
        ICONS.put("shelter", new Integer[]{R.drawable.node_shelter, R.drawable.map_shelter});
        ICONS.put("base", new Integer[]{R.drawable.node_base, R.drawable.map_base});
        ICONS.put("place", new Integer[]{R.drawable.node_place, R.drawable.map_place});
        ICONS.put("cave", new Integer[]{R.drawable.node_cave, R.drawable.map_cave});
    }

    private long id;

    private String name;

    private String type;

    private String region;

    private double latitude, longitude;

    private Float elevation;

    private Collection<Comment> comments;

    private Collection<Link> links;

    private Photo samplePhoto;

    public Node() {
    }

    public Node(double latitude, double longitude) {
        // The coordinate-only node is named by its formatted coordinates and gets the default icon
        // type, the empty id and no elevation.
        this(EMPTY_ID, FormatUtils.formatLatLng(latitude, longitude), DEFAULT_ICON, latitude, longitude, null);
    }

    public Node(long id, String name, String type, double latitude, double longitude, Float elevation) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.elevation = elevation;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. Comments, links and the
     * sample photo are not parcelled, so they come back null.
     */
    public Node(final Parcel in) {
        id = in.readLong();
        name = in.readString();
        type = in.readString();
        region = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // A flag byte of 0 means the elevation was null and no float follows.
        elevation = in.readByte() == 0 ? null : in.readFloat();
    }

    /**
     * A null or unknown type falls back to the "node" set. For example, getIcon("hut", MAP) finds
     * no "hut" entry and returns R.drawable.map_node.
     */
    public static int getIcon(String type, IconType iconType) {
        Integer[] iconSet = ICONS.get(type == null ? DEFAULT_ICON : type);
        if (iconSet == null) {
            iconSet = ICONS.get(DEFAULT_ICON);
        }

        return iconSet[iconType == IconType.FLAT ? 0 : 1];
    }

    public static Node fromSegment(Segment segment) {
        // The segment's node icon name becomes the node type, which later selects the icon set.
        // The segment's double elevation is narrowed to a float.
        return new Node(segment.getNodeId(), segment.getNodeName(), segment.getNodeIcon(), segment.getLatitude(), segment.getLongitude(), (float) segment.getElevation());
    }

    /**
     * Splits on NUL into id, name, type, region, latitude, longitude and elevation, in that order.
     * StringBuilder writes null values as the text "null", so that literal in the region or
     * elevation slot is turned back into null.
     */
    public static Node fromString(String noteString) {
        if (noteString == null) {
            return null;
        }
        final String[] args = noteString.split("\0");
        Node note = new Node();
        note.id = Long.parseLong(args[0]);
        note.name = args[1];
        note.type = args[2];
        note.region = "null".equals(args[3]) ? null : args[3];
        note.latitude = Double.parseDouble(args[4]);
        note.longitude = Double.parseDouble(args[5]);
        if (!"null".equals(args[6])) {
            note.elevation = Float.parseFloat(args[6]);
        }
        return note;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof Node) {
            final Node n = (Node) o;
            // Two empty nodes are equal only when their coordinates match exactly. Otherwise the
            // ids decide, so an empty node never equals a node with a real id.
            if (id == EMPTY_ID && id == n.id) {
                return latitude == n.latitude && longitude == n.longitude;
            } else {
                return id == n.id;
            }
        }
        // Anything that is not a Node falls back to identity comparison.
        return super.equals(o);
    }

    public Collection<Comment> getComments() {
        // Returns an empty list instead of null when no comments were received.
        return comments == null ? Collections.emptyList() : comments;
    }

    public Float getElevation() {
        return elevation;
    }

    public int getIcon(IconType iconType) {
        return getIcon(type, iconType);
    }

    public double getIconRadius(Context context, IconType iconType) {
        Drawable marker = AppCompatResources.getDrawable(context, this.getIcon(iconType));
        // The radius is 60% of the drawable's intrinsic width. For example, a 40 px wide icon
        // gives 24.0, and a missing drawable gives 0.
        return marker == null ? 0d : marker.getIntrinsicWidth() * 0.6;
    }

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public Collection<Link> getLinks() {
        return links == null ? Collections.emptyList() : links;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPhotosQuery() {
        // The key is the id followed by "n", so id 42 gives "42n". This is the same form
        // Route.getPhotosQuery uses for nodes.
        return String.format(Locale.US, "%dn", id);
    }

    public String getRegion() {
        return region;
    }

    public String getRouteNodeName() {
        // An empty node has no real name, so its label is rebuilt from its coordinates.
        return id != EMPTY_ID ? name : FormatUtils.formatLatLng(latitude, longitude);
    }

    public Photo getSamplePhoto() {
        return samplePhoto;
    }

    public String getType() {
        return type;
    }

    public boolean isEmpty() {
        return id == EMPTY_ID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setRegion(final String region) {
        this.region = region;
    }

    @Override
    public String toString() {
        // Joins the fields with NUL in the order fromString expects. A null region or elevation is
        // written as the text "null".
        final StringBuilder builder = new StringBuilder();
        builder.append(id).append('\0');
        builder.append(name).append('\0');
        builder.append(type).append('\0');
        builder.append(region).append('\0');
        builder.append(latitude).append('\0');
        builder.append(longitude).append('\0');
        builder.append(elevation);
        return builder.toString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(region);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);

        // Writes a presence byte before the optional elevation so the Parcel constructor can
        // restore null.
        if (elevation == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(elevation);
        }
    }

    public enum IconType {
        FLAT,
        MAP
    }
}

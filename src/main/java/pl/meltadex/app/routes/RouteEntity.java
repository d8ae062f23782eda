/*
 * Stores a planned Route locally: it copies name, regions, distance and time from the Route, adds
 * fields the user can change, such as description and completion, and passes most route data
 * getters straight to the wrapped Route. The entity moves between four forms: database rows
 * through fromCursor and toContentValues, Gson JSON through fromJson and toJson, Android parcels,
 * and the Route it was built from, which is kept as a JSON string in both the row and the parcel.
 * Equality and hashing depend only on the wrapped route's query, so local name, description or
 * completion state never make two entities differ.
 */
package pl.meltadex.app.routes;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.Communique;
import pl.meltadex.app.api.GotPoints;
import pl.meltadex.app.api.Photo;
import pl.meltadex.app.api.Route;
import pl.meltadex.app.api.Segment;
import pl.meltadex.app.map.GeoUtils;
import pl.meltadex.app.sync.SyncableEntity;

public class RouteEntity extends SyncableEntity implements Parcelable {

    /**
     * Splits the regions string in getRegionsIndices, so "4,12" becomes the indices 4 and 12.
     */
    static final String REGIONS_SEPARATOR = ",";

    public static final Creator<RouteEntity> CREATOR = new Creator<RouteEntity>() {
        @Override
        public RouteEntity createFromParcel(Parcel source) {
            return new RouteEntity(source);
        }

        @Override
        public RouteEntity[] newArray(int size) {
            return new RouteEntity[size];
        }
    };

    private String name;
    private String description;
    /**
     * Comma-separated region indices; null or empty means the route has no regions.
     */
    private String regions;
    private boolean completed;
    /**
     * Nullable. In a parcel, null is written as 0, and a 0 read back becomes null.
     */
    private Long completedAt;
    /**
     * Read from the row in fromCursor, but toContentValues writes the wrapped route's distance and
     * time, not these fields.
     */
    private float distance;
    private int time;
    private Route route;
    /**
     * Nullable, and parcelled with the same 0-means-null rule as completedAt.
     */
    private Long userId;
    private long created;

    /**
     * Result of findHighestPoint; nodeName is null when the peak is not at a segment node, or when
     * it comes from the decoded elevation profile.
     */
    public static class ElevationPoint {

        public final double elevation;
        public final String nodeName;

        public ElevationPoint(double elevation, String nodeName) {
            this.elevation = elevation;
            this.nodeName = nodeName;
        }

        public double getElevation() {
            return elevation;
        }

        public String getNodeName() {
            return nodeName;
        }
    }

    /**
     * Used by fromCursor and by the parcel-free paths; Gson can also call a private no-argument
     * constructor when fromJson builds an entity.
     */
    private RouteEntity() {
    }

    /**
     * Leaves description, completedAt and userId null, completed false and created 0 until setters
     * or a stored row supply them.
     */
    public RouteEntity(Route route) {
        name = route.getName();
        regions = route.getRegions();
        distance = route.getDistance();
        time = route.getTime();
        this.route = route;
    }

    /**
     * The inherited two-argument fromCursor fills the base fields first. Every column is then
     * looked up by name, so a cursor without one of them throws IllegalArgumentException.
     */
    public static RouteEntity fromCursor(Cursor cursor) {
        final RouteEntity entity = fromCursor(cursor, new RouteEntity());

        entity.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        entity.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        entity.regions = cursor.getString(cursor.getColumnIndexOrThrow("regions"));
        // Only the stored integer 1 counts as completed; ContentValues stores the boolean true as
        // 1.
        entity.completed = cursor.getInt(cursor.getColumnIndexOrThrow("completed")) == 1;
        // The null check keeps completedAt null; reading a NULL column with getLong would give 0
        // instead.
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("completed_at"))) {
            entity.completedAt = cursor.getLong(cursor.getColumnIndexOrThrow("completed_at"));
        }
        entity.distance = cursor.getFloat(cursor.getColumnIndexOrThrow("distance"));
        entity.time = cursor.getInt(cursor.getColumnIndexOrThrow("time"));
        entity.route = Route.fromJson(
                cursor.getString(cursor.getColumnIndexOrThrow("json")));
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("user_id"))) {
            entity.userId = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
        }
        entity.created = cursor.getLong(cursor.getColumnIndexOrThrow("created"));

        return entity;
    }

    public static RouteEntity fromJson(String json) {
        return ApiService.Factory.createGson().fromJson(json, RouteEntity.class);
    }

    /**
     * Two entities whose queries are both null also compare equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof RouteEntity) {
            RouteEntity otherRoute = (RouteEntity) other;
            return Objects.equals(getQuery(), otherRoute.getQuery());
        }

        return super.equals(other);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getQuery());
    }

    public float getAscent() {
        return route.getAscent();
    }

    public List<Communique.Summary> getCommuniquesSummaries() {
        return route.getCommuniquesSummaries();
    }

    public Long getCompletedAt() {
        return completedAt;
    }

    public long getCreated() {
        return created;
    }

    public String getDefaultName() {
        return route.getName();
    }

    public float getDescent() {
        return route.getDescent();
    }

    public String getDescription() {
        return description;
    }

    public float getDistance() {
        return distance;
    }

    public String getEncodedCoordinates() {
        return route.getEncodedCoordinates();
    }

    public String getEncodedElevations() {
        return route.getEncodedElevations();
    }

    /**
     * Builds a new GotPoints on each call, or returns null when the route has no GOT segments.
     */
    public GotPoints getGotPoints() {
        return route.getGotSegments() != null ?
                new GotPoints(route.getGotSegments()) : null;
    }

    public List<String> getInBetweenNodesNames(int pointsPerKm) {
        return route.getInBetweenNodesNames(pointsPerKm);
    }

    public String getName() {
        return name;
    }

    public String getPhotosQuery() {
        return route.getPhotosQuery();
    }

    @Deprecated
    public String getQuery() {
        return route.getQuery();
    }

    public String getRegions() {
        return regions;
    }

    public List<Integer> getRegionsIndices() {
        return getRegionsIndices(regions);
    }

    /**
     * Parses "4,12" into [4, 12], and null or "" into an empty list. A token that is not an
     * integer, such as "4,,12", throws NumberFormatException.
     */
    public static List<Integer> getRegionsIndices(String regions) {
        List<Integer> indices = new ArrayList<>();

        if (TextUtils.isEmpty(regions)) {
            return indices;
        }

        for (String regionIndex : regions.split(REGIONS_SEPARATOR)) {
            indices.add(Integer.parseInt(regionIndex));
        }

        return indices;
    }

    public Route getRoute() {
        return route;
    }

    /**
     * getId comes from the base entity, which ties the query to this stored row.
     */
    public RouteQuery getRouteQuery() {
        return new RouteQuery(route.getQuery(), route.getType(), getId());
    }

    public Photo getSamplePhoto() {
        return route.getSamplePhoto();
    }

    public List<Segment> getSegments() {
        return route.getSegments();
    }

    public int getTime() {
        return time;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setCompletedAt(Long completedAt) {
        this.completedAt = completedAt;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Written into the wrapped route, so it is persisted through the json column.
     */
    public void setSamplePhoto(Photo photo) {
        route.setSamplePhoto(photo);
    }

    /**
     * Takes a primitive, so this setter cannot put userId back to null.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Base columns come first, then the columns fromCursor reads back. A null completedAt or
     * userId is stored as SQL NULL.
     */
    @Override
    public ContentValues toContentValues() {
        final ContentValues values = super.toContentValues();
        values.put("name", name);
        values.put("description", description);
        values.put("regions", regions);
        values.put("completed", completed);
        values.put("completed_at", completedAt);
        values.put("distance", route.getDistance());
        values.put("time", route.getTime());
        values.put("json", route.toJson());
        values.put("user_id", userId);
        values.put("created", created);
        return values;
    }

    /**
     * Needs at least one segment, because get(0) throws on an empty list. Ties keep the earlier
     * segment, since the comparison is strict.
     */
    public ElevationPoint findHighestPoint() {
        final List<Segment> segments = route.getSegments();
        double highest = segments.get(0).getElevation();
        String nodeName = segments.get(0).getNodeId() != -1 ?
                segments.get(0).getNodeName() : null;

        for (Segment segment : segments) {
            if (segment.getElevation() > highest) {
                highest = segment.getElevation();
                nodeName = segment.getNodeId() != -1 ? segment.getNodeName() : null;
            }
        }

        if (route.getEncodedElevations() != null) {
            final List<Float> elevations = GeoUtils.decodeFloats(route.getEncodedElevations());
            // The first decoded elevation must beat the segment peak by the threshold;
            // after that any higher value replaces it.
            double threshold = 10;
            // Example: with a segment peak of 800 and decoded values 805, 812, 811 and 815, the
            // value 805 is not above 810. 812 is, so it replaces the peak and the threshold drops
            // to 0; 811 is skipped and 815 wins, so the result is 815 with no node name.
            for (Float elevation : elevations) {
                if (elevation > highest + threshold) {
                    threshold = 0;
                    highest = elevation;
                    nodeName = null;
                }
            }
        }

        return new ElevationPoint(highest, nodeName);
    }

    public String toJson() {
        return ApiService.Factory.createGson().toJson(this);
    }

    @Override
    public String toString() {
        return super.toString()
                + ", name=" + name
                + ", description=" + description
                + ", regions=" + regions
                + ", completed=" + completed
                + ", completed_at=" + completedAt
                + ", distance=" + distance
                + ", time=" + time
                + ", user_id=" + userId
                + ", created=" + created
                + "\nroute=" + (route == null ? null : route.toJson());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the parcel constructor exactly. The route is written as JSON, so
     * the route must not be null here, unlike in toString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(regions);
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeLong(completedAt != null ? completedAt : 0);
        dest.writeFloat(distance);
        dest.writeInt(time);
        dest.writeString(route.toJson());
        dest.writeLong(userId != null ? userId : 0);
        dest.writeLong(created);
    }

    /**
     * Reads in the same order writeToParcel writes. A completedAt or userId that really was 0
     * comes back as null.
     */
    private RouteEntity(Parcel source) {
        super(source);

        name = source.readString();
        description = source.readString();
        regions = source.readString();
        completed = source.readByte() != 0;
        if ((completedAt = source.readLong()) == 0) {
            completedAt = null;
        }
        distance = source.readFloat();
        time = source.readInt();
        route = Route.fromJson(source.readString());
        if ((userId = source.readLong()) == 0) {
            userId = null;
        }
        created = source.readLong();
    }
}

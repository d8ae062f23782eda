/*
 * Holds one track: its metadata, its ordered track points and the map coordinates derived from
 * them. It converts the track to and from database rows and parcels. Points are loaded lazily:
 * fromCursor can keep only the raw JSON bytes, possibly gzipped, in trackPointsJson. Every
 * accessor that touches trackPoints or coordinates first calls initTrackPointsIfNeeded to parse
 * those bytes. While recording, the tick fields measure elapsed time across pause and resume with
 * SystemClock.elapsedRealtime, and calculateTimestamp stamps action and log points.
 */
package pl.meltadex.app.tracks;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.core.Logger;
import app.permission.IoUtils;
import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.map.GeoUtils;
import pl.meltadex.app.sync.SyncableEntity;

public class Track extends SyncableEntity {

    private static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
    /**
     * Serialised point JSON longer than this (512000 bytes) is gzipped by toContentValues before
     * it is stored.
     */
    private static final int MAX_UNCOMPRESSED_JSON_SIZE = 500 * 1024; // in bytes
    /**
     * Gson needs this full generic type to build a List of TrackPoint rather than a list of
     * generic maps.
     */
    private static final Type TRACK_POINTS_COLLECTION_TYPE = new TypeToken<List<TrackPoint>>() {
    }.getType();

    /**
     * Rebuilds tracks from parcels through the Track(Parcel) constructor, which reads fields in
     * the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {

        @Override
        public Track createFromParcel(Parcel source) {
            return new Track(source);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    private String name;
    private Long userId;
    /**
     * All points in recording order, including location, action and log points; coordinates
     * mirrors only the ones that carry a location.
     */
    private List<TrackPoint> trackPoints;
    /**
     * Derived from the location points and rebuilt whenever points are parsed; transient, so Gson
     * never serialises it.
     */
    private transient List<LatLng> coordinates;
    /**
     * Pending, possibly gzipped, JSON of the points; it is non-null only until
     * initTrackPointsIfNeeded has parsed it.
     */
    private transient byte[] trackPointsJson;
    /**
     * Running sum of GeoUtils distances between consecutive coordinates, updated as location
     * points are added.
     */
    private float distance;
    private boolean isPublic;
    private String slug;
    private long time;
    /**
     * Creation time in seconds; it is multiplied by 1000 wherever it is combined with millisecond
     * clocks.
     */
    private long created;
    private transient boolean isRecording;
    /**
     * startTimeTick is moved forward on resume so that time excludes pauses; startElapsedTimeTick
     * stays at the real start and anchors point timestamps; pauseTimeTick is the elapsedRealtime
     * of the last pause.
     */
    private transient long startTimeTick, startElapsedTimeTick, pauseTimeTick;
    /**
     * Length of the newest segment, kept so that replaceLastLocationTrackPoint can take it back
     * out of distance.
     */
    private transient double lastDistanceIncrement;

    public Track() {
        trackPoints = new ArrayList<>();
        coordinates = new ArrayList<>();
        isPublic = true;
    }

    /**
     * Returns created in milliseconds plus the time since the unshifted start tick, so pauses do
     * not bend it. Example: created 1000 s, start tick 5000 and now 8000 give 1000000 + 3000 =
     * 1003000.
     */
    private long calculateTimestamp() {
        return SystemClock.elapsedRealtime() + created * 1000 - startElapsedTimeTick;
    }

    /**
     * Loads metadata only; the point blob stays unparsed until points or coordinates are first
     * asked for.
     */
    public static Track fromCursor(Cursor c) {
        return fromCursor(c, false);
    }

    //region Helpers

    /**
     * This method initializes trackPoints if loaded without them.
     */
    private void initTrackPointsIfNeeded() {
        // Null means the points are already parsed or were never loaded, so repeated calls cost
        // nothing.
        if (trackPointsJson == null) {
            return;
        }
        // Blobs over the size limit were gzipped by toContentValues, and the format is detected
        // from the bytes themselves, so they must be inflated before Gson reads them.
        if (IoUtils.isGzipped(trackPointsJson)) {
            try {
                trackPointsJson = IoUtils.gunzip(trackPointsJson);
            } catch (IOException e) {
                Logger.logThrowableWithMessage(e, "cannot decompress track points");
            }
        }
        Gson gson = ApiService.Factory.createGson();
        InputStream jsonInputStream = new ByteArrayInputStream(trackPointsJson);
        Reader reader = new InputStreamReader(jsonInputStream, DEFAULT_CHARSET);
        trackPoints = gson.fromJson(reader, TRACK_POINTS_COLLECTION_TYPE);
        // Coordinates are rebuilt from scratch so they match the parsed points; points without a
        // location add nothing.
        coordinates = new ArrayList<>();
        for (TrackPoint trackPoint : trackPoints) {
            if (trackPoint.hasLocation()) {
                coordinates.add(new LatLng(trackPoint.getLatitude(), trackPoint.getLongitude()));
            }
        }
        // Must be after initialization, will be null anyway when inflated from JSON.
        trackPointsJson = null;
    }
    //endregion

    //region Public methods
    public void addActionTrackPoint(TrackPoint.Action action, Location location) {
        addActionTrackPoint(action, location, null);
    }

    public void addActionTrackPoint(TrackPoint.Action action, Location location, @Nullable String message) {
        // The timestamp is taken before any pending points are parsed, so it marks the moment of
        // the call rather than the end of a possibly slow parse.
        long timestamp = calculateTimestamp();
        initTrackPointsIfNeeded();
        // Action points are not added to coordinates, so they leave distance unchanged.
        TrackPoint trackPoint = new TrackPoint(action, location, timestamp, message);
        trackPoints.add(trackPoint);
    }

    /**
     * Unlike action and log points, location points take their timestamp from the caller.
     */
    public void addLocationTrackPoint(Location location, long timestamp) {
        initTrackPointsIfNeeded();
        TrackPoint trackPoint = new TrackPoint(location, timestamp);
        trackPoints.add(trackPoint);
        coordinates.add(new LatLng(trackPoint.getLatitude(), trackPoint.getLongitude()));
        // With a single coordinate there is no segment yet, so distance and lastDistanceIncrement
        // keep their values.
        if (coordinates.size() > 1) {
            lastDistanceIncrement = GeoUtils.distance(coordinates.get(coordinates.size() - 2), coordinates.get(coordinates.size() - 1));
            distance += lastDistanceIncrement;
        }
    }

    public void addLogTrackPoint(String message) {
        long timestamp = calculateTimestamp();
        initTrackPointsIfNeeded();
        TrackPoint trackPoint = new TrackPoint(message, timestamp);
        trackPoints.add(trackPoint);
    }

    public List<LatLng> getCoordinates() {
        initTrackPointsIfNeeded();
        return coordinates;
    }

    public long getCreated() {
        return created;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * Span between the first and last point of any kind, paused time included; 0 when there are no
     * points. Example: points stamped 1000 and 61000 give 60000.
     */
    public long getElapsedTime() {
        initTrackPointsIfNeeded();
        return (trackPoints.isEmpty() ? 0L :
                (trackPoints.get(trackPoints.size() - 1).getTimestamp() - trackPoints.get(0).getTimestamp()));
    }

    public double getLastDistanceIncrement() {
        return lastDistanceIncrement;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public long getStartElapsedTimeTick() {
        return startElapsedTimeTick;
    }

    public long getTime() {
        return time;
    }

    public List<TrackPoint> getTrackPoints() {
        initTrackPointsIfNeeded();
        return trackPoints;
    }

    /**
     * A track needs at least two location points, that is one segment, to count as valid.
     */
    public boolean isValid() {
        return getCoordinates().size() > 1;
    }

    /**
     * Drops the last point and the last coordinate, subtracts the stored increment, then re-adds
     * through addLocationTrackPoint, which measures the new segment against the coordinate that is
     * now last. On an empty list, remove throws IndexOutOfBoundsException.
     */
    public void replaceLastLocationTrackPoint(Location location, long timestamp) {
        initTrackPointsIfNeeded();
        trackPoints.remove(trackPoints.size() - 1);
        coordinates.remove(coordinates.size() - 1);
        distance -= lastDistanceIncrement;
        addLocationTrackPoint(location, timestamp);
    }

    public void setCreated(long created) {
        this.created = created;
    }

    /**
     * Elapsed time is now minus the shifted start, so paused spans are not counted.
     */
    public void setCurrentTimeTick() {
        time = SystemClock.elapsedRealtime() - startTimeTick;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Records the pause moment and freezes time; setResumeTimeTick later moves the start forward
     * by the pause length.
     */
    public void setPauseTimeTick() {
        pauseTimeTick = SystemClock.elapsedRealtime();
        time = pauseTimeTick - startTimeTick;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    /**
     * Example: created 100 s, wall clock 160000 ms and elapsedRealtime 9000000 give both ticks
     * 9000000 - 60000 = 8940000. The tracking therefore resumes as if the recording had started 60
     * s ago.
     */
    public void setRecoveryStartTimeTick() {
        // Set time relative to the start elapsedRealtime() from the past.
        startElapsedTimeTick = startTimeTick = SystemClock.elapsedRealtime()
                - (System.currentTimeMillis() - created * 1000);
    }

    public void setResumeTimeTick() {
        final long now = SystemClock.elapsedRealtime();
        // Only a positive pause length is added. Example: start 1000, pause 5000, resume 8000
        // moves start to 4000 and sets time to 4000.
        if (now > pauseTimeTick) {
            startTimeTick += now - pauseTimeTick;
        }
        time = now - startTimeTick;
    }

    public void setStartTimeTick() {
        // Both ticks start at the same moment; only startTimeTick moves later on resume.
        startElapsedTimeTick = startTimeTick = SystemClock.elapsedRealtime();
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        // Points must be parsed first, or an unparsed blob would be overwritten by the empty list
        // the constructor created.
        initTrackPointsIfNeeded();
        Gson gson = ApiService.Factory.createGson();
        // A null or empty name puts no name value at all.
        if (!TextUtils.isEmpty(name)) {
            cv.put("name", name);
        }
        cv.put("distance", distance);
        cv.put("time", time);
        cv.put("user_id", userId);
        cv.put("created", created);
        cv.put("public", isPublic);
        cv.put("slug", slug);
        cv.put("recording", isRecording);
        ByteArrayOutputStream jsonOutputStream = new ByteArrayOutputStream();
        Writer writer = new OutputStreamWriter(jsonOutputStream, DEFAULT_CHARSET);
        gson.toJson(trackPoints, TRACK_POINTS_COLLECTION_TYPE, writer);
        // Closing flushes the writer's buffered characters into the byte stream; reading the bytes
        // earlier could lose the tail.
        IoUtils.closeQuietly(writer);
        byte[] json = jsonOutputStream.toByteArray();
        // Smaller payloads stay plain JSON; because initTrackPointsIfNeeded detects gzip by
        // content, both forms can sit in the same column.
        if (json.length > MAX_UNCOMPRESSED_JSON_SIZE) {
            try {
                json = IoUtils.gzip(json);
            } catch (IOException e) {
                Logger.logThrowableWithMessage(e, "cannot compress track points");
            }
        }
        cv.put("track_points", json);
        return cv;
    }

    @Override
    public String toString() {
        Gson gson = ApiService.Factory.createGson();
        // Reads trackPoints as it stands, without parsing pending JSON; the json size entry
        // serialises every point on each call.
        return "Track{\n" +
                "  name=" + name + "\n" +
                "  distance=" + distance + "\n" +
                "  time=" + time + "\n" +
                "  num trackPoints=" + (trackPoints == null ? "null" : trackPoints.size()) + "\n" +
                "  json size=" + (trackPoints == null ? "null" : gson.toJson(trackPoints, TRACK_POINTS_COLLECTION_TYPE).length()) + " B\n" +
                "  userId=" + userId + "\n" +
                "  created=" + created + "\n" +
                "  isPublic=" + isPublic + "\n" +
                "  slug=" + slug + "\n" +
                "  isRecording=" + isRecording + "\n" +
                "  " + super.toString() + "\n" +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Track(Parcel) reads back exactly these fields, in this order.
        super.writeToParcel(dest, flags);
        // Points are parsed first so the parcel carries the full list, written as plain
        // uncompressed JSON.
        initTrackPointsIfNeeded();
        dest.writeString(name);
        dest.writeValue(userId);
        dest.writeString(ApiService.Factory.createGson().toJson(trackPoints, TRACK_POINTS_COLLECTION_TYPE));
        dest.writeFloat(distance);
        dest.writeInt(isPublic ? 1 : 0);
        dest.writeString(slug);
        dest.writeLong(time);
        dest.writeLong(created);
        dest.writeInt(isRecording ? 1 : 0);
        dest.writeLong(startTimeTick);
        dest.writeLong(startElapsedTimeTick);
        dest.writeLong(pauseTimeTick);
        dest.writeDouble(lastDistanceIncrement);
    }

    //endregion

    public Track(Parcel in) {
        super(in);
        name = in.readString();
        // readValue pairs with writeValue, so a null userId comes back as null.
        userId = (Long) in.readValue(Long.class.getClassLoader());
        // The JSON string is kept as bytes and parsed right away by the call at the end of the
        // constructor.
        trackPointsJson = in.readString().getBytes(DEFAULT_CHARSET);
        distance = in.readFloat();
        isPublic = in.readInt() == 1;
        slug = in.readString();
        time = in.readLong();
        created = in.readLong();
        isRecording = in.readInt() == 1;
        startTimeTick = in.readLong();
        startElapsedTimeTick = in.readLong();
        pauseTimeTick = in.readLong();
        lastDistanceIncrement = in.readDouble();
        initTrackPointsIfNeeded();
    }

    /**
     * With needsTrackPoints false the blob stays raw, and Gson work is deferred until points or
     * coordinates are first requested.
     */
    public static Track fromCursor(Cursor c, boolean needsTrackPoints) {
        Track track = SyncableEntity.fromCursor(c, new Track());
        track.name = c.getString(c.getColumnIndexOrThrow("name"));
        track.distance = c.getFloat(c.getColumnIndexOrThrow("distance"));
        track.time = c.getLong(c.getColumnIndexOrThrow("time"));
        // The nullable columns are checked first, so a null user id or slug stays null instead of
        // being read as 0 or an empty value.
        if (!c.isNull(c.getColumnIndexOrThrow("user_id"))) {
            track.userId = c.getLong(c.getColumnIndexOrThrow("user_id"));
        }
        track.created = c.getLong(c.getColumnIndexOrThrow("created"));
        track.isPublic = c.getInt(c.getColumnIndexOrThrow("public")) == 1;
        if (!c.isNull(c.getColumnIndexOrThrow("slug"))) {
            track.slug = c.getString(c.getColumnIndexOrThrow("slug"));
        }
        track.isRecording = c.getInt(c.getColumnIndexOrThrow("recording")) == 1;
        track.trackPointsJson = c.getBlob(c.getColumnIndexOrThrow("track_points"));
        if (needsTrackPoints) {
            track.initTrackPointsIfNeeded();
        }
        return track;
    }
}

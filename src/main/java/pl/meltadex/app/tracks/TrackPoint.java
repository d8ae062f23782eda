/*
 * Holds one recorded sample: a location fix, a log message or a recording action. Gson serializes
 * it under one-letter keys. Type stays null for location fixes, which hasLocation tests, while the
 * LOG and ACTION constructors set it. Values from a Location are copied through init, which logs
 * and then nulls any NaN elevation, speed or accuracy.
 */
package pl.meltadex.app.tracks;

import android.location.Location;

import java.io.Serializable;

import app.core.Logger;

class TrackPoint implements Serializable {

    @com.google.gson.annotations.SerializedName("u")
    private long timestamp;
    @com.google.gson.annotations.SerializedName("l")
    private Double latitude;
    @com.google.gson.annotations.SerializedName("n")
    private Double longitude;
    @com.google.gson.annotations.SerializedName("e")
    private Float elevation;
    @com.google.gson.annotations.SerializedName("s")
    private Float speed;
    @com.google.gson.annotations.SerializedName("a")
    private Float accuracy;
    @com.google.gson.annotations.SerializedName("t")
    private Type type;
    @com.google.gson.annotations.SerializedName("m")
    private String message;
    @com.google.gson.annotations.SerializedName("b")
    private Action action;

    /**
     * Leaves every field at its default, with type null.
     */
    public TrackPoint() {
    }

    public TrackPoint(Location location, long timestamp) {
        this.timestamp = timestamp;
        init(location);
    }

    public TrackPoint(String message, long timestamp) {
        this.type = Type.LOG;
        this.timestamp = timestamp;
        this.message = message;
    }

    /**
     * The uid is kept in message as "uid=" followed by its value. The location is optional, so an
     * action point may carry no coordinates.
     */
    public TrackPoint(Action action, Location location, long timestamp, String uid) {
        this.type = Type.ACTION;
        this.action = action;
        this.timestamp = timestamp;
        if (uid != null) {
            this.message = "uid=" + uid;
        }
        if (location != null) {
            init(location);
        }
    }

    /**
     * Each optional value is read only when the Location reports it. A NaN value is logged as an
     * exception and stored as null, so it is never serialized.
     */
    private void init(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        if (location.hasAltitude()) {
            elevation = (float) location.getAltitude();
            if (Float.isNaN(elevation)) {
                Logger.logThrowable(new RuntimeException("invalid track point elevation"));
                elevation = null;
            }
        }
        if (location.hasSpeed()) {
            speed = location.getSpeed();
            if (Float.isNaN(speed)) {
                Logger.logThrowable(new RuntimeException("invalid track point speed"));
                speed = null;
            }
        }
        if (location.hasAccuracy()) {
            accuracy = location.getAccuracy();
            if (java.lang.Float.isNaN(accuracy)) {
                Logger.logThrowable(new RuntimeException("invalid track point accuracy"));
                accuracy = null;
            }
        }
    }

    public Action getAction() {
        return action;
    }

    public float getElevation() {
        return elevation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * True only for location points that kept an elevation.
     */
    public boolean hasElevation() {
        return hasLocation() && (elevation != null);
    }

    /**
     * Only location fixes leave type null; LOG and ACTION points set it.
     */
    public boolean hasLocation() {
        return type == null;
    }

    /**
     * toString returns the same text as the constant's name.
     */
    public enum Type {
        ACTION("ACTION"),
        LOG("LOG");

        private final String type;

        Type(String type) {
            this.type = type;
        }

        public String toString() {
            return type;
        }
    }

    public enum Action {
        START("START"),
        STOP("STOP"),
        PAUSE("PAUSE"),
        RESUME("RESUME"),
        RECOVER("RECOVER");

        private final String action;

        Action(String action) {
            this.action = action;
        }

        public String toString() {
            return action;
        }
    }
}

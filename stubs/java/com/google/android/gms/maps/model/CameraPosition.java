// Stand-in for CameraPosition of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        if (target == null) { throw new NullPointerException("camera target must not be null"); }
        this.target = target;
        this.zoom = zoom;
        // A tilt outside [0, 90] is clamped to that range in this stub, unlike the real class,
        // which throws IllegalArgumentException.
        this.tilt = Math.max(0f, Math.min(90f, tilt));
        // The real class keeps the bearing in [0, 360).
        this.bearing = ((bearing % 360f) + 360f) % 360f;
    }

    public static Builder builder() { return new Builder(); }

    public static Builder builder(CameraPosition camera) {
        return new Builder().target(camera.target).zoom(camera.zoom).tilt(camera.tilt).bearing(camera.bearing);
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;
        private float tilt;
        private float bearing;

        public Builder target(LatLng target) { this.target = target; return this; }
        public Builder zoom(float zoom) { this.zoom = zoom; return this; }
        public Builder tilt(float tilt) { this.tilt = tilt; return this; }
        public Builder bearing(float bearing) { this.bearing = bearing; return this; }
        public CameraPosition build() { return new CameraPosition(target, zoom, tilt, bearing); }
    }
}

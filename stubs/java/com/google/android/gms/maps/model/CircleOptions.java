// Stand-in for CircleOptions of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    int fillColor;
    int strokeColor = 0xff000000;
    float strokeWidth = 10f;
    boolean visible = true;

    public CircleOptions center(LatLng center) { this.center = center; return this; }

    /** Radius in meters on the ground. */
    public CircleOptions radius(double radius) { this.radius = radius; return this; }
    public CircleOptions fillColor(int color) { this.fillColor = color; return this; }
    public CircleOptions strokeColor(int color) { this.strokeColor = color; return this; }

    /** Stroke width in pixels. */
    public CircleOptions strokeWidth(float width) { this.strokeWidth = width; return this; }
    public CircleOptions visible(boolean visible) { this.visible = visible; return this; }
}

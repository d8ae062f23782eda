// Stand-in for PolylineOptions of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    int color = 0xff000000;
    float width = 10f;
    float zIndex;
    List<PatternItem> pattern;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) { this.points.add(point); }
        return this;
    }

    public List<LatLng> getPoints() { return points; }
    public PolylineOptions color(int color) { this.color = color; return this; }

    /** Stroke width in pixels. */
    public PolylineOptions width(float width) { this.width = width; return this; }
    public PolylineOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }

    /** Null or empty draws a solid line. */
    public PolylineOptions pattern(List<PatternItem> pattern) { this.pattern = pattern; return this; }
}

// Stand-in for Projection of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapRenderer;
import com.google.android.gms.maps.model.VisibleRegion;

/** Screen and map positions as seen by the camera at the time the projection was taken (Web Mercator). */
public final class Projection {
    private final MapRenderer renderer;
    private final CameraPosition camera;

    Projection(MapRenderer renderer) { this.renderer = renderer; this.camera = renderer.getCamera(); }
    public LatLng fromScreenLocation(Point point) { return renderer.fromScreen(camera, point.x, point.y); }

    public Point toScreenLocation(LatLng location) {
        PointF point = renderer.toScreen(camera, location);
        return new Point(Math.round(point.x), Math.round(point.y));
    }

    public VisibleRegion getVisibleRegion() { return renderer.visibleRegion(camera); }
}

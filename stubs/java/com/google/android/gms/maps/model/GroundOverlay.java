// Stand-in for GroundOverlay of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

public final class GroundOverlay extends MapRenderer.Layer {
    private final BitmapDescriptor image;
    private final LatLngBounds bounds;

    GroundOverlay(MapRenderer map, GroundOverlayOptions options) {
        super(map, options.zIndex, options.visible);
        this.image = options.image;
        this.bounds = options.bounds;
    }

    public void setVisible(boolean visible) { this.visible = visible; changed(); }
    public void remove() { map.remove(this); }

    @Override
    void draw(Canvas canvas) {
        Bitmap bitmap = image.bitmap(map.getContext());
        if (bitmap == null) { return; }
        // Drawn in world pixels, so it turns with the map.
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        PointF northWest = map.worldPoint(map.camera, new LatLng(ne.latitude, sw.longitude));
        PointF southEast = map.worldPoint(map.camera, new LatLng(sw.latitude, ne.longitude));
        canvas.save();
        map.applyWorldTransform(canvas);
        canvas.drawBitmap(bitmap, null, new RectF(northWest.x, northWest.y, southEast.x, southEast.y), map.paint);
        canvas.restore();
    }
}

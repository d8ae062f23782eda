// Stand-in for Circle of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public final class Circle extends MapRenderer.Layer {
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;
    private LatLng center;
    private double radius;

    Circle(MapRenderer map, CircleOptions options) {
        // Every circle gets zIndex 0 in this stub, unlike the real circle, which takes its zIndex
        // from its options.
        super(map, 0f, options.visible);
        this.center = options.center;
        this.radius = options.radius;
        this.fillColor = options.fillColor;
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
    }

    public void setCenter(LatLng center) { this.center = center; changed(); }

    /** Radius in meters on the ground. */
    public void setRadius(double radius) { this.radius = radius; changed(); }
    public void setVisible(boolean visible) { this.visible = visible; changed(); }

    @Override
    void draw(Canvas canvas) {
        PointF p = map.toScreen(map.camera, center);
        float r = (float) (radius / map.metersPerPixel(center.latitude));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        canvas.drawCircle(p.x, p.y, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(p.x, p.y, r, paint);
    }
}

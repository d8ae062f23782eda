// Stand-in for Polyline of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Polyline extends MapRenderer.Layer {
    private final int color;
    private final float width;
    private final List<PatternItem> pattern;
    private List<LatLng> points;

    Polyline(MapRenderer map, PolylineOptions options) {
        super(map, options.zIndex, true);
        this.color = options.color;
        this.width = options.width;
        this.pattern = options.pattern;
        this.points = new ArrayList<>(options.points);
    }

    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); changed(); }
    public void remove() { map.remove(this); }

    @Override
    void draw(Canvas canvas) {
        if (points.size() < 2) { return; }
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = map.toScreen(map.camera, points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else { path.lineTo(p.x, p.y); }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (pattern != null && !pattern.isEmpty()) {
            // Intervals alternate on, off. A dot is a zero-length dash with round caps, so each gap
            // also spans the dot's width.
            float[] intervals = new float[pattern.size() * 2];
            int slot = -1;
            for (PatternItem item : pattern) {
                int kind = item instanceof Gap ? 1 : 0;
                if (slot < 0) {
                    slot = kind;
                } else if (slot % 2 != kind) { slot++; }
                // Every item but a Gap adds no length, so in this stub a Dash is drawn as a dot,
                // unlike Google Maps, which draws a dash at its own length.
                intervals[slot] += kind == 1 ? ((Gap) item).length + width : 0f;
            }
            paint.setPathEffect(new DashPathEffect(Arrays.copyOf(intervals, slot + 1 + (slot + 1) % 2), 0));
        }
        canvas.drawPath(path, paint);
    }
}

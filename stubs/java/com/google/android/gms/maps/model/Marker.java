// Stand-in for Marker of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

public final class Marker extends MapRenderer.Layer {
    private final String id;
    private final float anchorU;
    private final float anchorV;
    private final boolean flat;
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotation;
    private float alpha;
    private Object tag;

    Marker(MapRenderer map, String id, MarkerOptions options) {
        super(map, options.zIndex, options.visible);
        this.id = id;
        this.position = options.position;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.rotation = options.rotation;
        this.flat = options.flat;
        this.alpha = options.alpha;
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; changed(); }
    public void setPosition(LatLng position) { this.position = position; changed(); }
    public void setRotation(float rotation) { this.rotation = rotation; changed(); }
    public void setVisible(boolean visible) { this.visible = visible; changed(); }
    public void setAlpha(float alpha) { this.alpha = alpha; changed(); }
    public void showInfoWindow() { map.showInfoWindow(this); }
    public void hideInfoWindow() { map.hideInfoWindow(this); }
    public boolean isInfoWindowShown() { return map.infoMarker == this; }
    public void remove() { map.remove(this); }
    private Bitmap bitmap() { return icon == null ? null : icon.bitmap(map.getContext()); }

    /** Screen rotation of the icon: a flat marker turns with the map. */
    private float screenRotation() { return flat ? rotation - map.camera.bearing : rotation; }

    @Override
    void draw(Canvas canvas) {
        Bitmap bitmap = bitmap();
        // A marker without an icon draws nothing here (and hit() likewise gives false), unlike
        // Google Maps, which shows its default marker when no icon is set.
        if (bitmap == null) { return; }
        PointF p = map.toScreen(map.camera, position);
        canvas.save();
        canvas.translate(p.x, p.y);
        canvas.rotate(screenRotation());
        int opaque = map.paint.getAlpha();
        map.paint.setAlpha(Math.round(alpha * opaque));
        canvas.drawBitmap(bitmap, -anchorU * bitmap.getWidth(), -anchorV * bitmap.getHeight(), map.paint);
        map.paint.setAlpha(opaque);
        canvas.restore();
    }

    /** True when the screen point falls on the (rotated) icon. */
    boolean hit(float x, float y) {
        Bitmap bitmap = bitmap();
        if (!visible || bitmap == null) { return false; }
        PointF p = map.toScreen(map.camera, position);
        double r = Math.toRadians(-screenRotation());
        double dx = x - p.x, dy = y - p.y;
        double lx = dx * Math.cos(r) - dy * Math.sin(r), ly = dx * Math.sin(r) + dy * Math.cos(r);
        return lx >= -anchorU * bitmap.getWidth() && lx <= (1 - anchorU) * bitmap.getWidth()
                && ly >= -anchorV * bitmap.getHeight() && ly <= (1 - anchorV) * bitmap.getHeight();
    }

    /** Where the info window's bottom centre goes: the middle of the icon's top edge. */
    PointF infoWindowAnchor() {
        PointF p = map.toScreen(map.camera, position);
        Bitmap bitmap = bitmap();
        if (bitmap != null) { p.offset((0.5f - anchorU) * bitmap.getWidth(), -anchorV * bitmap.getHeight()); }
        return p;
    }
}

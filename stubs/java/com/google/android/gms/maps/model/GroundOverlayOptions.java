// Stand-in for GroundOverlayOptions of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    BitmapDescriptor image;
    LatLngBounds bounds;
    boolean visible = true;
    float zIndex;

    public GroundOverlayOptions image(BitmapDescriptor image) { this.image = image; return this; }

    /** The image is stretched over these bounds. */
    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) { this.bounds = bounds; return this; }
    public GroundOverlayOptions visible(boolean visible) { this.visible = visible; return this; }
    public GroundOverlayOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }
}

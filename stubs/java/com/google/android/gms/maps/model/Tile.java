// Stand-in for Tile of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps.model;

/** An encoded image (PNG, JPEG...) of one map tile. */
public final class Tile {
    final int width;
    final int height;
    final byte[] data;

    public Tile(int width, int height, byte[] data) { this.width = width; this.height = height; this.data = data; }
}

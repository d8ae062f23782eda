// Stand-in for TileProvider of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps.model;

/**
 * Called off the main thread. NO_TILE means there is no tile at these coordinates; null means it is not
 * available now and is asked for again later.
 */
public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}

/*
 * Mutable wrapper around one MapTile; map can be reassigned after construction.
 */
package app.domain;

import pl.meltadex.app.map.MapTile;

public class MapHolder {

    public MapTile map;

    public MapHolder(MapTile map) {
        this.map = map;
    }
}

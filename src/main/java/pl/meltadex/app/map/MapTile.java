/*
 * Holds a map tile's x, y and zoom plus the nodes and overlays placed on it, and tests whether the
 * tile falls inside a lat/lng box at its own zoom.
 */
package pl.meltadex.app.map;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import pl.meltadex.app.api.Node;

public class MapTile {

	private ArrayList overlays;
	private ArrayList<Node> nodes;

	public int tileX;
	public int tileY;

	private int zoom;
	
	public MapTile(int tileX, int tileY, int zoom) {
		this.tileX = tileX;
		this.tileY = tileY;
		this.zoom = zoom;
		this.nodes = new ArrayList<Node>();
		this.overlays = new ArrayList();
	}
	
	public MapTile(long key) {
		// The delegated constructor sets zoom from the key first, because tileFromKey needs it.
		this(0, 0, GeoUtils.quadKeyLevel(key));
		WorldPoint p = GeoUtils.tileFromKey(key, zoom);
		this.tileX = (int) p.x;
		this.tileY = (int) p.y;
	}
	
	public long tileId() {
		return GeoUtils.quadKey(tileX, tileY, zoom);
	}

	public ArrayList getOverlays() {
		return overlays;
	}
	
	public ArrayList<Node> getNodes() {
		return nodes;
	}
	
	public int getZoom() {
		return zoom;
	}

	public boolean intersects(LatLngBounds bounds) {
		WorldPoint maxRange = GeoUtils.toTileCoord(bounds.northeast, zoom);
		WorldPoint minRange = GeoUtils.toTileCoord(bounds.southwest, zoom);
		return isInRange(maxRange, minRange);
	}

	public boolean isInRange(WorldPoint maxRange, WorldPoint minRange) {
		// Bounds are inclusive. The y test takes the northeast row as its lower limit and the
		// southwest row as its upper limit, so rows are expected to grow southward.
		return tileX >= minRange.x && tileX <= maxRange.x
				&& tileY >= maxRange.y && tileY <= minRange.y;
	}

	@Override
	public String toString() {
		return "(" + zoom + "/" + tileX + "," + tileY + ")";
	}
}

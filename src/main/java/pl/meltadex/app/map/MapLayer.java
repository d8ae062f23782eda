/*
 * Lists the selectable map layers, each bound to a display label, a layer-button view id and a
 * numeric id. The numeric ids match GoogleMap map type constants, with OFFLINE using 0, the value
 * for MAP_TYPE_NONE. Both lookups fall back to TERRAIN for an unknown value. toString returns the
 * label.
 */
package pl.meltadex.app.map;

import pl.meltadex.app.R;

public enum MapLayer
{
	MAP("normal", R.id.layer_map, 1),
	SATELLITE("satellite", R.id.layer_satellite, 2),
	TERRAIN("terrain", R.id.layer_terrain, 3),
	OFFLINE("offline", R.id.layer_offline, 0);

	public final String label;
	public final int buttonId;
	public final int id;

	MapLayer(String label, int buttonId, int id)
	{
		this.label = label;
		this.buttonId = buttonId;
		this.id = id;
	}

	public static MapLayer[] selectableTypes()
	{
		return new MapLayer[] { MAP, SATELLITE, TERRAIN, OFFLINE };
	}

	public static MapLayer fromId(int id)
	{
		for (MapLayer type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		// An unknown id, for example 4, yields TERRAIN rather than null.
		return TERRAIN;
	}

	public static MapLayer fromButtonId(int buttonId)
	{
		for (MapLayer type : values()) {
			if (type.buttonId == buttonId) {
				return type;
			}
		}
		return TERRAIN;
	}

	public int getId()
	{
		return id;
	}

	public int getButtonId()
	{
		return buttonId;
	}

	@Override
	public String toString()
	{
		return label;
	}
}

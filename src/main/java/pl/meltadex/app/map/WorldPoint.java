/*
 * Holds a mutable x/y pair of doubles for the world or tile coordinates used by GeoUtils.
 */
package pl.meltadex.app.map;

public class WorldPoint
{
	public double x;
	public double y;

	public WorldPoint(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
}

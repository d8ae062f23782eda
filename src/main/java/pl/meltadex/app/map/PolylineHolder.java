/*
 * Stands in for a map polyline before and after it is placed. It keeps PolylineOptions until a
 * Polyline handle is attached, then mirrors point updates into both. remove() clears both, which
 * ends the pending state. attach keeps the options, so they stay current with the latest points
 * after attachment too.
 */
package pl.meltadex.app.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class PolylineHolder
{
	public int id;
	public PolylineOptions options;
	public Polyline handle;

	public PolylineHolder(int id, PolylineOptions polylineOptions)
	{
		this.id = id;
		this.options = polylineOptions;
	}

	public int getId()
	{
		return id;
	}

	public PolylineOptions getOptions()
	{
		return options;
	}

	public boolean isPending()
	{
		return handle == null && options != null;
	}

	public void remove()
	{
		if (handle != null) {
			handle.remove();
			handle = null;
		}
		options = null;
	}

	public void setPoints(List<LatLng> points)
	{
		if (handle != null) {
			handle.setPoints(points);
		}
		// The options always hold the latest points; earlier points are replaced.
		if (options != null) {
			options.getPoints().clear();
			options.addAll(points);
		}
	}

	public void attach(Polyline handle)
	{
		this.handle = handle;
	}
}

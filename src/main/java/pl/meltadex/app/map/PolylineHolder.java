package pl.meltadex.app.map;

import b8.g_2;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * Holds the options until a handle is attached, like MarkerHolder.
 */
public class PolylineHolder
{
	public int id;
	public PolylineOptions options;
	public g_2 handle;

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
			handle.a();
			handle = null;
		}
		options = null;
	}

	public void setPoints(List<LatLng> points)
	{
		if (handle != null) {
			handle.b(points);
		}
		// The options get points only while options.y0() is empty; later calls leave the pending
		// options unchanged.
		if (options != null && options.y0().isEmpty()) {
			options.m(points);
		}
	}

	public void attach(g_2 handle)
	{
		this.handle = handle;
	}
}

/*
 * Stands in for a map marker before and after it is placed. It keeps the MarkerOptions until a
 * Marker handle is attached, and afterwards continues to mirror each setter into both the handle
 * and the options. remove() clears both, after which isPending is false and every setter does
 * nothing.
 */
package pl.meltadex.app.map;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MarkerHolder
{
	public int id;
	public MarkerOptions options;
	public Marker handle;
	public Object tag;

	public MarkerHolder(int id, MarkerOptions markerOptions, Object tag)
	{
		this.id = id;
		this.options = markerOptions;
		this.tag = tag;
	}

	public int getId()
	{
		return id;
	}

	public MarkerOptions getOptions()
	{
		return options;
	}

	public boolean isPending()
	{
		// Pending means the options have not yet been turned into a marker, and remove() has not
		// been called.
		return handle == null && options != null;
	}

	public void remove()
	{
		if (handle != null) {
			handle.remove();
			handle = null;
		}
		// Clearing the options keeps a removed holder from being seen as pending and added again.
		options = null;
	}

	public void setIcon(BitmapDescriptor icon)
	{
		if (handle != null) {
			handle.setIcon(icon);
		}
		if (options != null) {
			options.icon(icon);
		}
	}

	public void attach(Marker handle)
	{
		this.handle = handle;
		// The tag is copied onto the marker so that code handling the Marker can recover the
		// holder's associated object.
		if (tag != null) {
			handle.setTag(tag);
		}
	}

	public void setPosition(LatLng position)
	{
		if (handle != null) {
			handle.setPosition(position);
		}
		if (options != null) {
			options.position(position);
		}
	}

	public void setRotation(float rotation)
	{
		if (handle != null) {
			handle.setRotation(rotation);
		}
		if (options != null) {
			options.rotation(rotation);
		}
	}

	public void setAlpha(float alpha)
	{
		if (handle != null) {
			handle.setAlpha(alpha);
		}
		if (options != null) {
			options.alpha(alpha);
		}
	}

	public void setVisible(boolean visible)
	{
		if (handle != null) {
			handle.setVisible(visible);
		}
		if (options != null) {
			options.visible(visible);
		}
	}
}

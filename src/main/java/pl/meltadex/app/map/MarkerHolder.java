package pl.meltadex.app.map;

import b8.b_2;
import b8.f_2;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The setters update both the live handle and the pending options, so a marker created later from
 * the options gets the latest state.
 */
public class MarkerHolder
{
	public int id;
	public MarkerOptions options;
	public f_2 handle;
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

	/**
	 * Pending means not attached yet and not removed.
	 */
	public boolean isPending()
	{
		return handle == null && options != null;
	}

	public void remove()
	{
		if (handle != null) {
			handle.f();
			handle = null;
		}
		// With options null, isPending is false and the setters stop writing to the options.
		options = null;
	}

	public void setAnchor(b_2 anchor)
	{
		if (handle != null) {
			handle.g(anchor);
		}
		if (options != null) {
			options.p1(anchor);
		}
	}

	/**
	 * The tag is not in the options, so it is applied once the handle exists.
	 */
	public void attach(f_2 handle)
	{
		this.handle = handle;
		if (tag != null) {
			handle.j(tag);
		}
	}

	public void setPosition(LatLng position)
	{
		if (handle != null) {
			handle.h(position);
		}
		if (options != null) {
			options.position(position);
		}
	}

	public void setRotation(float rotation)
	{
		if (handle != null) {
			handle.i(rotation);
		}
		if (options != null) {
			options.u1(rotation);
		}
	}

	public void setVisible(boolean visible)
	{
		if (handle != null) {
			handle.k(visible);
		}
		if (options != null) {
			options.v1(visible);
		}
	}
}

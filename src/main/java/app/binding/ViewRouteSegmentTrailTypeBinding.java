/*
 * Wraps a layout whose root is a single TextView with no child views, so bind only checks the root
 * and casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import pl.meltadex.app.R;

public final class ViewRouteSegmentTrailTypeBinding implements ViewBinding {
  public final TextView rootView;

  public ViewRouteSegmentTrailTypeBinding(TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  public static ViewRouteSegmentTrailTypeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view by hand, so the returned root is the TextView
    // itself.
    View root = inflater.inflate(R.layout.view_route_segment_trail_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * There are no child lookups that could fail, so null is rejected explicitly. Casting null to
   * TextView would succeed and produce a binding with a null root.
   */
  public static ViewRouteSegmentTrailTypeBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another view class fails here with ClassCastException.
    return new ViewRouteSegmentTrailTypeBinding((TextView) rootView);
  }
}

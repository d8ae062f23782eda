/*
 * Binds the single communiques LinearLayout of the view_route_segment_communiques layout under a
 * FrameLayout root. inflate creates the layout and passes its root to bind, which throws a
 * NullPointerException naming the id when that view is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class RouteSegmentCommuniquesBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final LinearLayout communiques;

  public RouteSegmentCommuniquesBinding(FrameLayout rootView,
      LinearLayout communiques) {
    this.rootView = rootView;
    this.communiques = communiques;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static RouteSegmentCommuniquesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_route_segment_communiques, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RouteSegmentCommuniquesBinding bind(View rootView) {
    int id;
    // Here id is assigned only on the failure path, just before the sole break, so it is always
    // set when the name lookup below runs.
    missingId: {
      LinearLayout communiques = ViewBindings.findChildViewById(rootView, R.id.communiques);
      if (communiques == null) {
        id = R.id.communiques;
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new RouteSegmentCommuniquesBinding((FrameLayout) rootView, communiques);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

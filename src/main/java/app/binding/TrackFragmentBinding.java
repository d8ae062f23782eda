/*
 * Binds the fragment_track layout, rooted at a CoordinatorLayout, into one object holding a
 * LinearLayout, a Toolbar and a nested ItemRouteSegmentBinding. inflate creates the layout and
 * passes its root to bind. bind checks three ids in order and throws a NullPointerException naming
 * the first one not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class TrackFragmentBinding implements ViewBinding {
  public final CoordinatorLayout rootView;

  public final LinearLayout trackBottomView;

  public final ItemRouteSegmentBinding trackParams;

  public final Toolbar trackToolbar;

  public TrackFragmentBinding(CoordinatorLayout rootView,
      LinearLayout trackBottomView, ItemRouteSegmentBinding trackParams,
      Toolbar trackToolbar) {
    this.rootView = rootView;
    this.trackBottomView = trackBottomView;
    this.trackParams = trackParams;
    this.trackToolbar = trackToolbar;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static TrackFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TrackFragmentBinding bind(View rootView) {
    // Holds the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each search so that at a break it names the view that failed; e.g. a
      // missing track_toolbar yields a message naming track_toolbar.
      id = R.id.track_bottom_view;
      LinearLayout trackBottomView = ViewBindings.findChildViewById(rootView, id);
      if (trackBottomView == null) {
        break missingId;
      }

      id = R.id.track_params;
      // Found as a plain View so it can be handed to ItemRouteSegmentBinding.bind; the field
      // stores that nested binding rather than the view.
      View trackParams = ViewBindings.findChildViewById(rootView, id);
      if (trackParams == null) {
        break missingId;
      }
      // This nested bind runs before track_toolbar is checked, so anything it throws surfaces even
      // when the toolbar is also missing.
      ItemRouteSegmentBinding binding_trackParams = ItemRouteSegmentBinding.bind(trackParams);

      id = R.id.track_toolbar;
      Toolbar trackToolbar = ViewBindings.findChildViewById(rootView, id);
      if (trackToolbar == null) {
        break missingId;
      }

      return new TrackFragmentBinding((CoordinatorLayout) rootView, trackBottomView,
          binding_trackParams, trackToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

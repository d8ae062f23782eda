/*
 * Binds seven required views of the view_route_segment layout into final fields of one object
 * rooted at a LinearLayout: two RelativeLayouts, three TextViews, a plain divider View and a
 * LinearLayout. Only the three-argument inflate is offered, so callers always name a parent, which
 * may be null only when attachToParent is false. inflate passes the new root to bind, which
 * searches ids in a fixed order and throws a NullPointerException naming the first one not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class RouteSegmentBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final View divider;

  public final RelativeLayout node;

  public final TextView nodeName;

  public final LinearLayout trailTypes;

  public final TextView timeDistance;

  public final TextView totalTimeDistance;

  public final RelativeLayout trail;

  public RouteSegmentBinding(LinearLayout rootView, View divider,
      RelativeLayout node, TextView nodeName, LinearLayout trailTypes,
      TextView timeDistance, TextView totalTimeDistance,
      RelativeLayout trail) {
    this.rootView = rootView;
    this.divider = divider;
    this.node = node;
    this.nodeName = nodeName;
    this.trailTypes = trailTypes;
    this.timeDistance = timeDistance;
    this.totalTimeDistance = totalTimeDistance;
    this.trail = trail;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static RouteSegmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; parent still supplies layout params, and addView
    // below attaches only on request.
    View root = inflater.inflate(R.layout.view_route_segment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RouteSegmentBinding bind(View rootView) {
    // Holds the id of the first required view that is missing.
    int id;
    // id is set before each search, so on a break it names the failed view; e.g. with divider,
    // node and node_name present but route_segment_trail_types absent, the message names
    // route_segment_trail_types.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.node;
      RelativeLayout node = ViewBindings.findChildViewById(rootView, id);
      if (node == null) {
        break missingId;
      }

      id = R.id.node_name;
      TextView nodeName = ViewBindings.findChildViewById(rootView, id);
      if (nodeName == null) {
        break missingId;
      }

      // The id carries a route_segment_ prefix that the field name trailTypes drops, so search the
      // layout by this id, not by the field name.
      id = R.id.route_segment_trail_types;
      LinearLayout trailTypes = ViewBindings.findChildViewById(rootView, id);
      if (trailTypes == null) {
        break missingId;
      }

      id = R.id.time_distance;
      TextView timeDistance = ViewBindings.findChildViewById(rootView, id);
      if (timeDistance == null) {
        break missingId;
      }

      id = R.id.total_time_distance;
      TextView totalTimeDistance = ViewBindings.findChildViewById(rootView, id);
      if (totalTimeDistance == null) {
        break missingId;
      }

      id = R.id.trail;
      RelativeLayout trail = ViewBindings.findChildViewById(rootView, id);
      if (trail == null) {
        break missingId;
      }

      return new RouteSegmentBinding((LinearLayout) rootView, divider, node, nodeName, trailTypes,
          timeDistance, totalTimeDistance, trail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

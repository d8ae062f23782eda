/*
 * Binds one row of the view_navigation_route_segment layout. The row is a RelativeLayout root
 * holding a dot TextView, a colorIconsWrapper ImageView, distance, time and toNodeName labels, and
 * a LinearProgressIndicator. inflate creates the row with the parent's layout params, optionally
 * attaches it, and then calls bind. bind looks up the six children by ID in a fixed order and
 * builds the binding only once all are found. Otherwise it throws a NullPointerException naming
 * the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import pl.meltadex.app.R;

public final class NavigationRouteSegmentBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView dot;

  /**
   * Typed as an ImageView despite the wrapper name, so this field gives no access to any child
   * views.
   */
  @NonNull
  public final ImageView colorIconsWrapper;

  @NonNull
  public final TextView distanceLabel;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final TextView timeLabel;

  @NonNull
  public final TextView toNodeNameLabel;

  /**
   * The parameter order matches the field order. Four parameters are TextViews, so a transposition
   * compiles silently and binds the wrong label.
   */
  public NavigationRouteSegmentBinding(@NonNull RelativeLayout rootView, @NonNull TextView dot,
      @NonNull ImageView colorIconsWrapper, @NonNull TextView distanceLabel,
      @NonNull LinearProgressIndicator progressBar, @NonNull TextView timeLabel,
      @NonNull TextView toNodeNameLabel) {
    this.rootView = rootView;
    this.dot = dot;
    this.colorIconsWrapper = colorIconsWrapper;
    this.distanceLabel = distanceLabel;
    this.progressBar = progressBar;
    this.timeLabel = timeLabel;
    this.toNodeNameLabel = toNodeNameLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationRouteSegmentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching happens in the addView below, before bind,
    // so a row that fails to bind is still left in parent.
    View root = inflater.inflate(R.layout.view_navigation_route_segment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationRouteSegmentBinding bind(@NonNull View rootView) {
    // Any missing required view leaves the block and reaches the error below.
    int id;
    missingId: {
      // R.id.dot is checked before the navigation_ IDs. A row missing both the dot and the time
      // label therefore reports dot.
      id = R.id.dot;
      TextView dot = ViewBindings.findChildViewById(rootView, id);
      if (dot == null) {
        break missingId;
      }

      id = R.id.navigation_color_icons_wrapper;
      ImageView colorIconsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (colorIconsWrapper == null) {
        break missingId;
      }

      id = R.id.navigation_distance_label;
      TextView distanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (distanceLabel == null) {
        break missingId;
      }

      id = R.id.navigation_progress_bar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.navigation_time_label;
      TextView timeLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeLabel == null) {
        break missingId;
      }

      id = R.id.navigation_to_node_name_label;
      TextView toNodeNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (toNodeNameLabel == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all six lookups succeed. Any other root type
      // throws ClassCastException here.
      return new NavigationRouteSegmentBinding((RelativeLayout) rootView, dot, colorIconsWrapper,
          distanceLabel, progressBar, timeLabel, toNodeNameLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the views of an elevation profile layout into final fields of one object. Only bind is
 * offered, so the caller supplies an already inflated root, which must be a FrameLayout. bind
 * looks up six required ids in a fixed order and builds the object only when every lookup
 * succeeds. Otherwise it throws a NullPointerException naming the first absent id.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;
import pl.meltadex.app.routes.ElevationProfileView;

public final class ElevationProfileBinding implements ViewBinding {
  public final FrameLayout rootView;

  public final ElevationProfileView elevationProfile;

  public final TextView distanceLabel;

  public final TextView elevationLabel;

  public final View indicator;

  public final TextView routeDistance;

  public final TextView routeTime;

  public ElevationProfileBinding(FrameLayout rootView,
      ElevationProfileView elevationProfile, TextView distanceLabel,
      TextView elevationLabel, View indicator, TextView routeDistance,
      TextView routeTime) {
    this.rootView = rootView;
    this.elevationProfile = elevationProfile;
    this.distanceLabel = distanceLabel;
    this.elevationLabel = elevationLabel;
    this.indicator = indicator;
    this.routeDistance = routeDistance;
    this.routeTime = routeTime;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ElevationProfileBinding bind(View rootView) {
    // Holds the id of the first required view that is missing.
    int id;
    // id is set before each search, so on a break it still names the view that failed; e.g. with
    // elevation_profile and both labels present but elevation_profile_indicator absent, the
    // message names elevation_profile_indicator.
    missingId: {
      id = R.id.elevation_profile;
      ElevationProfileView elevationProfile = ViewBindings.findChildViewById(rootView, id);
      if (elevationProfile == null) {
        break missingId;
      }

      id = R.id.elevation_profile_distance_label;
      TextView distanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (distanceLabel == null) {
        break missingId;
      }

      id = R.id.elevation_profile_elevation_label;
      TextView elevationLabel = ViewBindings.findChildViewById(rootView, id);
      if (elevationLabel == null) {
        break missingId;
      }

      id = R.id.elevation_profile_indicator;
      // Typed as a plain View, so any view class carrying this id is accepted.
      View indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.profile_route_distance;
      TextView routeDistance = ViewBindings.findChildViewById(rootView, id);
      if (routeDistance == null) {
        break missingId;
      }

      id = R.id.profile_route_time;
      TextView routeTime = ViewBindings.findChildViewById(rootView, id);
      if (routeTime == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the constructor itself does no checks of its
      // own.
      return new ElevationProfileBinding((FrameLayout) rootView, elevationProfile, distanceLabel,
          elevationLabel, indicator, routeDistance, routeTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the view_info_contents layout: a LinearLayout root holding name, coordinates and elevation
 * labels and a route ImageButton. inflate creates the layout with the parent's layout params,
 * optionally attaches it, and delegates to bind. bind finds the four children by ID one after
 * another and builds the binding only when all four exist. Otherwise it throws a
 * NullPointerException naming the first ID it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class InfoContentsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView coordsLabel;

  @NonNull
  public final TextView elevationLabel;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final ImageButton routeButton;

  /**
   * Three TextView parameters come in a row, so swapping two of them still compiles and mislabels
   * the fields.
   */
  public InfoContentsBinding(@NonNull LinearLayout rootView, @NonNull TextView coordsLabel,
      @NonNull TextView elevationLabel, @NonNull TextView nameLabel,
      @NonNull ImageButton routeButton) {
    this.rootView = rootView;
    this.coordsLabel = coordsLabel;
    this.elevationLabel = elevationLabel;
    this.nameLabel = nameLabel;
    this.routeButton = routeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoContentsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Because inflation does not attach, the parent only supplies layout params here. The addView
    // below attaches the root before bind runs.
    View root = inflater.inflate(R.layout.view_info_contents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoContentsBinding bind(@NonNull View rootView) {
    // Any missing required view leaves the block and reaches the error below.
    int id;
    missingId: {
      // Lookups follow the info_window_ ID names in order. If coords is present but elevation is
      // missing, id is left at info_window_elevation, and that ID is what the error names.
      id = R.id.info_window_coords;
      TextView coordsLabel = ViewBindings.findChildViewById(rootView, id);
      if (coordsLabel == null) {
        break missingId;
      }

      id = R.id.info_window_elevation;
      TextView elevationLabel = ViewBindings.findChildViewById(rootView, id);
      if (elevationLabel == null) {
        break missingId;
      }

      id = R.id.info_window_name;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.info_window_route_button;
      ImageButton routeButton = ViewBindings.findChildViewById(rootView, id);
      if (routeButton == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all four lookups succeed. A root of another type
      // throws ClassCastException here.
      return new InfoContentsBinding((LinearLayout) rootView, coordsLabel, elevationLabel,
          nameLabel, routeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

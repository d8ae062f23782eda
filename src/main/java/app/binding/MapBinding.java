/*
 * Gives typed access to the fragment_map layout: a ConstraintLayout root holding map controls,
 * their wrapper layouts, two FragmentContainerView hosts, attribution and logo views, a scale bar
 * and a loading view. inflate creates the layout with the parent's layout params, attaches it only
 * on request, and then calls bind. bind finds nineteen children by ID in alphabetical order of
 * their ID names, and it constructs the binding only after every lookup returns a view. The first
 * absent ID is reported by name in a NullPointerException. Fields are final and set once, so a
 * binding keeps pointing at the views found during bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;
import pl.meltadex.app.map.CompassButton;
import pl.meltadex.app.map.LocationButton;
import pl.meltadex.app.map.ScaleBarView;

public final class MapBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CompassButton compassButton;

  @NonNull
  public final LinearLayout compassButtonWrapper;

  @NonNull
  public final ImageButton downloadMapsButton;

  @NonNull
  public final LinearLayout downloadMapsButtonWrapper;

  @NonNull
  public final ImageView googleLogo;

  @NonNull
  public final ImageButton layersButton;

  @NonNull
  public final LinearLayout layersButtonWrapper;

  @NonNull
  public final FrameLayout loadingLabel;

  @NonNull
  public final LocationButton locationButton;

  @NonNull
  public final FrameLayout locationButtonWrapper;

  @NonNull
  public final Space locationLayerSpace;

  @NonNull
  public final ImageButton navigationCenterMapButton;

  @NonNull
  public final TextView osmAttribution;

  @NonNull
  public final ScaleBarView scaleBar;

  @NonNull
  public final ImageButton zoomInButton;

  @NonNull
  public final ImageButton zoomOutButton;

  @NonNull
  public final LinearLayout zoomButtonsWrapper;

  /**
   * Declared after the other children, but passed to the constructor between locationLayerSpace
   * and navigationCenterMapButton, which follows ID order.
   */
  @NonNull
  public final FragmentContainerView map;

  /**
   * Like map, this is passed in ID order, between scaleBar and zoomButtonsWrapper, rather than in
   * declaration order.
   */
  @NonNull
  public final FragmentContainerView trackPanel;

  /**
   * Five ImageButton, four LinearLayout, two FrameLayout and two FragmentContainerView parameters
   * share types. Transposing two of the same kind still compiles and binds the wrong view, so the
   * order must match the call in bind exactly.
   */
  public MapBinding(@NonNull ConstraintLayout rootView, @NonNull CompassButton compassButton,
      @NonNull LinearLayout compassButtonWrapper, @NonNull ImageButton downloadMapsButton,
      @NonNull LinearLayout downloadMapsButtonWrapper, @NonNull ImageView googleLogo,
      @NonNull ImageButton layersButton, @NonNull LinearLayout layersButtonWrapper,
      @NonNull FrameLayout loadingLabel, @NonNull LocationButton locationButton,
      @NonNull FrameLayout locationButtonWrapper, @NonNull Space locationLayerSpace,
      @NonNull FragmentContainerView map, @NonNull ImageButton navigationCenterMapButton,
      @NonNull TextView osmAttribution, @NonNull ScaleBarView scaleBar,
      @NonNull FragmentContainerView trackPanel, @NonNull LinearLayout zoomButtonsWrapper,
      @NonNull ImageButton zoomInButton, @NonNull ImageButton zoomOutButton) {
    this.rootView = rootView;
    this.compassButton = compassButton;
    this.compassButtonWrapper = compassButtonWrapper;
    this.downloadMapsButton = downloadMapsButton;
    this.downloadMapsButtonWrapper = downloadMapsButtonWrapper;
    this.googleLogo = googleLogo;
    this.layersButton = layersButton;
    this.layersButtonWrapper = layersButtonWrapper;
    this.loadingLabel = loadingLabel;
    this.locationButton = locationButton;
    this.locationButtonWrapper = locationButtonWrapper;
    this.locationLayerSpace = locationLayerSpace;
    this.map = map;
    this.navigationCenterMapButton = navigationCenterMapButton;
    this.osmAttribution = osmAttribution;
    this.scaleBar = scaleBar;
    this.trackPanel = trackPanel;
    this.zoomButtonsWrapper = zoomButtonsWrapper;
    this.zoomInButton = zoomInButton;
    this.zoomOutButton = zoomOutButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
      boolean attachToParent) {
    // attachToParent false keeps the parent's layout params on the root without adding it. The
    // explicit addView then attaches it before bind runs, so a failed bind leaves the root already
    // in parent.
    View root = inflater.inflate(R.layout.fragment_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapBinding bind(@NonNull View rootView) {
    // Any missing required view leaves the block and reaches the error below.
    int id;
    missingId: {
      // Each step overwrites id before its lookup. If the layout lacked only zoom_out_button, for
      // example, all eighteen earlier lookups would succeed and id would end at zoom_out_button
      // for the error message.
      id = R.id.compass_button;
      CompassButton compassButton = ViewBindings.findChildViewById(rootView, id);
      if (compassButton == null) {
        break missingId;
      }

      id = R.id.compass_button_wrapper;
      LinearLayout compassButtonWrapper = ViewBindings.findChildViewById(rootView, id);
      if (compassButtonWrapper == null) {
        break missingId;
      }

      id = R.id.download_maps_button;
      ImageButton downloadMapsButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadMapsButton == null) {
        break missingId;
      }

      id = R.id.download_maps_button_wrapper;
      LinearLayout downloadMapsButtonWrapper = ViewBindings.findChildViewById(rootView, id);
      if (downloadMapsButtonWrapper == null) {
        break missingId;
      }

      id = R.id.google_logo;
      ImageView googleLogo = ViewBindings.findChildViewById(rootView, id);
      if (googleLogo == null) {
        break missingId;
      }

      id = R.id.layers_button;
      ImageButton layersButton = ViewBindings.findChildViewById(rootView, id);
      if (layersButton == null) {
        break missingId;
      }

      id = R.id.layers_button_wrapper;
      LinearLayout layersButtonWrapper = ViewBindings.findChildViewById(rootView, id);
      if (layersButtonWrapper == null) {
        break missingId;
      }

      id = R.id.loading_label;
      FrameLayout loadingLabel = ViewBindings.findChildViewById(rootView, id);
      if (loadingLabel == null) {
        break missingId;
      }

      id = R.id.location_button;
      LocationButton locationButton = ViewBindings.findChildViewById(rootView, id);
      if (locationButton == null) {
        break missingId;
      }

      id = R.id.location_button_wrapper;
      FrameLayout locationButtonWrapper = ViewBindings.findChildViewById(rootView, id);
      if (locationButtonWrapper == null) {
        break missingId;
      }

      id = R.id.location_layer_space;
      Space locationLayerSpace = ViewBindings.findChildViewById(rootView, id);
      if (locationLayerSpace == null) {
        break missingId;
      }

      // Only the container view itself is bound here; nothing in this method looks inside it.
      id = R.id.map;
      FragmentContainerView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.navigation_center_map_button;
      ImageButton navigationCenterMapButton = ViewBindings.findChildViewById(rootView, id);
      if (navigationCenterMapButton == null) {
        break missingId;
      }

      id = R.id.osm_attribution;
      TextView osmAttribution = ViewBindings.findChildViewById(rootView, id);
      if (osmAttribution == null) {
        break missingId;
      }

      id = R.id.scale_bar;
      ScaleBarView scaleBar = ViewBindings.findChildViewById(rootView, id);
      if (scaleBar == null) {
        break missingId;
      }

      id = R.id.track_panel;
      FragmentContainerView trackPanel = ViewBindings.findChildViewById(rootView, id);
      if (trackPanel == null) {
        break missingId;
      }

      id = R.id.zoom_buttons_wrapper;
      LinearLayout zoomButtonsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (zoomButtonsWrapper == null) {
        break missingId;
      }

      id = R.id.zoom_in_button;
      ImageButton zoomInButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomInButton == null) {
        break missingId;
      }

      id = R.id.zoom_out_button;
      ImageButton zoomOutButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomOutButton == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only after all nineteen lookups succeed. A root of
      // another type throws ClassCastException here, not the missing-view error.
      return new MapBinding((ConstraintLayout) rootView, compassButton, compassButtonWrapper,
          downloadMapsButton, downloadMapsButtonWrapper, googleLogo, layersButton,
          layersButtonWrapper, loadingLabel, locationButton, locationButtonWrapper,
          locationLayerSpace, map, navigationCenterMapButton, osmAttribution, scaleBar, trackPanel,
          zoomButtonsWrapper, zoomInButton, zoomOutButton);
    }
    // getResourceName turns the numeric ID into its package-qualified resource name, so the
    // message reads as an ID name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

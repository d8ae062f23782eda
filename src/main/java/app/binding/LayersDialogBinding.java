/*
 * Typed holder for the layer-selection dialog: a scrolling root and four radio buttons for the
 * map, offline, satellite and terrain layers. inflate builds the tree and delegates to bind. bind
 * resolves the buttons in that order and throws with the name of the first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class LayersDialogBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final RadioButton layerMap;

  @NonNull
  public final RadioButton layerOffline;

  @NonNull
  public final RadioButton layerSatellite;

  @NonNull
  public final RadioButton layerTerrain;

  public LayersDialogBinding(@NonNull ScrollView rootView, @NonNull RadioButton layerMap,
      @NonNull RadioButton layerOffline, @NonNull RadioButton layerSatellite,
      @NonNull RadioButton layerTerrain) {
    this.rootView = rootView;
    this.layerMap = layerMap;
    this.layerOffline = layerOffline;
    this.layerSatellite = layerSatellite;
    this.layerTerrain = layerTerrain;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayersDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind gets the layout root itself. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_layers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayersDialogBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so a break leaves it holding the missing button's ID.
    int id;
    missingId: {
      id = R.id.layer_map;
      RadioButton layerMap = ViewBindings.findChildViewById(rootView, id);
      if (layerMap == null) {
        break missingId;
      }

      id = R.id.layer_offline;
      RadioButton layerOffline = ViewBindings.findChildViewById(rootView, id);
      if (layerOffline == null) {
        break missingId;
      }

      id = R.id.layer_satellite;
      RadioButton layerSatellite = ViewBindings.findChildViewById(rootView, id);
      if (layerSatellite == null) {
        break missingId;
      }

      id = R.id.layer_terrain;
      RadioButton layerTerrain = ViewBindings.findChildViewById(rootView, id);
      if (layerTerrain == null) {
        break missingId;
      }

      // Reached only when all four buttons exist. The root must be a ScrollView or the cast throws
      // ClassCastException.
      return new LayersDialogBinding((ScrollView) rootView, layerMap, layerOffline, layerSatellite,
          layerTerrain);
    }
    // Converts the numeric ID to its resource name so the exception message identifies the missing
    // button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds seven required views of the fragment_track_panel layout into final fields of one object
 * rooted at a LinearLayout: three ImageButtons, two FrameLayouts and two TextViews. The
 * three-argument inflate creates the layout, attaches it only on request and passes the root to
 * bind, which searches the ids in a fixed order. The object is built only when every view is
 * found. The first missing view ends binding with a NullPointerException naming its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class TrackPanelBinding implements ViewBinding {
  /**
   * Root of the layout and the value of getRoot; it must be a LinearLayout or the cast in bind
   * fails.
   */
  public final LinearLayout rootView;

  public final ImageButton pauseTrackingButton;

  public final ImageButton startTrackingButton;

  public final FrameLayout startTrackingButtonWrapper;

  public final ImageButton stopTrackingButton;

  public final TextView trackDistanceLabel;

  public final FrameLayout trackPanelWrapper;

  public final TextView trackTimeLabel;

  public TrackPanelBinding(LinearLayout rootView,
      ImageButton pauseTrackingButton, ImageButton startTrackingButton,
      FrameLayout startTrackingButtonWrapper, ImageButton stopTrackingButton,
      TextView trackDistanceLabel, FrameLayout trackPanelWrapper,
      TextView trackTimeLabel) {
    this.rootView = rootView;
    this.pauseTrackingButton = pauseTrackingButton;
    this.startTrackingButton = startTrackingButton;
    this.startTrackingButtonWrapper = startTrackingButtonWrapper;
    this.stopTrackingButton = stopTrackingButton;
    this.trackDistanceLabel = trackDistanceLabel;
    this.trackPanelWrapper = trackPanelWrapper;
    this.trackTimeLabel = trackTimeLabel;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static TrackPanelBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; a non-null parent still gives layout params, and
    // attachToParent true needs one.
    View root = inflater.inflate(R.layout.fragment_track_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TrackPanelBinding bind(View rootView) {
    // Holds the id of the first required view that is missing.
    int id;
    // Each step sets id before searching, so a break leaves id naming the absent view; e.g. if the
    // first four lookups succeed but track_distance_label is absent, the message names
    // track_distance_label.
    missingId: {
      id = R.id.pause_tracking_button;
      ImageButton pauseTrackingButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseTrackingButton == null) {
        break missingId;
      }

      id = R.id.start_tracking_button;
      ImageButton startTrackingButton = ViewBindings.findChildViewById(rootView, id);
      if (startTrackingButton == null) {
        break missingId;
      }

      id = R.id.start_tracking_button_wrapper;
      FrameLayout startTrackingButtonWrapper = ViewBindings.findChildViewById(rootView, id);
      if (startTrackingButtonWrapper == null) {
        break missingId;
      }

      id = R.id.stop_tracking_button;
      ImageButton stopTrackingButton = ViewBindings.findChildViewById(rootView, id);
      if (stopTrackingButton == null) {
        break missingId;
      }

      id = R.id.track_distance_label;
      TextView trackDistanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (trackDistanceLabel == null) {
        break missingId;
      }

      id = R.id.track_panel_wrapper;
      FrameLayout trackPanelWrapper = ViewBindings.findChildViewById(rootView, id);
      if (trackPanelWrapper == null) {
        break missingId;
      }

      id = R.id.track_time_label;
      TextView trackTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (trackTimeLabel == null) {
        break missingId;
      }

      // Fields receive views by constructor argument position, so reordering lookups is harmless,
      // but reordering arguments would swap same-typed views such as the three ImageButtons.
      return new TrackPanelBinding((LinearLayout) rootView, pauseTrackingButton, startTrackingButton,
          startTrackingButtonWrapper, stopTrackingButton, trackDistanceLabel, trackPanelWrapper,
          trackTimeLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a section header row made of a FrameLayout root with one label. inflate creates the row
 * and hands it to bind. bind finds the label and returns the binding, or throws a
 * NullPointerException naming subheader_label.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class ItemRegionSubheaderBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView subheaderLabel;

  public ItemRegionSubheaderBinding(@NonNull FrameLayout rootView,
      @NonNull TextView subheaderLabel) {
    this.rootView = rootView;
    this.subheaderLabel = subheaderLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRegionSubheaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The header is inflated unattached so that inflate returns it rather than parent. parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_region_subheader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRegionSubheaderBinding bind(@NonNull View rootView) {
    // Here id is assigned only in the failure branch. The compiler accepts this because the break
    // is the only way to reach the throw below, and the block otherwise ends in a return.
    int id;
    missingId: {
      TextView subheaderLabel = ViewBindings.findChildViewById(rootView, R.id.subheader_label);
      if (subheaderLabel == null) {
        id = R.id.subheader_label;
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException, even when the
      // label was found.
      return new ItemRegionSubheaderBinding((FrameLayout) rootView, subheaderLabel);
    }
    // Turns the id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

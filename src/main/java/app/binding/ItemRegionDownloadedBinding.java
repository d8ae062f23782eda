/*
 * Binds a list row for a region, with a RelativeLayout root holding a delete button, name and
 * description texts, a done image and a LinearLayout with region info. inflate and bind both end
 * in bind, which finds the five children in order and builds the binding. If any child is absent,
 * bind throws naming the first one it failed to find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

/**
 * All references are fixed at construction. Reusing the binding for a different row view would
 * still point at the old views.
 */
public final class ItemRegionDownloadedBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final ImageView doneImage;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final LinearLayout regionInfo;

  public ItemRegionDownloadedBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton deleteButton, @NonNull TextView descriptionText,
      @NonNull ImageView doneImage, @NonNull TextView nameText, @NonNull LinearLayout regionInfo) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.descriptionText = descriptionText;
    this.doneImage = doneImage;
    this.nameText = nameText;
    this.regionInfo = regionInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRegionDownloadedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the row root as the return value. When attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_region_downloaded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches for bt_delete, description_text_view, done_image_view, name_text_view and
   * region_info, in that order.
   */
  @NonNull
  public static ItemRegionDownloadedBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Example: if bt_delete and description_text_view are found but done_image_view is not, the
    // break leaves id equal to R.id.done_image_view, and name_text_view and region_info are never
    // searched.
    missingId: {
      id = R.id.bt_delete;
      ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.description_text_view;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.done_image_view;
      ImageView doneImage = ViewBindings.findChildViewById(rootView, id);
      if (doneImage == null) {
        break missingId;
      }

      id = R.id.name_text_view;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.region_info;
      LinearLayout regionInfo = ViewBindings.findChildViewById(rootView, id);
      if (regionInfo == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast with ClassCastException, after all the
      // children have been found.
      return new ItemRegionDownloadedBinding((RelativeLayout) rootView, deleteButton,
          descriptionText, doneImage, nameText, regionInfo);
    }
    // getResourceName turns the numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

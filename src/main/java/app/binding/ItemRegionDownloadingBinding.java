/*
 * Provides typed views for a region row that shows a download in progress. The RelativeLayout root
 * contains a cancel button, name and description texts, a Material CircularProgressIndicator and a
 * LinearLayout with region info. bind finds the five children in order and builds the binding, or
 * throws naming the first child that is absent. inflate creates the row and then calls bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import pl.meltadex.app.R;

/**
 * The references never change after construction, so updates to progress or text must go through
 * the binding made for the current row view.
 */
public final class ItemRegionDownloadingBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageButton cancelButton;

  @NonNull
  public final TextView descriptionText;

  /**
   * A Material CircularProgressIndicator. The progress values set on it come from the code that
   * uses this binding.
   */
  @NonNull
  public final CircularProgressIndicator downloadProgress;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final LinearLayout regionInfo;

  public ItemRegionDownloadingBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton cancelButton, @NonNull TextView descriptionText,
      @NonNull CircularProgressIndicator downloadProgress, @NonNull TextView nameText,
      @NonNull LinearLayout regionInfo) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.descriptionText = descriptionText;
    this.downloadProgress = downloadProgress;
    this.nameText = nameText;
    this.regionInfo = regionInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRegionDownloadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the row root as inflate's result. When attachToParent is true, parent
    // must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.item_region_downloading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches for cancel_button, description_text_view, download_progress_bar, name_text_view and
   * region_info, in that order.
   */
  @NonNull
  public static ItemRegionDownloadingBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.cancel_button;
      ImageButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.description_text_view;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      // Example: if the cancel button and description are present but this lookup returns null, id
      // stays R.id.download_progress_bar, and name_text_view and region_info are not searched.
      id = R.id.download_progress_bar;
      CircularProgressIndicator downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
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

      // Casting to RelativeLayout happens only after all five children are found. A root of
      // another type throws ClassCastException.
      return new ItemRegionDownloadingBinding((RelativeLayout) rootView, cancelButton,
          descriptionText, downloadProgress, nameText, regionInfo);
    }
    // Builds the message from the resource name of the id that stopped the search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

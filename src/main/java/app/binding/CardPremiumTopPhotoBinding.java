/*
 * Gives typed access to a CardView layout holding an image, two buttons and a label about offline
 * maps. inflate builds the tree and delegates to bind. bind finds the four children one after
 * another and constructs the binding, or throws a NullPointerException naming the first child it
 * could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

/**
 * Every field is non-null once bind returns, but nothing rechecks them afterwards. A binding is
 * meaningful only for the tree it was bound to.
 */
public final class CardPremiumTopPhotoBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final ImageView cardImage;

  @NonNull
  public final Button downloadOfflineMapsButton;

  @NonNull
  public final TextView howToUseOfflineMapsLabel;

  @NonNull
  public final Button showRegionsButton;

  public CardPremiumTopPhotoBinding(@NonNull CardView rootView, @NonNull ImageView cardImage,
      @NonNull Button downloadOfflineMapsButton, @NonNull TextView howToUseOfflineMapsLabel,
      @NonNull Button showRegionsButton) {
    this.rootView = rootView;
    this.cardImage = cardImage;
    this.downloadOfflineMapsButton = downloadOfflineMapsButton;
    this.howToUseOfflineMapsLabel = howToUseOfflineMapsLabel;
    this.showRegionsButton = showRegionsButton;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardPremiumTopPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, inflate returns the card root rather than parent. addView below
    // needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.card_premium_top_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the image, the download button, the label and the regions button, in that order.
   */
  @NonNull
  public static CardPremiumTopPhotoBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Example: if the image is found but the download button is not, id holds
    // R.id.premium_download_offline_maps_button at the break. The label and the regions button are
    // never searched.
    missingId: {
      id = R.id.premium_card_image_view;
      ImageView cardImage = ViewBindings.findChildViewById(rootView, id);
      if (cardImage == null) {
        break missingId;
      }

      id = R.id.premium_download_offline_maps_button;
      Button downloadOfflineMapsButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadOfflineMapsButton == null) {
        break missingId;
      }

      id = R.id.premium_how_to_use_offline_maps_label;
      TextView howToUseOfflineMapsLabel = ViewBindings.findChildViewById(rootView, id);
      if (howToUseOfflineMapsLabel == null) {
        break missingId;
      }

      id = R.id.premium_show_regions_button;
      Button showRegionsButton = ViewBindings.findChildViewById(rootView, id);
      if (showRegionsButton == null) {
        break missingId;
      }

      // The root is cast only after all four children are found. A root that is not a CardView
      // throws ClassCastException here.
      return new CardPremiumTopPhotoBinding((CardView) rootView, cardImage,
          downloadOfflineMapsButton, howToUseOfflineMapsLabel, showRegionsButton);
    }
    // Converts the int id into its resource name so the exception message says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to eleven child views of the fragment_gallery layout and to its FrameLayout
 * root. inflate creates the layout with the parent's layout params, attaches it only when asked,
 * and then calls bind. bind looks each child up by ID in a fixed order and builds the binding only
 * once every lookup has returned a view. The first missing ID is reported in a
 * NullPointerException. Callers that already hold the view tree can call bind directly, skipping
 * inflate.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import pl.meltadex.app.R;
import pl.meltadex.app.gallery.HackyViewPager;

public final class GalleryBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView authorLabel;

  @NonNull
  public final TextView galleryTitleLabel;

  @NonNull
  public final Button likeButton;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final TextView photoTitleLabel;

  @NonNull
  public final TextView placeLabel;

  @NonNull
  public final ImageView placeIcon;

  @NonNull
  public final CoordinatorLayout snackbarWrapper;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RelativeLayout viewsWrapper;

  @NonNull
  public final HackyViewPager viewPager;

  /**
   * The parameter order differs from the field declaration order; it follows the order in which
   * bind finds the views. Four parameters are TextViews, so transposing two of them still compiles
   * and binds the wrong label. Any call must follow this parameter list, not the field list.
   */
  public GalleryBinding(@NonNull FrameLayout rootView,
      @NonNull CircularProgressIndicator progressBar, @NonNull CoordinatorLayout snackbarWrapper,
      @NonNull TextView galleryTitleLabel, @NonNull Toolbar toolbar,
      @NonNull HackyViewPager viewPager, @NonNull TextView authorLabel, @NonNull Button likeButton,
      @NonNull TextView placeLabel, @NonNull TextView photoTitleLabel,
      @NonNull RelativeLayout viewsWrapper, @NonNull ImageView placeIcon) {
    this.rootView = rootView;
    this.authorLabel = authorLabel;
    this.galleryTitleLabel = galleryTitleLabel;
    this.likeButton = likeButton;
    this.progressBar = progressBar;
    this.photoTitleLabel = photoTitleLabel;
    this.placeLabel = placeLabel;
    this.placeIcon = placeIcon;
    this.snackbarWrapper = snackbarWrapper;
    this.toolbar = toolbar;
    this.viewsWrapper = viewsWrapper;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToParent false lets the inflater use the parent's layout params without adding the
    // view. addView below does the attaching, and it runs before bind, so a failed bind leaves the
    // root already attached.
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups follow the alphabetical order of the ID names, from gallery_progress_bar to
   * place_icon. The first lookup that returns null decides the ID in the error.
   */
  @NonNull
  public static GalleryBinding bind(@NonNull View rootView) {
    // Any missing required view leaves the block and reaches the error below.
    int id;
    missingId: {
      // If both the progress bar and the toolbar were absent, only gallery_progress_bar would be
      // reported, because the first failed lookup ends the search.
      id = R.id.gallery_progress_bar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.gallery_snackbar_wrapper;
      CoordinatorLayout snackbarWrapper = ViewBindings.findChildViewById(rootView, id);
      if (snackbarWrapper == null) {
        break missingId;
      }

      id = R.id.gallery_title_label;
      TextView galleryTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (galleryTitleLabel == null) {
        break missingId;
      }

      id = R.id.gallery_toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.gallery_view_pager;
      HackyViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.photo_author_label;
      TextView authorLabel = ViewBindings.findChildViewById(rootView, id);
      if (authorLabel == null) {
        break missingId;
      }

      id = R.id.photo_like_button;
      Button likeButton = ViewBindings.findChildViewById(rootView, id);
      if (likeButton == null) {
        break missingId;
      }

      id = R.id.photo_place_label;
      TextView placeLabel = ViewBindings.findChildViewById(rootView, id);
      if (placeLabel == null) {
        break missingId;
      }

      id = R.id.photo_title_label;
      TextView photoTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (photoTitleLabel == null) {
        break missingId;
      }

      id = R.id.photo_views_wrapper;
      RelativeLayout viewsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (viewsWrapper == null) {
        break missingId;
      }

      id = R.id.place_icon;
      ImageView placeIcon = ViewBindings.findChildViewById(rootView, id);
      if (placeIcon == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after all eleven lookups. A root of another
      // type throws ClassCastException instead of the missing-view error.
      return new GalleryBinding((FrameLayout) rootView, progressBar, snackbarWrapper,
          galleryTitleLabel, toolbar, viewPager, authorLabel, likeButton, placeLabel,
          photoTitleLabel, viewsWrapper, placeIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

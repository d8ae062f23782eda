/*
 * Holds typed references to the views of the fragment_dialog_node layout, whose root is a
 * CoordinatorLayout. inflate builds the view tree and hands its root to bind. bind resolves
 * sixteen child ids in turn and either returns a binding holding all of them or throws naming the
 * first id it could not find. One child, the more-photos label, is wrapped in its own LabelBinding
 * rather than kept as a raw view, so its inner views are reached through that nested binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pl.meltadex.app.R;

public final class DialogNodeBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout commentsWrapper;

  @NonNull
  public final TextView coords;

  @NonNull
  public final ImageButton copyCoordsButton;

  @NonNull
  public final TableLayout detailsWrapper;

  @NonNull
  public final TextView elevation;

  @NonNull
  public final TableRow elevationWrapper;

  @NonNull
  public final LinearLayout linksWrapper;

  /**
   * Binding for the included label layout, built by LabelBinding.bind from the view found under
   * node_more_photos_label.
   */
  @NonNull
  public final LabelBinding morePhotosLabel;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final TextView region;

  @NonNull
  public final TableRow regionWrapper;

  @NonNull
  public final FloatingActionButton routeButton;

  @NonNull
  public final ImageView samplePhoto;

  @NonNull
  public final FrameLayout samplePhotoWrapper;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Stores the given views without checking them; bind is the path that guarantees none is null.
   */
  public DialogNodeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout commentsWrapper, @NonNull TextView coords,
      @NonNull ImageButton copyCoordsButton, @NonNull TableLayout detailsWrapper,
      @NonNull TextView elevation, @NonNull TableRow elevationWrapper,
      @NonNull LinearLayout linksWrapper, @NonNull LabelBinding morePhotosLabel,
      @NonNull CircularProgressIndicator progressBar, @NonNull TextView region,
      @NonNull TableRow regionWrapper, @NonNull FloatingActionButton routeButton,
      @NonNull ImageView samplePhoto, @NonNull FrameLayout samplePhotoWrapper,
      @NonNull NestedScrollView scrollView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.commentsWrapper = commentsWrapper;
    this.coords = coords;
    this.copyCoordsButton = copyCoordsButton;
    this.detailsWrapper = detailsWrapper;
    this.elevation = elevation;
    this.elevationWrapper = elevationWrapper;
    this.linksWrapper = linksWrapper;
    this.morePhotosLabel = morePhotosLabel;
    this.progressBar = progressBar;
    this.region = region;
    this.regionWrapper = regionWrapper;
    this.routeButton = routeButton;
    this.samplePhoto = samplePhoto;
    this.samplePhotoWrapper = samplePhotoWrapper;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same CoordinatorLayout that bind cast and passed to the constructor.
    return rootView;
  }

  /**
   * Inflates with attachToRoot false, so parent, when given, only supplies layout params for the
   * root; attaching is then done by addView. attachToParent true requires a non-null parent, since
   * parent.addView is called on it.
   */
  @NonNull
  public static DialogNodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dialog_node, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order and stop at the first miss, so when several views are missing only
   * the first is reported: with node_coords and node_toolbar both absent, the message names
   * node_coords.
   */
  @NonNull
  public static DialogNodeBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.node_comments_wrapper;
      // findChildViewById is generic, so the cast to LinearLayout happens at this assignment and
      // throws ClassCastException if the layout puts a different view class under this id.
      LinearLayout commentsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (commentsWrapper == null) {
        break missingId;
      }

      id = R.id.node_coords;
      TextView coords = ViewBindings.findChildViewById(rootView, id);
      if (coords == null) {
        break missingId;
      }

      id = R.id.node_copy_coords_button;
      ImageButton copyCoordsButton = ViewBindings.findChildViewById(rootView, id);
      if (copyCoordsButton == null) {
        break missingId;
      }

      id = R.id.node_details_wrapper;
      TableLayout detailsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (detailsWrapper == null) {
        break missingId;
      }

      id = R.id.node_elevation;
      TextView elevation = ViewBindings.findChildViewById(rootView, id);
      if (elevation == null) {
        break missingId;
      }

      id = R.id.node_elevation_wrapper;
      TableRow elevationWrapper = ViewBindings.findChildViewById(rootView, id);
      if (elevationWrapper == null) {
        break missingId;
      }

      id = R.id.node_links_wrapper;
      LinearLayout linksWrapper = ViewBindings.findChildViewById(rootView, id);
      if (linksWrapper == null) {
        break missingId;
      }

      id = R.id.node_more_photos_label;
      // Kept as a plain View because only its presence is checked here; its own children are
      // resolved by LabelBinding.bind below.
      View morePhotosLabel = ViewBindings.findChildViewById(rootView, id);
      if (morePhotosLabel == null) {
        break missingId;
      }
      // Runs after the null check, so LabelBinding.bind always receives the found view, never
      // null.
      LabelBinding binding_morePhotosLabel = LabelBinding.bind(morePhotosLabel);

      id = R.id.node_progress_bar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.node_region;
      TextView region = ViewBindings.findChildViewById(rootView, id);
      if (region == null) {
        break missingId;
      }

      id = R.id.node_region_wrapper;
      TableRow regionWrapper = ViewBindings.findChildViewById(rootView, id);
      if (regionWrapper == null) {
        break missingId;
      }

      id = R.id.node_route_button;
      FloatingActionButton routeButton = ViewBindings.findChildViewById(rootView, id);
      if (routeButton == null) {
        break missingId;
      }

      id = R.id.node_sample_photo;
      ImageView samplePhoto = ViewBindings.findChildViewById(rootView, id);
      if (samplePhoto == null) {
        break missingId;
      }

      id = R.id.node_sample_photo_wrapper;
      FrameLayout samplePhotoWrapper = ViewBindings.findChildViewById(rootView, id);
      if (samplePhotoWrapper == null) {
        break missingId;
      }

      id = R.id.node_scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.node_toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeed; the root cast to CoordinatorLayout throws
      // ClassCastException if the layout's root is another type.
      return new DialogNodeBinding((CoordinatorLayout) rootView, commentsWrapper, coords,
          copyCoordsButton, detailsWrapper, elevation, elevationWrapper, linksWrapper,
          binding_morePhotosLabel, progressBar, region, regionWrapper, routeButton, samplePhoto,
          samplePhotoWrapper, scrollView, toolbar);
    }
    // Converts the failed id to its full resource name for the message; getResourceName throws
    // Resources.NotFoundException if the id is not a valid resource.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is signalled as NullPointerException, an unchecked exception, so callers are not
    // forced to handle it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the views of the navigation screen layout, so callers do not look them up
 * by id themselves. A caller either inflates the layout through inflate or passes an existing tree
 * to bind, and both routes end in bind. Bind looks up fifteen child views by id, and a single
 * failed lookup stops the whole binding. The resulting object holds the root LinearLayout plus one
 * final reference per child. Nothing in it changes after construction.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;
import pl.meltadex.app.widget.Button;

public final class NavigationBinding implements ViewBinding {
     public final TextView backOnTrackLabel;

     public final ImageButton nextSegmentButton;

     public final TextView nodeNameLabel;

     public final ImageButton prevSegmentButton;

     public final RelativeLayout externalNavigationWrapper;

     public final FrameLayout navigationButtonsWrapper;

     public final TextView distanceLabel;

     public final ViewPager segmentsViewPager;

     public final FrameLayout segmentsWrapper;

     public final Button startExternalNavigationButton;

     public final android.widget.Button startNowButton;

     public final ImageView successImage;

     public final TextView successNodeNameLabel;

     public final TextView successTitleLabel;

     public final RelativeLayout successWrapper;

     /**
      * The inflated layout root; getRoot returns it, and bind obtains it by casting the view it
      * was given.
      */
     public final LinearLayout rootView;

    /**
     * Stores the references without checking them; bind is the path that ensures none of them is
     * null before this runs.
     */
    public NavigationBinding(LinearLayout rootView, FrameLayout navigationButtonsWrapper, TextView distanceLabel,
     TextView nodeNameLabel, RelativeLayout externalNavigationWrapper,
     TextView backOnTrackLabel, ImageButton nextSegmentButton,
     ImageButton prevSegmentButton, ViewPager segmentsViewPager,
     FrameLayout segmentsWrapper, Button startExternalNavigationButton,
     android.widget.Button startNowButton, ImageView successImage,
     TextView successNodeNameLabel, TextView successTitleLabel,
     RelativeLayout successWrapper) {
      this.rootView = rootView;
      this.navigationButtonsWrapper = navigationButtonsWrapper;
      this.distanceLabel = distanceLabel;
      this.nodeNameLabel = nodeNameLabel;
      this.externalNavigationWrapper = externalNavigationWrapper;
      this.backOnTrackLabel = backOnTrackLabel;
      this.nextSegmentButton = nextSegmentButton;
      this.prevSegmentButton = prevSegmentButton;
      this.segmentsViewPager = segmentsViewPager;
      this.segmentsWrapper = segmentsWrapper;
      this.startExternalNavigationButton = startExternalNavigationButton;
      this.startNowButton = startNowButton;
      this.successImage = successImage;
      this.successNodeNameLabel = successNodeNameLabel;
      this.successTitleLabel = successTitleLabel;
      this.successWrapper = successWrapper;
    }

    @Override
    public LinearLayout getRoot() {
      return rootView;
    }

    /**
     * Inflates the layout and, only when attachToParent is true, adds the new root to parent, then
     * delegates every lookup to bind.
     */
    public static NavigationBinding inflate(LayoutInflater inflater,
             ViewGroup parent, boolean attachToParent) {
      // Passing false makes inflate return the layout's own root rather than parent, which bind
      // needs; a non-null parent still supplies layout params.
      View root = inflater.inflate(R.layout.fragment_navigation, parent, false);
      // With attachToParent true and a null parent, the addView call below throws
      // NullPointerException.
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    /**
     * Resolves each required child under rootView in a fixed order and throws on the first one
     * that is absent, so a layout missing several views reports only the earliest in this
     * sequence.
     */
    public static NavigationBinding bind(View rootView) {
      int id;
      // Any break out of this labeled block skips the return and falls through to the error path
      // below, with id still holding the id that failed.
      missingId: {
        // Id is assigned before each lookup precisely so that the error path can name the view
        // that was not found.
        id = R.id.external_navigation_buttons_wrapper;
        FrameLayout navigationButtonsWrapper = ViewBindings.findChildViewById(rootView, id);
        if (navigationButtonsWrapper == null) {
          break missingId;
        }

        id = R.id.external_navigation_distance_label;
        TextView distanceLabel = ViewBindings.findChildViewById(rootView, id);
        if (distanceLabel == null) {
          break missingId;
        }

        id = R.id.external_navigation_node_name_label;
        TextView nodeNameLabel = ViewBindings.findChildViewById(rootView, id);
        if (nodeNameLabel == null) {
          break missingId;
        }

        id = R.id.external_navigation_wrapper;
        RelativeLayout externalNavigationWrapper = ViewBindings.findChildViewById(rootView, id);
        if (externalNavigationWrapper == null) {
          break missingId;
        }

        id = R.id.navigation_back_on_track_label;
        TextView backOnTrackLabel = ViewBindings.findChildViewById(rootView, id);
        if (backOnTrackLabel == null) {
          break missingId;
        }

        id = R.id.navigation_next_segment_button;
        ImageButton nextSegmentButton = ViewBindings.findChildViewById(rootView, id);
        if (nextSegmentButton == null) {
          break missingId;
        }

        id = R.id.navigation_prev_segment_button;
        ImageButton prevSegmentButton = ViewBindings.findChildViewById(rootView, id);
        if (prevSegmentButton == null) {
          break missingId;
        }

        id = R.id.navigation_segments_view_pager;
        ViewPager segmentsViewPager = ViewBindings.findChildViewById(rootView, id);
        if (segmentsViewPager == null) {
          break missingId;
        }

        id = R.id.navigation_segments_wrapper;
        FrameLayout segmentsWrapper = ViewBindings.findChildViewById(rootView, id);
        if (segmentsWrapper == null) {
          break missingId;
        }

        id = R.id.navigation_start_external_navigation_button;
        Button startExternalNavigationButton = ViewBindings.findChildViewById(rootView, id);
        if (startExternalNavigationButton == null) {
          break missingId;
        }

        id = R.id.navigation_start_now_button;
        android.widget.Button startNowButton = ViewBindings.findChildViewById(rootView, id);
        if (startNowButton == null) {
          break missingId;
        }

        id = R.id.navigation_success_image;
        ImageView successImage = ViewBindings.findChildViewById(rootView, id);
        if (successImage == null) {
          break missingId;
        }

        id = R.id.navigation_success_node_name_label;
        TextView successNodeNameLabel = ViewBindings.findChildViewById(rootView, id);
        if (successNodeNameLabel == null) {
          break missingId;
        }

        id = R.id.navigation_success_title_label;
        TextView successTitleLabel = ViewBindings.findChildViewById(rootView, id);
        if (successTitleLabel == null) {
          break missingId;
        }

        id = R.id.navigation_success_wrapper;
        RelativeLayout successWrapper = ViewBindings.findChildViewById(rootView, id);
        if (successWrapper == null) {
          break missingId;
        }

        // The cast assumes the layout root is a LinearLayout; any other root type fails here with
        // ClassCastException rather than the missing-view error.
        return new NavigationBinding((LinearLayout) rootView, navigationButtonsWrapper, distanceLabel,
            nodeNameLabel, externalNavigationWrapper, backOnTrackLabel, nextSegmentButton,
            prevSegmentButton, segmentsViewPager, segmentsWrapper, startExternalNavigationButton,
            startNowButton, successImage, successNodeNameLabel, successTitleLabel, successWrapper);
      }
      // Turns the failing numeric id into its resource name so the message is readable; this needs
      // rootView's resources to know that id.
      String missingId = rootView.getResources().getResourceName(id);
      // Reported as NullPointerException, which is the exception type callers get for any missing
      // view.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

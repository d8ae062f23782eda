/*
 * Wraps the premium layout, holding typed references to its CoordinatorLayout root and twelve
 * child views: three linear layouts, five buttons, a label, a progress indicator, a recycler view
 * and a swipe refresh layout. A caller gets an instance in one of two ways: from inflate, which
 * builds the tree from R.layout.activity_premium and then calls bind, or from bind on a tree it
 * already has. bind looks up each child by id in a fixed order and builds the object only when all
 * of them are found. Otherwise it throws, naming the first id that failed. All fields are final
 * and are set once in the constructor, so an instance stays tied to the tree it was bound from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import pl.meltadex.app.R;

public final class ActivityPremiumBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the given view to CoordinatorLayout only after every child
   * lookup succeeds, so a root of another class fails there with ClassCastException, not with the
   * missing-view error.
   */
  public final CoordinatorLayout rootView;

  /**
   * Looked up by premium_available_subscriptions_button, and the cast in bind requires that view
   * to be a LinearLayout.
   */
  public final LinearLayout availableSubscriptionsLayout;

  public final LinearLayout bottomView;

  public final LinearLayout bottomViewLegacy;

  public final AppCompatButton monthlySubscriptionButton;

  public final AppCompatButton goPremiumButton;

  public final TextView goPremiumLabel;

  public final LinearProgressIndicator progressBar;

  public final RecyclerView recyclerView;

  public final SwipeRefreshLayout swipeRefreshLayout;

  public final AppCompatButton trialButton;

  public final AppCompatButton yearlySubscriptionButton;

  public final AppCompatButton yearlySubscriptionTrialButton;

  /**
   * Stores the views as given without checking them; only the bind path guarantees that every
   * argument is non-null.
   */
  public ActivityPremiumBinding(CoordinatorLayout rootView,
      LinearLayout availableSubscriptionsLayout, LinearLayout bottomView,
      LinearLayout bottomViewLegacy, AppCompatButton monthlySubscriptionButton,
      AppCompatButton goPremiumButton, TextView goPremiumLabel,
      LinearProgressIndicator progressBar, RecyclerView recyclerView,
      SwipeRefreshLayout swipeRefreshLayout, AppCompatButton trialButton,
      AppCompatButton yearlySubscriptionButton,
      AppCompatButton yearlySubscriptionTrialButton) {
    this.rootView = rootView;
    this.availableSubscriptionsLayout = availableSubscriptionsLayout;
    this.bottomView = bottomView;
    this.bottomViewLegacy = bottomViewLegacy;
    this.monthlySubscriptionButton = monthlySubscriptionButton;
    this.goPremiumButton = goPremiumButton;
    this.goPremiumLabel = goPremiumLabel;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.trialButton = trialButton;
    this.yearlySubscriptionButton = yearlySubscriptionButton;
    this.yearlySubscriptionTrialButton = yearlySubscriptionTrialButton;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so no container supplies layout params for the root view.
   */
  public static ActivityPremiumBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityPremiumBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the returned view is the layout's
    // own root rather than the parent. The parent only supplies layout params here, and the root
    // is added by hand below.
    View root = inflater.inflate(R.layout.activity_premium, parent, false);
    // If attachToParent is true and parent is null, the call to addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs the lookups in declaration order and leaves at the first null, so when several views are
   * absent only the first one in this order is reported. For example, if both the progress bar and
   * the recycler view are missing, the message names premium_progress_bar.
   */
  public static ActivityPremiumBinding bind(View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // A break out of this labelled block skips the constructor call and falls through to the throw
    // below, with id still holding the lookup that failed.
    missingId: {
      id = R.id.premium_available_subscriptions_button;
      LinearLayout availableSubscriptionsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (availableSubscriptionsLayout == null) {
        break missingId;
      }

      id = R.id.premium_bottom_view;
      LinearLayout bottomView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.premium_bottom_view_legacy;
      LinearLayout bottomViewLegacy = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomViewLegacy == null) {
        break missingId;
      }

      id = R.id.premium_monthly_subscription_button;
      AppCompatButton monthlySubscriptionButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (monthlySubscriptionButton == null) {
        break missingId;
      }

      id = R.id.premium_product_go_premium_button;
      AppCompatButton goPremiumButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (goPremiumButton == null) {
        break missingId;
      }

      id = R.id.premium_product_go_premium_label;
      TextView goPremiumLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (goPremiumLabel == null) {
        break missingId;
      }

      id = R.id.premium_progress_bar;
      LinearProgressIndicator progressBar = (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.premium_recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.premium_swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.premium_trial_button;
      AppCompatButton trialButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (trialButton == null) {
        break missingId;
      }

      id = R.id.premium_yearly_subscription_button;
      AppCompatButton yearlySubscriptionButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (yearlySubscriptionButton == null) {
        break missingId;
      }

      id = R.id.premium_yearly_subscription_trial_button;
      AppCompatButton yearlySubscriptionTrialButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (yearlySubscriptionTrialButton == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null views.
      return new ActivityPremiumBinding((CoordinatorLayout) rootView, availableSubscriptionsLayout,
          bottomView, bottomViewLegacy, monthlySubscriptionButton, goPremiumButton, goPremiumLabel,
          progressBar, recyclerView, swipeRefreshLayout, trialButton, yearlySubscriptionButton,
          yearlySubscriptionTrialButton);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    // If the id is not found in the resources, it throws Resources.NotFoundException itself.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException, and callers that catch it find the
    // resource name in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

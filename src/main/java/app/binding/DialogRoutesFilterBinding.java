/*
 * Gives typed access to the views of the fragment_dialog_routes_filter layout, rooted at a
 * CoordinatorLayout. inflate creates that tree and passes the root to bind. bind looks up twelve
 * children by id in field order and either returns them all in one binding or throws naming the
 * first id that found nothing. Both completion choices are CheckBox views, and the regions list is
 * held as a LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pl.meltadex.app.R;

public final class DialogRoutesFilterBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final Button clearButton;

  /**
   * A CheckBox despite the Button suffix; bind casts the found view to CheckBox, so the layout
   * must hold a CheckBox or subclass here.
   */
  @NonNull
  public final CheckBox completedButton;

  @NonNull
  public final TextView completedLabel;

  @NonNull
  public final TextView noRegionsLabel;

  @NonNull
  public final TextView noRoutesLabel;

  /**
   * Also a CheckBox, separate from completedButton; nothing in this binding links the two, so both
   * can be checked at once.
   */
  @NonNull
  public final CheckBox notCompletedButton;

  @NonNull
  public final TextView regionsLabel;

  @NonNull
  public final LinearLayout regionsWrapper;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final Toolbar toolbar;

  public DialogRoutesFilterBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull Button applyButton, @NonNull Button clearButton,
      @NonNull CheckBox completedButton, @NonNull TextView completedLabel,
      @NonNull TextView noRegionsLabel, @NonNull TextView noRoutesLabel,
      @NonNull CheckBox notCompletedButton, @NonNull TextView regionsLabel,
      @NonNull LinearLayout regionsWrapper, @NonNull NestedScrollView scroll,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.applyButton = applyButton;
    this.clearButton = clearButton;
    this.completedButton = completedButton;
    this.completedLabel = completedLabel;
    this.noRegionsLabel = noRegionsLabel;
    this.noRoutesLabel = noRoutesLabel;
    this.notCompletedButton = notCompletedButton;
    this.regionsLabel = regionsLabel;
    this.regionsWrapper = regionsWrapper;
    this.scroll = scroll;
    this.toolbar = toolbar;
  }

  /**
   * Returns the CoordinatorLayout passed to the constructor, the same object bind cast from its
   * argument.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * attachToParent true needs a non-null parent, because the root is inflated unattached and then
   * added with parent.addView.
   */
  @NonNull
  public static DialogRoutesFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dialog_routes_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first missing id ends the search: if routes_filter_clear_button and routes_filter_scroll
   * are both absent, the message names only routes_filter_clear_button, and later ids are never
   * tried.
   */
  @NonNull
  public static DialogRoutesFilterBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.routes_filter_appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.routes_filter_apply_button;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.routes_filter_clear_button;
      Button clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.routes_filter_completed_button;
      // The generic result is cast here, so a non-CheckBox view under this id throws
      // ClassCastException instead of reaching the null check.
      CheckBox completedButton = ViewBindings.findChildViewById(rootView, id);
      if (completedButton == null) {
        break missingId;
      }

      id = R.id.routes_filter_completed_label;
      TextView completedLabel = ViewBindings.findChildViewById(rootView, id);
      if (completedLabel == null) {
        break missingId;
      }

      id = R.id.routes_filter_no_regions_label;
      TextView noRegionsLabel = ViewBindings.findChildViewById(rootView, id);
      if (noRegionsLabel == null) {
        break missingId;
      }

      id = R.id.routes_filter_no_routes_label;
      TextView noRoutesLabel = ViewBindings.findChildViewById(rootView, id);
      if (noRoutesLabel == null) {
        break missingId;
      }

      id = R.id.routes_filter_not_completed_button;
      CheckBox notCompletedButton = ViewBindings.findChildViewById(rootView, id);
      if (notCompletedButton == null) {
        break missingId;
      }

      id = R.id.routes_filter_regions_label;
      TextView regionsLabel = ViewBindings.findChildViewById(rootView, id);
      if (regionsLabel == null) {
        break missingId;
      }

      id = R.id.routes_filter_regions_wrapper;
      // Typed as LinearLayout; the lookup checks only that the view is present, not whether it has
      // children.
      LinearLayout regionsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (regionsWrapper == null) {
        break missingId;
      }

      id = R.id.routes_filter_scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.routes_filter_toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; the cast needs the root to be a
      // CoordinatorLayout.
      return new DialogRoutesFilterBinding((CoordinatorLayout) rootView, appbar, applyButton,
          clearButton, completedButton, completedLabel, noRegionsLabel, noRoutesLabel,
          notCompletedButton, regionsLabel, regionsWrapper, scroll, toolbar);
    }
    // id still holds the lookup that failed, and is turned into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

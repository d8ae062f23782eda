/*
 * Binds the sort and filter buttons wrapper: a LinearLayout root with an applied-filter button, a
 * filter button and a sort button of the app's own widget Button class. Only bind is offered.
 * ActivityRouteBinding calls it on its included wrapper view, so a missing button here also makes
 * binding the routes layout fail.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class RoutesSortFilterButtonsWrapperBinding implements ViewBinding {
  public final LinearLayout rootView;

  public final Button appliedFilterButton;

  public final Button filterButton;

  /**
   * Written fully qualified because the simple name Button already means android.widget.Button
   * through the import. The cast in bind requires the view to be of this widget class.
   */
  public final pl.meltadex.app.widget.Button sortButton;

  public RoutesSortFilterButtonsWrapperBinding(LinearLayout rootView,
      Button appliedFilterButton, Button filterButton,
      pl.meltadex.app.widget.Button sortButton) {
    this.rootView = rootView;
    this.appliedFilterButton = appliedFilterButton;
    this.filterButton = filterButton;
    this.sortButton = sortButton;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Checks the applied-filter, filter and sort buttons in that order and reports the first one
   * missing.
   */
  public static RoutesSortFilterButtonsWrapperBinding bind(View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.routes_filter_applied_button;
      Button appliedFilterButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (appliedFilterButton == null) {
        break missingId;
      }

      id = R.id.routes_filter_button;
      Button filterButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      id = R.id.routes_sort_button;
      pl.meltadex.app.widget.Button sortButton =
          (pl.meltadex.app.widget.Button) ViewBindings.findChildViewById(rootView, id);
      if (sortButton == null) {
        break missingId;
      }

      // Reached only with all three buttons found, and the root must be a LinearLayout for this
      // cast to succeed.
      return new RoutesSortFilterButtonsWrapperBinding((LinearLayout) rootView, appliedFilterButton,
          filterButton, sortButton);
    }
    // The resource name goes into the message, so a failure reached from ActivityRouteBinding.bind
    // names the button id, not the wrapper id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

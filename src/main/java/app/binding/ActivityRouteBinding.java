/*
 * Binds the routes list layout, whose root is itself a SwipeRefreshLayout, to typed fields: the
 * list, an empty-state label and scroll view, and a nested binding for the sort and filter buttons
 * wrapper. inflate builds R.layout.activity_route and passes it to bind. bind finds the four
 * children by id in order and throws, naming the first one that is absent. The root is stored
 * twice, as rootView and refreshLayout, so both fields point at the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class ActivityRouteBinding implements ViewBinding {
  public final SwipeRefreshLayout rootView;

  public final ListView routesList;

  public final TextView emptyLabel;

  public final ScrollView emptyView;

  /**
   * Built by RoutesSortFilterButtonsWrapperBinding.bind on the included wrapper view, so that
   * wrapper's three buttons are also checked when this binding is made.
   */
  public final RoutesSortFilterButtonsWrapperBinding sortFilterButtons;

  /**
   * Same object as rootView, so a refresh state set through either field acts on the one view.
   */
  public final SwipeRefreshLayout refreshLayout;

  public ActivityRouteBinding(SwipeRefreshLayout rootView, ListView routesList,
      TextView emptyLabel, ScrollView emptyView,
      RoutesSortFilterButtonsWrapperBinding sortFilterButtons,
      SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.routesList = routesList;
    this.emptyLabel = emptyLabel;
    this.emptyView = emptyView;
    this.sortFilterButtons = sortFilterButtons;
    this.refreshLayout = refreshLayout;
  }

  @Override
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  public static ActivityRouteBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityRouteBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind gets the layout's root. attachToParent true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_route, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityRouteBinding bind(View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.routes_list;
      ListView routesList = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (routesList == null) {
        break missingId;
      }

      id = R.id.routes_list_empty_label;
      TextView emptyLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyLabel == null) {
        break missingId;
      }

      id = R.id.routes_list_empty_view;
      ScrollView emptyView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.routes_sort_filter_buttons_wrapper;
      View sortFilterButtons = ViewBindings.findChildViewById(rootView, id);
      if (sortFilterButtons == null) {
        break missingId;
      }
      // If the wrapper lacks one of its buttons, this throws from the nested bind, and the message
      // names that button's id rather than an id of this layout.
      RoutesSortFilterButtonsWrapperBinding binding_sortFilterButtons = RoutesSortFilterButtonsWrapperBinding.bind(sortFilterButtons);

      // The root view is also the refresh layout.
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;

      // rootView is cast twice to the same type. A root that is not a SwipeRefreshLayout already
      // fails at the earlier local cast with ClassCastException.
      return new ActivityRouteBinding((SwipeRefreshLayout) rootView, routesList, emptyLabel,
          emptyView, binding_sortFilterButtons, refreshLayout);
    }
    // Reached only through a break, so id is one of the four lookups above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the views of the activity_map layout, whose root is a DrawerLayout, into final fields of
 * one object. inflate creates the layout and passes its root to bind. bind looks up five required
 * ids and also takes the root itself as the drawerLayout field, so rootView and drawerLayout are
 * the same object. The first id not found ends binding with a NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.NavigationView;
import pl.meltadex.app.R;

public final class MapActivityBinding implements ViewBinding {
  public final DrawerLayout rootView;

  public final FragmentContainerView adFragment;

  public final LinearLayout container;

  public final DrawerLayout drawerLayout;

  public final FrameLayout mapLayout;

  public final FrameLayout mapWrapper;

  public final NavigationView navigationView;

  public MapActivityBinding(DrawerLayout rootView,
      FragmentContainerView adFragment, LinearLayout container,
      DrawerLayout drawerLayout, FrameLayout mapLayout,
      FrameLayout mapWrapper, NavigationView navigationView) {
    this.rootView = rootView;
    this.adFragment = adFragment;
    this.container = container;
    this.drawerLayout = drawerLayout;
    this.mapLayout = mapLayout;
    this.mapWrapper = mapWrapper;
    this.navigationView = navigationView;
  }

  @Override
  public DrawerLayout getRoot() {
    return rootView;
  }

  public static MapActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MapActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; a given parent still supplies layout params, and
    // attaching on request needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MapActivityBinding bind(View rootView) {
    // Holds the id of the first required view that is missing.
    int id;
    // id is assigned before each search so that after a break it names the failed view; e.g. with
    // ad_fragment and container present but map_layout absent, the message names map_layout.
    missingId: {
      id = R.id.ad_fragment;
      FragmentContainerView adFragment = ViewBindings.findChildViewById(rootView, id);
      if (adFragment == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // No lookup is made for the drawer layout: the root is cast directly, so id is not changed
      // here and a root of another type throws ClassCastException rather than the missing-view
      // error.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.map_layout;
      FrameLayout mapLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapLayout == null) {
        break missingId;
      }

      id = R.id.map_wrapper;
      FrameLayout mapWrapper = ViewBindings.findChildViewById(rootView, id);
      if (mapWrapper == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      return new MapActivityBinding((DrawerLayout) rootView, adFragment, container, drawerLayout,
          mapLayout, mapWrapper, navigationView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

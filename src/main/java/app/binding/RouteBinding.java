/*
 * Binds the route view layout to typed fields, following the same inflate-then-bind path as the
 * other bindings. Bind looks up seven children by id and stops with an exception at the first one
 * missing. The eighth view, contentLayout, is not looked up: it is the root itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class RouteBinding implements ViewBinding {
     public final android.widget.Button addNodeButton;

     public final LinearLayout contentLayout;

     public final android.widget.Button routeNameButton;

     public final RelativeLayout routeNameWrapper;

     public final LinearLayout routeNodes;

     public final ScrollView routeNodesWrapper;

     public final androidx.appcompat.widget.Toolbar routeToolbar;

     public final View sticker;

     public final FrameLayout swapButtons;

     /**
      * Same object as contentLayout, because bind passes the cast root for both.
      */
     public final LinearLayout rootView;

    public RouteBinding(LinearLayout rootView, android.widget.Button addNodeButton, LinearLayout contentLayout,
     android.widget.Button routeNameButton, RelativeLayout routeNameWrapper,
     LinearLayout routeNodes, ScrollView routeNodesWrapper, androidx.appcompat.widget.Toolbar routeToolbar, View sticker, FrameLayout swapButtons) {
      this.rootView = rootView;
      this.addNodeButton = addNodeButton;
      this.contentLayout = contentLayout;
      this.routeNameButton = routeNameButton;
      this.routeNameWrapper = routeNameWrapper;
      this.routeNodes = routeNodes;
      this.routeNodesWrapper = routeNodesWrapper;
      this.routeToolbar = routeToolbar;
      this.sticker = sticker;
      this.swapButtons = swapButtons;
    }

    @Override
    public LinearLayout getRoot() {
      return rootView;
    }

    /**
     * Inflates without attaching, adds the root to parent only on request, and hands the result to
     * bind; a null parent with attachToParent true fails at addView.
     */
    public static RouteBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
      View root = inflater.inflate(R.layout.view_route, parent, false);
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    /**
     * Looks up each required child in the order below; id is updated before every lookup so the
     * error path can report which one was missing.
     */
    public static RouteBinding bind(View rootView) {
      int id;
      missingId: {
        id = R.id.route_add_node_button;
        android.widget.Button addNodeButton = ViewBindings.findChildViewById(rootView, id);
        if (addNodeButton == null) {
          break missingId;
        }

        // No lookup or null check here: the root cast to LinearLayout serves as the content
        // layout, and a root of another type throws ClassCastException.
        LinearLayout contentLayout = (LinearLayout) rootView;

        id = R.id.route_name_button;
        android.widget.Button routeNameButton = ViewBindings.findChildViewById(rootView, id);
        if (routeNameButton == null) {
          break missingId;
        }

        id = R.id.route_name_wrapper;
        RelativeLayout routeNameWrapper = ViewBindings.findChildViewById(rootView, id);
        if (routeNameWrapper == null) {
          break missingId;
        }

        id = R.id.route_nodes;
        LinearLayout routeNodes = ViewBindings.findChildViewById(rootView, id);
        if (routeNodes == null) {
          break missingId;
        }

        id = R.id.route_nodes_wrapper;
        ScrollView routeNodesWrapper = ViewBindings.findChildViewById(rootView, id);
        if (routeNodesWrapper == null) {
          break missingId;
        }

        id = R.id.route_toolbar;
        androidx.appcompat.widget.Toolbar routeToolbar = ViewBindings.findChildViewById(rootView, id);
        if (routeToolbar == null) {
          break missingId;
        }

        id = R.id.sticker;
        View sticker = ViewBindings.findChildViewById(rootView, id);
        if (sticker == null) {
          break missingId;
        }

        id = R.id.swap_buttons;
        FrameLayout swapButtons = ViewBindings.findChildViewById(rootView, id);
        if (swapButtons == null) {
          break missingId;
        }

        // ContentLayout is passed twice, once as the root and once as the contentLayout field, so
        // both fields refer to one view.
        return new RouteBinding(contentLayout, addNodeButton, contentLayout, routeNameButton,
            routeNameWrapper, routeNodes, routeNodesWrapper, routeToolbar, sticker, swapButtons);
      }
      // Reached only through a break; the resource name of the last id tried becomes part of the
      // NullPointerException message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds a route segment row whose root is a RelativeLayout holding distance, dot and time texts
 * plus a nested ascent/descent binding. Only bind is offered, so the caller must supply an already
 * inflated view. bind checks the four children in order and throws, naming the first absent id.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class ItemRouteSegmentBinding implements ViewBinding {
  public final RelativeLayout rootView;

  /**
   * A binding rather than a view, built by AscentDescentBinding.bind from the view under
   * R.id.ascent_descent.
   */
  public final AscentDescentBinding ascentDescent;

  public final TextView distance;

  public final TextView dot;

  public final TextView time;

  public ItemRouteSegmentBinding(RelativeLayout rootView,
      AscentDescentBinding ascentDescent, TextView distance,
      TextView dot, TextView time) {
    this.rootView = rootView;
    this.ascentDescent = ascentDescent;
    this.distance = distance;
    this.dot = dot;
    this.time = time;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ItemRouteSegmentBinding bind(View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.ascent_descent;
      View ascentDescent = ViewBindings.findChildViewById(rootView, id);
      if (ascentDescent == null) {
        break missingId;
      }
      // The found view is handed to the nested binding, so any children it requires are checked
      // there, before distance, dot and time are looked up.
      AscentDescentBinding binding_ascentDescent = AscentDescentBinding.bind(ascentDescent);

      // These ids carry no layout prefix, but the lookup searches only this row's tree, so a view
      // with the same id elsewhere is not matched.
      id = R.id.distance;
      TextView distance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.dot;
      TextView dot = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dot == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all four lookups passed, and a root of
      // another class throws ClassCastException here.
      return new ItemRouteSegmentBinding((RelativeLayout) rootView, binding_ascentDescent, distance,
          dot, time);
    }
    // id holds the failed lookup. For example, if only the time text is missing, the message names
    // the time id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

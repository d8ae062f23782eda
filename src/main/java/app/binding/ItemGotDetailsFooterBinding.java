/*
 * Binds the footer item layout, a ConstraintLayout root holding a points text and a total label.
 * inflate always takes a parent argument, builds R.layout.item_got_details_footer and passes the
 * tree to bind. bind finds both texts by id and throws, naming the first one that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class ItemGotDetailsFooterBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  /**
   * Uses the same id, got_details_got_points, as the header and segment items. The lookup searches
   * only this item's root, so the footer's view is the one found.
   */
  public final TextView gotPoints;

  public final TextView totalLabel;

  public ItemGotDetailsFooterBinding(ConstraintLayout rootView,
      TextView gotPoints, TextView totalLabel) {
    this.rootView = rootView;
    this.gotPoints = gotPoints;
    this.totalLabel = totalLabel;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * This layout has no one-argument overload. A null parent works with attachToParent false, but
   * attachToParent true needs a non-null parent for addView.
   */
  public static ItemGotDetailsFooterBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_got_details_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemGotDetailsFooterBinding bind(View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.got_details_got_points;
      TextView gotPoints = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (gotPoints == null) {
        break missingId;
      }

      id = R.id.got_details_total_label;
      TextView totalLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalLabel == null) {
        break missingId;
      }

      // Reached only if both texts were found. The root must be a ConstraintLayout, or this cast
      // throws.
      return new ItemGotDetailsFooterBinding((ConstraintLayout) rootView, gotPoints, totalLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

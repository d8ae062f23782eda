/*
 * Binds the details header layout: a ConstraintLayout root with a points text, a total label and
 * two note texts, plus a Group named total and a nested divider binding. inflate builds
 * R.layout.item_got_details_header and calls bind. bind resolves the six children in order and
 * throws, naming the first absent id. It shares ids such as got_details_divider,
 * got_details_got_points and got_details_total_label with the footer and segment layouts, and each
 * layout looks them up only within its own root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class ItemGotDetailsHeaderBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  /**
   * Built through PlainViewBinding.bind from the view under got_details_divider, the same id the
   * segment row uses.
   */
  public final PlainViewBinding divider;

  public final TextView gotPoints;

  public final TextView noteCalculation;

  public final TextView noteFormula;

  /**
   * A ConstraintLayout Group, whose visibility applies to the views it references. bind only
   * checks that it is present.
   */
  public final Group total;

  public final TextView totalLabel;

  public ItemGotDetailsHeaderBinding(ConstraintLayout rootView,
      PlainViewBinding divider, TextView gotPoints,
      TextView noteCalculation, TextView noteFormula, Group total,
      TextView totalLabel) {
    this.rootView = rootView;
    this.divider = divider;
    this.gotPoints = gotPoints;
    this.noteCalculation = noteCalculation;
    this.noteFormula = noteFormula;
    this.total = total;
    this.totalLabel = totalLabel;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching so bind receives this layout's root. attachToParent true with a
   * null parent fails at addView.
   */
  public static ItemGotDetailsHeaderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_got_details_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemGotDetailsHeaderBinding bind(View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.got_details_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }
      // The nested binding is made before the other lookups, so a later missing id still throws
      // after this step has already run.
      PlainViewBinding binding_divider = PlainViewBinding.bind(divider);

      id = R.id.got_details_got_points;
      TextView gotPoints = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (gotPoints == null) {
        break missingId;
      }

      id = R.id.got_details_note_calculation;
      TextView noteCalculation = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noteCalculation == null) {
        break missingId;
      }

      id = R.id.got_details_note_formula;
      TextView noteFormula = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noteFormula == null) {
        break missingId;
      }

      id = R.id.got_details_total;
      Group total = (Group) ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      id = R.id.got_details_total_label;
      TextView totalLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalLabel == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded, and the root must be a ConstraintLayout.
      return new ItemGotDetailsHeaderBinding((ConstraintLayout) rootView, binding_divider,
          gotPoints, noteCalculation, noteFormula, total, totalLabel);
    }
    // For example, if the formula note is missing and all earlier views are present, the message
    // names got_details_note_formula.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one segment row of the details list: a ConstraintLayout root with name, region, note,
 * distance, ascent and points texts, an ascent icon, a constraint Group and a nested divider
 * binding. inflate builds R.layout.item_got_details_got_segment and calls bind. bind looks up the
 * nine children in a fixed order, throws naming the first missing id, and otherwise returns a new
 * binding. All fields are final, so an instance stays tied to the row view it was bound from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class ItemGotDetailsGotSegmentBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final TextView ascent;

  public final ImageView ascentIcon;

  public final TextView distance;

  /**
   * A binding over the divider rather than the divider view itself. PlainViewBinding.bind builds
   * it from whatever view carries got_details_divider.
   */
  public final PlainViewBinding divider;

  public final TextView gotPoints;

  public final TextView name;

  public final TextView note;

  /**
   * A ConstraintLayout Group is a helper view, and its visibility applies to the views it
   * references. bind checks only that the Group exists in this tree.
   */
  public final Group params;

  public final TextView region;

  public ItemGotDetailsGotSegmentBinding(ConstraintLayout rootView,
      TextView ascent, ImageView ascentIcon, TextView distance,
      PlainViewBinding divider, TextView gotPoints, TextView name,
      TextView note, Group params, TextView region) {
    this.rootView = rootView;
    this.ascent = ascent;
    this.ascentIcon = ascentIcon;
    this.distance = distance;
    this.divider = divider;
    this.gotPoints = gotPoints;
    this.name = name;
    this.note = note;
    this.params = params;
    this.region = region;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The parent, if given, only supplies layout params. attachToParent true requires a non-null
   * parent.
   */
  public static ItemGotDetailsGotSegmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_got_details_got_segment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemGotDetailsGotSegmentBinding bind(View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.got_details_ascent;
      TextView ascent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (ascent == null) {
        break missingId;
      }

      id = R.id.got_details_ascent_icon;
      ImageView ascentIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ascentIcon == null) {
        break missingId;
      }

      id = R.id.got_details_distance;
      TextView distance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.got_details_divider;
      // Kept as a plain View because only the nested binding built from it is stored.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }
      // Runs before the remaining lookups. The divider binding is therefore created even if a
      // later id turns out to be missing and the method then throws.
      PlainViewBinding binding_divider = PlainViewBinding.bind(divider);

      id = R.id.got_details_got_points;
      TextView gotPoints = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (gotPoints == null) {
        break missingId;
      }

      id = R.id.got_details_name;
      TextView name = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.got_details_note;
      TextView note = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = R.id.got_details_params;
      // A Group is part of the view tree, so it is found by id like any other child.
      Group params = (Group) ViewBindings.findChildViewById(rootView, id);
      if (params == null) {
        break missingId;
      }

      id = R.id.got_details_region;
      TextView region = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (region == null) {
        break missingId;
      }

      // The root is cast only now, after all nine lookups have passed.
      return new ItemGotDetailsGotSegmentBinding((ConstraintLayout) rootView, ascent, ascentIcon,
          distance, binding_divider, gotPoints, name, note, params, region);
    }
    // For example, if the note view is missing and every earlier view is present, the message
    // names got_details_note.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the item_track layout, whose RelativeLayout root holds five TextViews. inflate creates the
 * item and passes it to bind. bind looks up each TextView by id in field order and throws naming
 * the first missing one. With attachToParent false, the parent only supplies layout params.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pl.meltadex.app.R;

public final class ItemTrackBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView createdDate;

  @NonNull
  public final TextView distance;

  @NonNull
  public final TextView dot;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView time;

  public ItemTrackBinding(@NonNull RelativeLayout rootView, @NonNull TextView createdDate,
      @NonNull TextView distance, @NonNull TextView dot, @NonNull TextView name,
      @NonNull TextView time) {
    this.rootView = rootView;
    this.createdDate = createdDate;
    this.distance = distance;
    this.dot = dot;
    this.name = name;
    this.time = time;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, parent must be non-null, since the root is added through
   * parent.addView.
   */
  @NonNull
  public static ItemTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups stop at the first miss: if both R.id.dot and R.id.time are absent, the message names
   * dot.
   */
  @NonNull
  public static ItemTrackBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      // These are short, generic ids such as R.id.name, so any descendant of this root that
      // carries the same id can be the one returned.
      id = R.id.created_date;
      TextView createdDate = ViewBindings.findChildViewById(rootView, id);
      if (createdDate == null) {
        break missingId;
      }

      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.dot;
      TextView dot = ViewBindings.findChildViewById(rootView, id);
      if (dot == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the cast throws ClassCastException unless the
      // root is a RelativeLayout.
      return new ItemTrackBinding((RelativeLayout) rootView, createdDate, distance, dot, name,
          time);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps a LinearLayout and its two TextView children, ascent and descent, as fields of one
 * ViewBinding. bind is the only factory: it looks up both children by id and throws naming the
 * first one missing. There is no inflate method here, so the view tree must already exist.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pl.meltadex.app.R;

public final class AscentDescentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView ascent;

  @NonNull
  public final TextView descent;

  public AscentDescentBinding(@NonNull LinearLayout rootView, @NonNull TextView ascent,
      @NonNull TextView descent) {
    this.rootView = rootView;
    this.ascent = ascent;
    this.descent = descent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AscentDescentBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.ascent;
      TextView ascent = ViewBindings.findChildViewById(rootView, id);
      if (ascent == null) {
        break missingId;
      }

      id = R.id.descent;
      TextView descent = ViewBindings.findChildViewById(rootView, id);
      if (descent == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new AscentDescentBinding((LinearLayout) rootView, ascent, descent);
    }
    // For example, with ascent found and descent missing, id is still R.id.descent here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

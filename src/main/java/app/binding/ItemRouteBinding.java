/*
 * Gives typed access to the views of a route list row, a ConstraintLayout root with nine children.
 * They are the completed-at and created-at texts, a completion icon, description, distance, a view
 * named dot, name, regions and time. inflate builds the row and passes it to bind. bind looks up
 * the nine children in order and constructs the binding, or throws a NullPointerException naming
 * the first child it failed to find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

/**
 * All ten fields are final, and once bind returns they are non-null references into a single row
 * view tree.
 */
public final class ItemRouteBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView completedAt;

  @NonNull
  public final ImageView completionIcon;

  @NonNull
  public final TextView createdAt;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView distance;

  @NonNull
  public final TextView dot;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView regions;

  @NonNull
  public final TextView time;

  /**
   * Takes the views exactly as bind found them and performs no checks of its own.
   */
  public ItemRouteBinding(@NonNull ConstraintLayout rootView, @NonNull TextView completedAt,
      @NonNull ImageView completionIcon, @NonNull TextView createdAt, @NonNull TextView description,
      @NonNull TextView distance, @NonNull TextView dot, @NonNull TextView name,
      @NonNull TextView regions, @NonNull TextView time) {
    this.rootView = rootView;
    this.completedAt = completedAt;
    this.completionIcon = completionIcon;
    this.createdAt = createdAt;
    this.description = description;
    this.distance = distance;
    this.dot = dot;
    this.name = name;
    this.regions = regions;
    this.time = time;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRouteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the row root as the return value. When
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.item_route, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is route_item_completed_at, completion_icon, created_at, description, distance,
   * dot, name, regions, then time. The first absent child ends the search.
   */
  @NonNull
  public static ItemRouteBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Example: if the first five children are found but route_item_dot is not, id holds
    // R.id.route_item_dot at the break. Name, regions and time are then never searched.
    missingId: {
      id = R.id.route_item_completed_at;
      TextView completedAt = ViewBindings.findChildViewById(rootView, id);
      if (completedAt == null) {
        break missingId;
      }

      id = R.id.route_item_completion_icon;
      ImageView completionIcon = ViewBindings.findChildViewById(rootView, id);
      if (completionIcon == null) {
        break missingId;
      }

      id = R.id.route_item_created_at;
      TextView createdAt = ViewBindings.findChildViewById(rootView, id);
      if (createdAt == null) {
        break missingId;
      }

      id = R.id.route_item_description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.route_item_distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.route_item_dot;
      TextView dot = ViewBindings.findChildViewById(rootView, id);
      if (dot == null) {
        break missingId;
      }

      id = R.id.route_item_name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.route_item_regions;
      TextView regions = ViewBindings.findChildViewById(rootView, id);
      if (regions == null) {
        break missingId;
      }

      id = R.id.route_item_time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The root is cast only after every child is found. A root that is not a ConstraintLayout
      // fails with ClassCastException instead of the missing-view message.
      return new ItemRouteBinding((ConstraintLayout) rootView, completedAt, completionIcon,
          createdAt, description, distance, dot, name, regions, time);
    }
    // getResourceName converts the last looked-up id into its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

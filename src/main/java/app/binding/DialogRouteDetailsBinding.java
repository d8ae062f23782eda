/*
 * Holds typed references to the views of the fragment_dialog_route_details layout under a
 * CoordinatorLayout root. inflate builds that tree and passes its root to bind. bind resolves
 * fifteen children by id and throws, naming the first missing id, if any is absent. The simple
 * names Button and TextInputEditText each cover two classes here, the app's own widget and the
 * platform or Material one, so each field's declared type must match what the layout actually
 * holds.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pl.meltadex.app.R;
import pl.meltadex.app.widget.Button;

public final class DialogRouteDetailsBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  /**
   * Material's TextInputEditText, unlike name and description, which use the app's widget class of
   * the same simple name.
   */
  @NonNull
  public final TextInputEditText completionDate;

  @NonNull
  public final TextInputLayout completionDateLayout;

  @NonNull
  public final TextView completionNote;

  /**
   * The app's own TextInputEditText class, written out in full because the simple name is taken by
   * the Material import.
   */
  @NonNull
  public final pl.meltadex.app.widget.TextInputEditText description;

  @NonNull
  public final TextInputLayout descriptionLayout;

  /**
   * Typed as plain View, so any view class under route_details_divider is accepted.
   */
  @NonNull
  public final View divider;

  /**
   * Button here is the imported app widget class, as for shareButton and showOnMapButton.
   */
  @NonNull
  public final Button exportGpxButton;

  @NonNull
  public final pl.meltadex.app.widget.TextInputEditText name;

  @NonNull
  public final TextInputLayout nameLayout;

  /**
   * The platform Button, named in full because the simple name Button refers to the app widget in
   * this file.
   */
  @NonNull
  public final android.widget.Button saveButton;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final Button shareButton;

  @NonNull
  public final Button showOnMapButton;

  @NonNull
  public final Toolbar toolbar;

  public DialogRouteDetailsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull TextInputEditText completionDate,
      @NonNull TextInputLayout completionDateLayout, @NonNull TextView completionNote,
      @NonNull pl.meltadex.app.widget.TextInputEditText description,
      @NonNull TextInputLayout descriptionLayout,
      @NonNull View divider, @NonNull Button exportGpxButton,
      @NonNull pl.meltadex.app.widget.TextInputEditText name,
      @NonNull TextInputLayout nameLayout, @NonNull android.widget.Button saveButton,
      @NonNull NestedScrollView scroll, @NonNull Button shareButton,
      @NonNull Button showOnMapButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.completionDate = completionDate;
    this.completionDateLayout = completionDateLayout;
    this.completionNote = completionNote;
    this.description = description;
    this.descriptionLayout = descriptionLayout;
    this.divider = divider;
    this.exportGpxButton = exportGpxButton;
    this.name = name;
    this.nameLayout = nameLayout;
    this.saveButton = saveButton;
    this.scroll = scroll;
    this.shareButton = shareButton;
    this.showOnMapButton = showOnMapButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching, so parent, if any, only provides layout params; with
   * attachToParent true, parent must be non-null for addView.
   */
  @NonNull
  public static DialogRouteDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dialog_route_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order and stop at the first miss: if route_details_name and
   * route_details_toolbar are both absent, only route_details_name is reported.
   */
  @NonNull
  public static DialogRouteDetailsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.route_details_appbar_layout;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.route_details_completion_date;
      TextInputEditText completionDate = ViewBindings.findChildViewById(rootView, id);
      if (completionDate == null) {
        break missingId;
      }

      id = R.id.route_details_completion_date_layout;
      TextInputLayout completionDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (completionDateLayout == null) {
        break missingId;
      }

      id = R.id.route_details_completion_note;
      TextView completionNote = ViewBindings.findChildViewById(rootView, id);
      if (completionNote == null) {
        break missingId;
      }

      id = R.id.route_details_description;
      // The generic lookup is cast to the declared class at this assignment; a view of any other
      // class under this id throws ClassCastException instead of breaking out of the block.
      pl.meltadex.app.widget.TextInputEditText description =
          ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.route_details_description_layout;
      TextInputLayout descriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLayout == null) {
        break missingId;
      }

      id = R.id.route_details_divider;
      // Any view passes this step, since only null is checked and View needs no narrowing cast.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.route_details_export_gpx_button;
      Button exportGpxButton = ViewBindings.findChildViewById(rootView, id);
      if (exportGpxButton == null) {
        break missingId;
      }

      id = R.id.route_details_name;
      pl.meltadex.app.widget.TextInputEditText name =
          ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.route_details_name_layout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.route_details_save_button;
      // Resolved as the platform Button, so a view of the app widget Button class is accepted here
      // only if that class extends it.
      android.widget.Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.route_details_scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.route_details_share_button;
      Button shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.route_details_show_on_map_button;
      Button showOnMapButton = ViewBindings.findChildViewById(rootView, id);
      if (showOnMapButton == null) {
        break missingId;
      }

      id = R.id.route_details_toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed; the root must be a CoordinatorLayout or the
      // cast throws ClassCastException.
      return new DialogRouteDetailsBinding((CoordinatorLayout) rootView, appbar, completionDate,
          completionDateLayout, completionNote, description, descriptionLayout, divider,
          exportGpxButton, name, nameLayout, saveButton, scroll, shareButton, showOnMapButton,
          toolbar);
    }
    // getResourceName turns the id of the failed lookup into its full package:type/entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

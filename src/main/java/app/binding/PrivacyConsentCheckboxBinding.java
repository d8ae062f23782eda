/*
 * Binds a FrameLayout holding a consent CheckBox and an error TextView. There is no inflate, so
 * callers pass an existing view to bind. bind looks up the checkbox first and the error label
 * second. It throws a NullPointerException naming the first ID it cannot find.
 */
package app.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class PrivacyConsentCheckboxBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final CheckBox consentCheckbox;

  @NonNull
  public final TextView errorLabel;

  public PrivacyConsentCheckboxBinding(@NonNull FrameLayout rootView,
      @NonNull CheckBox consentCheckbox, @NonNull TextView errorLabel) {
    this.rootView = rootView;
    this.consentCheckbox = consentCheckbox;
    this.errorLabel = errorLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * A root that is not a FrameLayout passes both lookups and then fails the cast with
   * ClassCastException.
   */
  @NonNull
  public static PrivacyConsentCheckboxBinding bind(@NonNull View rootView) {
    // Any missing required view leaves the block and reaches the error below.
    int id;
    missingId: {
      id = R.id.privacy_consent_checkbox;
      CheckBox consentCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (consentCheckbox == null) {
        break missingId;
      }

      // If the checkbox is present but this label is missing, id stays at
      // privacy_consent_error_label, and the error names that ID.
      id = R.id.privacy_consent_error_label;
      TextView errorLabel = ViewBindings.findChildViewById(rootView, id);
      if (errorLabel == null) {
        break missingId;
      }

      return new PrivacyConsentCheckboxBinding((FrameLayout) rootView, consentCheckbox,
          errorLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

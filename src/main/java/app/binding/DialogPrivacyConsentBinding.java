/*
 * Gives typed access to the views of the fragment_dialog_privacy_consent layout, whose root is a
 * CoordinatorLayout with eight required children: two buttons, an app bar, a toolbar, an email
 * field and its layout, a scrolling form and a progress indicator. inflate creates the tree and
 * passes its root to bind. bind finds all eight children by id and returns them in one binding, or
 * throws naming the first one that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pl.meltadex.app.R;

public final class DialogPrivacyConsentBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final Button agreeButton;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final NestedScrollView form;

  @NonNull
  public final Button logoutButton;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final Toolbar toolbar;

  public DialogPrivacyConsentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button agreeButton, @NonNull AppBarLayout appbar,
      @NonNull TextInputEditText emailInput, @NonNull TextInputLayout emailLayout,
      @NonNull NestedScrollView form, @NonNull Button logoutButton,
      @NonNull CircularProgressIndicator progressBar, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.agreeButton = agreeButton;
    this.appbar = appbar;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.form = form;
    this.logoutButton = logoutButton;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * parent only supplies layout params during inflation; when attachToParent is true, the root is
   * added with addView afterwards, so a null parent then fails.
   */
  @NonNull
  public static DialogPrivacyConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dialog_privacy_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Ids are tried in the order listed, from agree button to toolbar, and the first that finds
   * nothing decides the message.
   */
  @NonNull
  public static DialogPrivacyConsentBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.privacy_consent_agree_button;
      // The generic result is cast at this assignment, so a view of another class under this id
      // throws ClassCastException rather than breaking out.
      Button agreeButton = ViewBindings.findChildViewById(rootView, id);
      if (agreeButton == null) {
        break missingId;
      }

      id = R.id.privacy_consent_appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.privacy_consent_email_input;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.privacy_consent_email_layout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.privacy_consent_form;
      NestedScrollView form = ViewBindings.findChildViewById(rootView, id);
      if (form == null) {
        break missingId;
      }

      id = R.id.privacy_consent_logout_button;
      Button logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.privacy_consent_progress_bar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.privacy_consent_toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the cast fails with ClassCastException
      // unless the root is a CoordinatorLayout.
      return new DialogPrivacyConsentBinding((CoordinatorLayout) rootView, agreeButton, appbar,
          emailInput, emailLayout, form, logoutButton, progressBar, toolbar);
    }
    // id holds the last id tried; for example, if privacy_consent_form is missing, the message
    // names it even though the logout button and later views were never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

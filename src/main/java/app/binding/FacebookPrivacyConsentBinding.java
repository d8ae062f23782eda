/*
 * Holds typed references to the views of the privacy-consent dialog layout, including the binding
 * of a nested checkbox layout. inflate creates the tree and passes it to bind, which looks up each
 * required view by ID in a fixed order inside a labeled block. The first lookup that returns null
 * breaks out of the block and throws with that view's resource name. The instance is built only
 * when every lookup succeeds, with the root cast to CoordinatorLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.meltadex.app.R;

public final class FacebookPrivacyConsentBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView termsView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * This is a binding for the included checkbox layout, not a view; the nested views are reached
   * through this object.
   */
  @NonNull
  public final PrivacyConsentCheckboxBinding checkboxLayout;

  public FacebookPrivacyConsentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull TextInputEditText emailInput,
      @NonNull TextInputLayout emailLayout, @NonNull Button loginButton,
      @NonNull NestedScrollView scrollView, @NonNull TextView termsView, @NonNull Toolbar toolbar,
      @NonNull PrivacyConsentCheckboxBinding checkboxLayout) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.loginButton = loginButton;
    this.scrollView = scrollView;
    this.termsView = termsView;
    this.toolbar = toolbar;
    this.checkboxLayout = checkboxLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FacebookPrivacyConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so bind receives the layout root itself, then attaches only on request.
    // With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_dialog_facebook_privacy_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FacebookPrivacyConsentBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress. It is assigned before each search, so after a break
    // it names the view that was missing.
    int id;
    missingId: {
      id = R.id.facebook_privacy_consent_appbar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.facebook_privacy_consent_email_input;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.facebook_privacy_consent_email_layout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.facebook_privacy_consent_login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.facebook_privacy_consent_scroll;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.facebook_privacy_consent_terms_view;
      TextView termsView = ViewBindings.findChildViewById(rootView, id);
      if (termsView == null) {
        break missingId;
      }

      id = R.id.facebook_privacy_consent_toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The included layout is found as a plain View and then wrapped by its own binding class, so
      // the field exposes the nested views as typed members.
      id = R.id.privacy_consent_checkbox_layout;
      View checkboxLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkboxLayout == null) {
        break missingId;
      }
      PrivacyConsentCheckboxBinding binding_checkboxLayout = PrivacyConsentCheckboxBinding.bind(checkboxLayout);

      // The cast requires the inflated root to be a CoordinatorLayout; any other root type raises
      // ClassCastException here.
      return new FacebookPrivacyConsentBinding((CoordinatorLayout) rootView, appBar, emailInput,
          emailLayout, loginButton, scrollView, termsView, toolbar, binding_checkboxLayout);
    }
    // The local variable shares its name with the block label without clashing, because labels and
    // variables are separate namespaces. Only the first missing view is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

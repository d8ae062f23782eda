/*
 * Holds typed references to the registration layout's LinearLayout root and its children: two
 * buttons, three text inputs, a text input layout, a scroll view, a fragment container, a circular
 * progress indicator, a text view, and a nested binding for the included consent block. inflate
 * builds the tree from R.layout.activity_register and hands it to bind, and bind can also wrap a
 * tree that already exists. bind resolves the eleven ids in a fixed order and stops at the first
 * absent view, throwing with its resource name. It builds the object only when every view is
 * present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.meltadex.app.R;

public final class ActivityRegisterBinding implements ViewBinding {
  public final LinearLayout rootView;

  /**
   * This is a binding over the included consent block, not a view. It is created from the view
   * found under R.id.privacy_consent, and that block's own children are reached through it.
   */
  public final PrivacyConsentCheckboxBinding privacyConsent;

  public final Button registerButton;

  public final TextInputEditText emailInput;

  /**
   * bind checks only that the container view exists, not that any fragment has been placed in it.
   */
  public final FragmentContainerView facebookLoginFragment;

  public final ScrollView form;

  public final Button loginButton;

  public final TextInputEditText passwordInput;

  /**
   * Found under its own id, separately from passwordInput, so the surrounding layout and the edit
   * text are reached through different fields.
   */
  public final TextInputLayout passwordLayout;

  public final CircularProgressIndicator progressBar;

  public final TextView termsView;

  public final TextInputEditText usernameInput;

  public ActivityRegisterBinding(LinearLayout rootView,
      PrivacyConsentCheckboxBinding privacyConsent, Button registerButton,
      TextInputEditText emailInput,
      FragmentContainerView facebookLoginFragment, ScrollView form,
      Button loginButton, TextInputEditText passwordInput,
      TextInputLayout passwordLayout,
      CircularProgressIndicator progressBar, TextView termsView,
      TextInputEditText usernameInput) {
    this.rootView = rootView;
    this.privacyConsent = privacyConsent;
    this.registerButton = registerButton;
    this.emailInput = emailInput;
    this.facebookLoginFragment = facebookLoginFragment;
    this.form = form;
    this.loginButton = loginButton;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.progressBar = progressBar;
    this.termsView = termsView;
    this.usernameInput = usernameInput;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so no container supplies layout params for the root view.
   */
  public static ActivityRegisterBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityRegisterBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params. Attaching happens at addView, so bind
    // still receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityRegisterBinding bind(View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.privacy_consent;
      // Kept as a plain View because the nested binding, not this view, is what gets stored.
      View privacyConsent = ViewBindings.findChildViewById(rootView, id);
      if (privacyConsent == null) {
        break missingId;
      }
      // Runs before the remaining lookups. If the nested bind throws, that failure leaves this
      // method before any later id of this layout is checked.
      PrivacyConsentCheckboxBinding binding_privacyConsent = PrivacyConsentCheckboxBinding.bind(privacyConsent);

      id = R.id.register_button;
      Button registerButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.register_email_input;
      TextInputEditText emailInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.register_facebook_login_fragment;
      FragmentContainerView facebookLoginFragment = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (facebookLoginFragment == null) {
        break missingId;
      }

      id = R.id.register_form;
      ScrollView form = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (form == null) {
        break missingId;
      }

      id = R.id.register_login_button;
      Button loginButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.register_password_input;
      TextInputEditText passwordInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.register_password_layout;
      TextInputLayout passwordLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.register_progress_bar;
      CircularProgressIndicator progressBar = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.register_terms_view;
      TextView termsView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (termsView == null) {
        break missingId;
      }

      id = R.id.register_username_input;
      TextInputEditText usernameInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (usernameInput == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all eleven children have been found.
      return new ActivityRegisterBinding((LinearLayout) rootView, binding_privacyConsent,
          registerButton, emailInput, facebookLoginFragment, form, loginButton, passwordInput,
          passwordLayout, progressBar, termsView, usernameInput);
    }
    // id still holds the lookup that failed. For example, if the scroll view is absent but every
    // earlier view was found, the message names register_form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds ten required views of the activity_login layout into final fields of one object: two
 * TextInputEditTexts, a TextInputLayout, three Buttons, a fragment container, a ScrollView, a
 * LinearLayout form and a progress indicator. Callers either inflate the layout through one of the
 * inflate overloads or pass an existing root to bind, and both paths end in bind. bind searches
 * for each id in a fixed order and builds the object only if all are found, and the root itself
 * must be a LinearLayout. The first absent id ends binding with a NullPointerException whose
 * message carries that id's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.meltadex.app.R;

public final class LoginBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot; every other field is a view found beneath it.
   */
  public final LinearLayout rootView;

  public final TextInputEditText emailInput;

  public final LinearLayout emailLoginForm;

  public final Button loginButton;

  public final FragmentContainerView loginFacebookFragment;

  public final Button loginForgotPasswordButton;

  public final ScrollView loginForm;

  public final Button loginRegisterButton;

  public final TextInputEditText passwordInput;

  public final TextInputLayout passwordLayout;

  public final CircularProgressIndicator progressBar;

  public LoginBinding(LinearLayout rootView, TextInputEditText emailInput,
      LinearLayout emailLoginForm, Button loginButton,
      FragmentContainerView loginFacebookFragment,
      Button loginForgotPasswordButton, ScrollView loginForm,
      Button loginRegisterButton, TextInputEditText passwordInput,
      TextInputLayout passwordLayout, CircularProgressIndicator progressBar) {
    this.rootView = rootView;
    this.emailInput = emailInput;
    this.emailLoginForm = emailLoginForm;
    this.loginButton = loginButton;
    this.loginFacebookFragment = loginFacebookFragment;
    this.loginForgotPasswordButton = loginForgotPasswordButton;
    this.loginForm = loginForm;
    this.loginRegisterButton = loginRegisterButton;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.progressBar = progressBar;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static LoginBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent, so no parent layout params apply and the view is left detached.
    return inflate(inflater, null, false);
  }

  public static LoginBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // false stops the inflater from attaching; a non-null parent still supplies layout params, and
    // attachToParent true requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LoginBinding bind(View rootView) {
    // Holds the id of the first required view that is missing.
    int id;
    // Each step assigns id before the search, so after a break id holds the view that failed; e.g.
    // if email_input and email_login_form are found but login_button is not, the message names
    // login_button.
    missingId: {
      id = R.id.email_input;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.email_login_form;
      LinearLayout emailLoginForm = ViewBindings.findChildViewById(rootView, id);
      if (emailLoginForm == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_facebook_login_fragment;
      FragmentContainerView loginFacebookFragment = ViewBindings.findChildViewById(rootView, id);
      if (loginFacebookFragment == null) {
        break missingId;
      }

      id = R.id.login_forgot_password_button;
      Button loginForgotPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (loginForgotPasswordButton == null) {
        break missingId;
      }

      id = R.id.login_form;
      ScrollView loginForm = ViewBindings.findChildViewById(rootView, id);
      if (loginForm == null) {
        break missingId;
      }

      id = R.id.login_register_button;
      Button loginRegisterButton = ViewBindings.findChildViewById(rootView, id);
      if (loginRegisterButton == null) {
        break missingId;
      }

      id = R.id.password_input;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.password_layout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Fields receive views by constructor argument position, so swapping arguments of the same
      // type, such as the three Buttons or the two TextInputEditTexts, would silently mix them up.
      return new LoginBinding((LinearLayout) rootView, emailInput, emailLoginForm, loginButton,
          loginFacebookFragment, loginForgotPasswordButton, loginForm, loginRegisterButton,
          passwordInput, passwordLayout, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

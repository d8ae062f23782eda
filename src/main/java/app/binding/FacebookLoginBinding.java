/*
 * Wraps a FrameLayout root that holds a single LoginButton. inflate builds the
 * fragment_facebook_login layout and passes its root to bind, which finds the button by ID.
 * Callers that already have the view can call bind directly.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.login.widget.LoginButton;

import pl.meltadex.app.R;

public final class FacebookLoginBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LoginButton loginButton;

  public FacebookLoginBinding(@NonNull FrameLayout rootView, @NonNull LoginButton loginButton) {
    this.rootView = rootView;
    this.loginButton = loginButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FacebookLoginBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false still lets the inflater give the root the parent's
    // layout params. Attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_facebook_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing button throws after the root has already been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static FacebookLoginBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block and reaches the error below.
    int id;
    missingId: {
      id = R.id.facebook_login_button;
      LoginButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      return new FacebookLoginBinding((FrameLayout) rootView, loginButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

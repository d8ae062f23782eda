/*
 * Wraps an existing view as a ViewBinding with no child lookups; bind checks only that rootView is
 * not null.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;

public final class PlainViewBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  public PlainViewBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PlainViewBinding bind(@NonNull View rootView) {
    // The @NonNull mark is not enforced at runtime, hence this explicit check.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PlainViewBinding(rootView);
  }
}

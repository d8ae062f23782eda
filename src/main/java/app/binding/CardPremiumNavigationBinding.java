/*
 * Provides a binding for a layout consisting of a CardView root and no looked-up children. inflate
 * always routes through bind, so both entry points give the same null check and cast.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import pl.meltadex.app.R;

public final class CardPremiumNavigationBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  public CardPremiumNavigationBinding(@NonNull CardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardPremiumNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that inflate returns the card itself. Attaching it
    // later with addView requires parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.card_premium_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardPremiumNavigationBinding bind(@NonNull View rootView) {
    // Without this check a null root would only fail at the cast. Here it fails with a
    // NullPointerException named rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CardPremiumNavigationBinding((CardView) rootView);
  }
}

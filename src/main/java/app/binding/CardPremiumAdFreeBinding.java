/*
 * Wraps a layout whose single bound view is its CardView root. inflate builds the card and passes
 * it to bind. bind rejects null, casts the root and returns a binding holding just that card.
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

public final class CardPremiumAdFreeBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  public CardPremiumAdFreeBinding(@NonNull CardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardPremiumAdFreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the result the card root. The attach happens
    // through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.card_premium_ad_free, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardPremiumAdFreeBinding bind(@NonNull View rootView) {
    // Null is rejected here by name. A root of the wrong type fails the CardView cast below with
    // ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CardPremiumAdFreeBinding((CardView) rootView);
  }
}

/*
 * Binds a layout whose root is a CardView and exposes only that root. bind makes no child lookups.
 * inflate creates the card and hands it to bind, which checks it for null and casts it.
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

public final class CardPremiumActivitiesOnMapBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  public CardPremiumActivitiesOnMapBinding(@NonNull CardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardPremiumActivitiesOnMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_premium_activities_on_map, parent, false);
    // When attachToParent is true, parent must be non-null. Inflating with false and then calling
    // addView keeps the returned view the card root rather than parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardPremiumActivitiesOnMapBinding bind(@NonNull View rootView) {
    // An explicit null check fails with a NullPointerException named rootView. A non-null root
    // that is not a CardView fails the cast below instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CardPremiumActivitiesOnMapBinding((CardView) rootView);
  }
}

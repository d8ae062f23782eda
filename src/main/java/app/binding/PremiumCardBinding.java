/*
 * Typed holder for the premium subscription card: status icons and labels, error labels, welcome
 * header texts and the details, login and verify buttons. inflate builds the card from its layout
 * and hands the root to bind. bind resolves sixteen child views by ID in a fixed order inside a
 * labeled block. The first null lookup breaks out of the block and throws with that view's
 * resource name. Only a complete set produces an instance, whose root is cast to CardView.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class PremiumCardBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final TextView assignmentErrorLabel;

  @NonNull
  public final TextView cancellationNote;

  /**
   * Declared as a plain View, so any view class carrying this ID satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView errorLabel;

  /**
   * A container inside the card, separate from the CardView root; bind fails if the layout lacks
   * this ID, even though the root itself exists.
   */
  @NonNull
  public final ConstraintLayout myPremiumView;

  @NonNull
  public final TextView productNameLabel;

  /**
   * The active and inactive status icons are separate views, and both must exist for bind to
   * succeed whatever the current status is.
   */
  @NonNull
  public final ImageView statusIconActive;

  @NonNull
  public final ImageView statusIconInactive;

  @NonNull
  public final TextView statusLabel;

  /**
   * The three action buttons are typed as AppCompatButton, so a plain Button with the same ID
   * would fail the typed assignment in bind with ClassCastException.
   */
  @NonNull
  public final AppCompatButton subscriptionDetailsButton;

  @NonNull
  public final AppCompatButton subscriptionLoginButton;

  @NonNull
  public final AppCompatButton subscriptionVerifyButton;

  @NonNull
  public final TextView headerDescriptionLabel;

  @NonNull
  public final TextView welcomeSubtitleLabel;

  @NonNull
  public final TextView welcomeTitleBottomLabel;

  @NonNull
  public final TextView welcomeTitleLabel;

  /**
   * Takes views already resolved by bind and does no lookups or checks of its own, so a direct
   * caller must pass the matching views.
   */
  public PremiumCardBinding(@NonNull CardView rootView, @NonNull TextView assignmentErrorLabel,
      @NonNull TextView cancellationNote, @NonNull View divider, @NonNull TextView errorLabel,
      @NonNull ConstraintLayout myPremiumView, @NonNull TextView productNameLabel,
      @NonNull ImageView statusIconActive, @NonNull ImageView statusIconInactive,
      @NonNull TextView statusLabel, @NonNull AppCompatButton subscriptionDetailsButton,
      @NonNull AppCompatButton subscriptionLoginButton,
      @NonNull AppCompatButton subscriptionVerifyButton,
      @NonNull TextView headerDescriptionLabel, @NonNull TextView welcomeSubtitleLabel,
      @NonNull TextView welcomeTitleBottomLabel, @NonNull TextView welcomeTitleLabel) {
    this.rootView = rootView;
    this.assignmentErrorLabel = assignmentErrorLabel;
    this.cancellationNote = cancellationNote;
    this.divider = divider;
    this.errorLabel = errorLabel;
    this.myPremiumView = myPremiumView;
    this.productNameLabel = productNameLabel;
    this.statusIconActive = statusIconActive;
    this.statusIconInactive = statusIconInactive;
    this.statusLabel = statusLabel;
    this.subscriptionDetailsButton = subscriptionDetailsButton;
    this.subscriptionLoginButton = subscriptionLoginButton;
    this.subscriptionVerifyButton = subscriptionVerifyButton;
    this.headerDescriptionLabel = headerDescriptionLabel;
    this.welcomeSubtitleLabel = welcomeSubtitleLabel;
    this.welcomeTitleBottomLabel = welcomeTitleBottomLabel;
    this.welcomeTitleLabel = welcomeTitleLabel;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates the card unattached so bind receives the CardView root. When attachToParent is true
    // the card is then added to parent, which must be non-null.
    View root = inflater.inflate(R.layout.card_premium_top_photo_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumCardBinding bind(@NonNull View rootView) {
    // Set before every lookup; after a break it still holds the failed ID, which the code after
    // the block turns into a name.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are missing only the first one here is
      // reported.
      id = R.id.premium_card_assignment_error_label;
      TextView assignmentErrorLabel = ViewBindings.findChildViewById(rootView, id);
      if (assignmentErrorLabel == null) {
        break missingId;
      }

      id = R.id.premium_card_cancellation_note;
      TextView cancellationNote = ViewBindings.findChildViewById(rootView, id);
      if (cancellationNote == null) {
        break missingId;
      }

      id = R.id.premium_card_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.premium_card_error_label;
      TextView errorLabel = ViewBindings.findChildViewById(rootView, id);
      if (errorLabel == null) {
        break missingId;
      }

      // The local is typed ConstraintLayout, so a different container type with this ID raises
      // ClassCastException at this assignment instead of a missing-view error.
      id = R.id.premium_card_my_premium_view;
      ConstraintLayout myPremiumView = ViewBindings.findChildViewById(rootView, id);
      if (myPremiumView == null) {
        break missingId;
      }

      id = R.id.premium_card_product_name_label;
      TextView productNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (productNameLabel == null) {
        break missingId;
      }

      id = R.id.premium_card_status_icon_active;
      ImageView statusIconActive = ViewBindings.findChildViewById(rootView, id);
      if (statusIconActive == null) {
        break missingId;
      }

      id = R.id.premium_card_status_icon_inactive;
      ImageView statusIconInactive = ViewBindings.findChildViewById(rootView, id);
      if (statusIconInactive == null) {
        break missingId;
      }

      id = R.id.premium_card_status_label;
      TextView statusLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusLabel == null) {
        break missingId;
      }

      id = R.id.premium_card_subscription_details_button;
      AppCompatButton subscriptionDetailsButton = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionDetailsButton == null) {
        break missingId;
      }

      id = R.id.premium_card_subscription_login_button;
      AppCompatButton subscriptionLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionLoginButton == null) {
        break missingId;
      }

      id = R.id.premium_card_subscription_verify_button;
      AppCompatButton subscriptionVerifyButton = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionVerifyButton == null) {
        break missingId;
      }

      // The header and welcome labels use a different ID prefix from the card's own views but are
      // searched under the same root, so they must sit inside the inflated card.
      id = R.id.premium_header_description_label;
      TextView headerDescriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (headerDescriptionLabel == null) {
        break missingId;
      }

      id = R.id.premium_welcome_subtitle_label;
      TextView welcomeSubtitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (welcomeSubtitleLabel == null) {
        break missingId;
      }

      id = R.id.premium_welcome_title_bottom_label;
      TextView welcomeTitleBottomLabel = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTitleBottomLabel == null) {
        break missingId;
      }

      id = R.id.premium_welcome_title_label;
      TextView welcomeTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTitleLabel == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeed. The root must be a CardView or the cast
      // throws ClassCastException.
      return new PremiumCardBinding((CardView) rootView, assignmentErrorLabel, cancellationNote,
          divider, errorLabel, myPremiumView, productNameLabel, statusIconActive,
          statusIconInactive, statusLabel, subscriptionDetailsButton, subscriptionLoginButton,
          subscriptionVerifyButton, headerDescriptionLabel, welcomeSubtitleLabel,
          welcomeTitleBottomLabel, welcomeTitleLabel);
    }
    // Reached only after a failed lookup. Turns the numeric ID into its resource name for the
    // message, e.g. "pl.meltadex.app:id/premium_card_divider".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view always surfaces as NullPointerException, so callers see the same exception
    // type whichever ID is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * RecyclerView adapter for a fixed list of five premium cards, one for each PremiumCard in CARDS
 * order, each with a view type equal to its position. PremiumActivity passes a PremiumInfo through
 * setState and then notifies changes, and onBindViewHolder hands that shared state to every
 * holder. The GO_PREMIUM and OFFLINE_MAPS holders change their content with the state and forward
 * clicks to a PremiumCallback; the other cards only set margins. The order of CARDS fixes view
 * types, positions and indexOfCard together.
 */
package pl.meltadex.app.premium;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import app.tracking.Analytics;
import app.binding.CardPremiumActivitiesOnMapBinding;
import app.binding.CardPremiumAdFreeBinding;
import app.binding.CardPremiumNavigationBinding;
import app.binding.CardPremiumTopPhotoBinding;
import app.binding.PremiumCardBinding;
import app.premium.PremiumInfo;
import app.premium.PremiumOrder;
import app.analytics.AnalyticsEvent;
import app.ui.PremiumTextsKt;
import app.permission.FormatUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import pl.meltadex.app.R;

public class PremiumAdapter extends RecyclerView.Adapter<PremiumAdapter.CardViewHolder> {
    public final PremiumCallback callback;
    /**
     * Shared by all holders and null until setState. The activity calls setState before attaching
     * the adapter, because the GoPremium and OfflineMaps binds dereference it.
     */
    public PremiumInfo state;

    /**
     * Positions: GO_PREMIUM 0, OFFLINE_MAPS 1, NAVIGATION 2, ACTIVITIES_ON_MAP 3, AD_FREE 4.
     * PremiumActivity relies on positions 0 to 2 in refreshCards and hideProducts.
     */
    public static final List<PremiumCard> CARDS = new ArrayList<PremiumCard>() {{
        add(PremiumCard.GO_PREMIUM);
        add(PremiumCard.OFFLINE_MAPS);
        add(PremiumCard.NAVIGATION);
        add(PremiumCard.ACTIVITIES_ON_MAP);
        add(PremiumCard.AD_FREE);
    }};

    public PremiumAdapter(PremiumCallback callback) {
        this.callback = callback;
    }

    public static List<PremiumCard> getCards() {
        return CARDS;
    }

    /**
     * Every enum constant is in CARDS, so this returns 0 to 4, never -1.
     */
    public int indexOfCard(PremiumCard card) {
        return CARDS.indexOf(card);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        holder.bind(state);
    }

    /**
     * viewType can index CARDS directly because getItemViewType returns the position. AD_FREE and
     * ACTIVITIES_ON_MAP use the plain base holder.
     */
    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each card has its own view type equal to its position
        switch (CARDS.get(viewType)) {
            case GO_PREMIUM: {
                PremiumCardBinding binding = PremiumCardBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new GoPremiumViewHolder(binding, callback);
            }

            case OFFLINE_MAPS: {
                CardPremiumTopPhotoBinding binding = CardPremiumTopPhotoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new OfflineMapsViewHolder(binding, callback);
            }

            case NAVIGATION: {
                CardPremiumNavigationBinding binding = CardPremiumNavigationBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new NavigationViewHolder(binding);
            }

            case AD_FREE: {
                CardPremiumAdFreeBinding binding = CardPremiumAdFreeBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new CardViewHolder(binding);
            }

            case ACTIVITIES_ON_MAP: {
                CardPremiumActivitiesOnMapBinding binding = CardPremiumActivitiesOnMapBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new CardViewHolder(binding);
            }
        }

        // Reached only when CARDS holds a constant with no case above.
        throw new InvalidParameterException("invalid premium card");
    }

    @Override
    public int getItemCount() {
        return CARDS.size();
    }

    /**
     * With one view type per position, a holder built for one card's layout is never reused for
     * another card.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void setState(PremiumInfo state) {
        this.state = state;
    }

    /**
     * Base holder that keeps the generic ViewBinding; subclasses cast it to their own binding
     * type.
     */
    static public class CardViewHolder extends RecyclerView.ViewHolder {
        public ViewBinding binding;

        public CardViewHolder(ViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(PremiumInfo info) {
            // With no adapter position the margin can't be chosen, so it is left unchanged;
            // subclasses still bind their content after calling this.
            if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            Resources resources = itemView.getResources();
            // The last card, position 4, gets the border margin below it, and all the others get
            // the normal gap.
            if (getBindingAdapterPosition() == getCards().size() - 1) {
                layoutParams.bottomMargin = (int) resources.getDimension(R.dimen.card_vertical_border_margin);
            } else {
                layoutParams.bottomMargin = (int) resources.getDimension(R.dimen.card_vertical_margin);
            }
        }
    }

    /**
     * Top card. With a current order it shows the order's status and either a verify or a manage
     * button; without one it shows a buy header that changes with trial use.
     */
    static public class GoPremiumViewHolder extends CardViewHolder {
        public final PremiumCallback listener;

        public GoPremiumViewHolder(PremiumCardBinding binding, PremiumCallback listener) {
            super(binding);
            this.listener = listener;
            GoPremiumViewHolder viewHolder = this;
            ((PremiumCardBinding) binding).subscriptionDetailsButton.setOnClickListener(view -> viewHolder.onManageClick(view));
            ((PremiumCardBinding) binding).subscriptionVerifyButton.setOnClickListener(view -> viewHolder.onBuyClick(view));
            ((PremiumCardBinding) binding).subscriptionLoginButton.setOnClickListener(view -> viewHolder.onLoginClick(view));
        }

        @Override
        public void bind(PremiumInfo info) {
            super.bind(info);
            ((PremiumCardBinding) binding).headerDescriptionLabel.setVisibility(View.GONE);
            ((PremiumCardBinding) binding).myPremiumView.setVisibility(View.GONE);
            // A recycled holder keeps the visibility from its last bind, so the two views hidden
            // above are shown again only by the branch that needs them.
            PremiumOrder order = info.getCurrentOrder();
            if (order != null) {
                ((PremiumCardBinding) binding).myPremiumView.setVisibility(View.VISIBLE);
                ((PremiumCardBinding) binding).welcomeTitleLabel.setVisibility(View.GONE);
                ((PremiumCardBinding) binding).welcomeTitleBottomLabel.setVisibility(View.VISIBLE);
                ((PremiumCardBinding) binding).welcomeTitleBottomLabel.setText(R.string.premium_welcome_title);
                ((PremiumCardBinding) binding).welcomeSubtitleLabel.setVisibility(View.GONE);
                // Exactly one of the active and inactive icons is visible.
                if (order.isActive()) {
                    ((PremiumCardBinding) binding).statusIconActive.setVisibility(View.VISIBLE);
                    ((PremiumCardBinding) binding).statusIconInactive.setVisibility(View.GONE);
                } else {
                    ((PremiumCardBinding) binding).statusIconActive.setVisibility(View.GONE);
                    ((PremiumCardBinding) binding).statusIconInactive.setVisibility(View.VISIBLE);
                }

                // An active order that isn't assigned shows an error and a login button wired to
                // onLoginRequired.
                if (order.isUnassigned() && order.isActive()) {
                    ((PremiumCardBinding) binding).assignmentErrorLabel.setText(FormatUtils.fromHtml(itemView.getContext().getString(R.string.premium_subs_error_unassigned)));
                    ((PremiumCardBinding) binding).assignmentErrorLabel.setVisibility(View.VISIBLE);
                    ((PremiumCardBinding) binding).subscriptionLoginButton.setVisibility(View.VISIBLE);
                } else {
                    ((PremiumCardBinding) binding).assignmentErrorLabel.setVisibility(View.GONE);
                    ((PremiumCardBinding) binding).subscriptionLoginButton.setVisibility(View.GONE);
                }

                ((PremiumCardBinding) binding).productNameLabel.setText(PremiumTextsKt.getProductNameLabelText(order, itemView.getContext()));
                ((PremiumCardBinding) binding).productNameLabel.setVisibility(TextUtils.isEmpty(((PremiumCardBinding) binding).productNameLabel.getText()) ? View.GONE : View.VISIBLE);
                ((PremiumCardBinding) binding).statusLabel.setText(FormatUtils.fromHtml(PremiumTextsKt.getStatusLabelText(order, itemView.getContext())));
                ((PremiumCardBinding) binding).statusLabel.setVisibility(TextUtils.isEmpty(((PremiumCardBinding) binding).statusLabel.getText()) ? View.GONE : View.VISIBLE);
                ((PremiumCardBinding) binding).errorLabel.setText(FormatUtils.fromHtml(PremiumTextsKt.getErrorLabelText(order, itemView.getContext())));
                ((PremiumCardBinding) binding).errorLabel.setVisibility(TextUtils.isEmpty(((PremiumCardBinding) binding).errorLabel.getText()) ? View.GONE : View.VISIBLE);
                ((PremiumCardBinding) binding).cancellationNote.setText(PremiumTextsKt.getCancellationNoteText(order, itemView.getContext()));
                ((PremiumCardBinding) binding).cancellationNote.setVisibility(TextUtils.isEmpty(((PremiumCardBinding) binding).cancellationNote.getText()) ? View.GONE : View.VISIBLE);
                // Each text label above is hidden when its text is empty. Unverified orders get a
                // verify button and verified ones a manage button, and the order goes into the
                // visible button's tag for onBuyClick or onManageClick.
                if (!order.isVerified()) {
                    ((PremiumCardBinding) binding).subscriptionDetailsButton.setVisibility(View.GONE);
                    ((PremiumCardBinding) binding).subscriptionVerifyButton.setVisibility(View.VISIBLE);
                    ((PremiumCardBinding) binding).subscriptionVerifyButton.setTag(order);
                } else {
                    ((PremiumCardBinding) binding).subscriptionDetailsButton.setText(PremiumTextsKt.getManageLabelText(order, itemView.getContext()));
                    ((PremiumCardBinding) binding).subscriptionDetailsButton.setVisibility(View.VISIBLE);
                    ((PremiumCardBinding) binding).subscriptionDetailsButton.setTag(order);
                    ((PremiumCardBinding) binding).subscriptionVerifyButton.setVisibility(View.GONE);
                }
            } else {
                ((PremiumCardBinding) binding).headerDescriptionLabel.setVisibility(View.VISIBLE);
                // An unused trial puts the buy title on top with a subtitle and the trial
                // description; a used trial moves the title to the bottom label.
                if (!info.isTrialUsed()) {
                    ((PremiumCardBinding) binding).welcomeTitleLabel.setVisibility(View.VISIBLE);
                    ((PremiumCardBinding) binding).welcomeTitleLabel.setText(R.string.premium_buy_title);
                    ((PremiumCardBinding) binding).welcomeTitleBottomLabel.setVisibility(View.GONE);
                    ((PremiumCardBinding) binding).welcomeSubtitleLabel.setVisibility(View.VISIBLE);
                    ((PremiumCardBinding) binding).headerDescriptionLabel.setText(FormatUtils.fromHtml(itemView.getContext().getString(R.string.premium_welcome_description_trial_active)));
                } else {
                    ((PremiumCardBinding) binding).welcomeTitleLabel.setVisibility(View.GONE);
                    ((PremiumCardBinding) binding).welcomeTitleBottomLabel.setText(R.string.premium_buy_title);
                    ((PremiumCardBinding) binding).welcomeTitleBottomLabel.setVisibility(View.VISIBLE);
                    ((PremiumCardBinding) binding).welcomeSubtitleLabel.setVisibility(View.GONE);
                    ((PremiumCardBinding) binding).headerDescriptionLabel.setText(R.string.premium_welcome_description_trial_completed);
                }
            }
        }

        /**
         * Reads the order that bind stored in the manage button's tag.
         */
        public void onManageClick(View view) {
            listener.onManageProduct((PremiumOrder) view.getTag());
        }

        /**
         * Reads the order that bind stored in the verify button's tag.
         */
        public void onBuyClick(View view) {
            listener.onBuyProduct((PremiumOrder) view.getTag());
        }

        public void onLoginClick(View view) {
            listener.onLoginRequired();
        }
    }

    /**
     * Offline maps card: the region and download clicks go to the callback, and a photo click is
     * only tracked.
     */
    static public class OfflineMapsViewHolder extends CardViewHolder {
        public final PremiumCallback listener;

        public OfflineMapsViewHolder(CardPremiumTopPhotoBinding binding, PremiumCallback listener) {
            super(binding);
            this.listener = listener;
            OfflineMapsViewHolder viewHolder = this;
            ((CardPremiumTopPhotoBinding) binding).showRegionsButton.setOnClickListener(view -> viewHolder.onMapsClick(view));
            ((CardPremiumTopPhotoBinding) binding).cardImage.setOnClickListener(view -> viewHolder.onPhotoClick(view));
            ((CardPremiumTopPhotoBinding) binding).downloadOfflineMapsButton.setOnClickListener(view -> viewHolder.onDownloadClick(view));
        }

        public void onMapsClick(View view) {
            listener.onShowRegions();
        }

        public void onPhotoClick(View view) {
            Analytics.getInstance(itemView.getContext()).trackEvent(AnalyticsEvent.CLICK_PREMIUM_OFFLINE_PHOTO);
        }

        public void onDownloadClick(View view) {
            listener.onDownloadMaps();
        }

        @Override
        public void bind(PremiumInfo info) {
            super.bind(info);
            // An active order shows the download button and usage hint; otherwise only the
            // show-regions button is visible.
            if (info.hasActiveOrder()) {
                ((CardPremiumTopPhotoBinding) binding).howToUseOfflineMapsLabel.setText(FormatUtils.fromHtml(itemView.getContext().getString(R.string.premium_how_to_use_offline_maps)));
                ((CardPremiumTopPhotoBinding) binding).downloadOfflineMapsButton.setVisibility(View.VISIBLE);
                ((CardPremiumTopPhotoBinding) binding).howToUseOfflineMapsLabel.setVisibility(View.VISIBLE);
                ((CardPremiumTopPhotoBinding) binding).showRegionsButton.setVisibility(View.GONE);
            } else {
                ((CardPremiumTopPhotoBinding) binding).downloadOfflineMapsButton.setVisibility(View.GONE);
                ((CardPremiumTopPhotoBinding) binding).howToUseOfflineMapsLabel.setVisibility(View.GONE);
                ((CardPremiumTopPhotoBinding) binding).showRegionsButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds only the base margins, since nothing in its layout depends on state.
     */
    static public class NavigationViewHolder extends CardViewHolder {

        public NavigationViewHolder(CardPremiumNavigationBinding binding) {
            super(binding);
        }
    }

    /**
     * Every constant needs a CARDS entry and a case in onCreateViewHolder.
     */
    public enum PremiumCard {
        GO_PREMIUM,
        OFFLINE_MAPS,
        NAVIGATION,
        ACTIVITIES_ON_MAP,
        AD_FREE,
    }

    /**
     * Implemented by PremiumActivity; the card holders call these methods from their click
     * listeners.
     */
    public interface PremiumCallback {
        void onShowRegions();

        void onLoginRequired();

        void onDownloadMaps();

        void onManageProduct(PremiumOrder order);

        void onBuyProduct(PremiumOrder currentOrder);
    }
}

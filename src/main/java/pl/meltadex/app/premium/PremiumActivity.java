/*
 * Premium screen that draws each PremiumState the view model emits. Every emission goes through
 * render, which updates the refresh and loading indicators, shows the error as a tagged snackbar
 * or a toast, pushes changed PremiumInfo into the card adapter, and rebinds the purchase buttons
 * from the product map. User actions, such as the purchase buttons, the trial dialog, the products
 * sheet and the PremiumAdapter card callbacks, either go back to the view model or open other
 * screens and account flows. The snackbar's view tag holds the error it shows, so render and
 * onResume can tell whether that error is already on screen. currentState keeps the last
 * PremiumInfo given to the adapter, so cards rebind only when it changes.
 */
package pl.meltadex.app.premium;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.Map;
import java.util.Objects;

import app.tracking.Analytics;
import premium.PremiumError;
import premium.PremiumState;
import premium.PremiumTrialUtils;
import premium.PremiumViewModel;
import premium.PremiumViewModelFactory;
import app.binding.ActivityPremiumBinding;
import app.core.Logger;
import app.premium.PremiumInfo;
import app.premium.PremiumOrder;
import app.premium.PremiumProductDetails;
import app.premium.PriceInfo;
import pl.meltadex.app.R;
import pl.meltadex.app.offline.DownloadMapsActivity;
import pl.meltadex.app.sync.AccountAuthenticator;
import pl.meltadex.app.widget.BottomSheetBehavior;
import app.offline.OfflineRegionManager;
import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.ui.PremiumProductsBottomSheet;
import app.ui.PremiumTextsKt;
import app.ui.PremiumUtils;
import app.ui.RegionPickerDialogFragment;
import app.ui.TrialDialogFragment;
import app.permission.FormatUtils;

public class PremiumActivity extends AppCompatActivity implements PremiumAdapter.PremiumCallback {
    public ActivityPremiumBinding binding;
    public BottomSheetBehavior bottomSheetBehavior;
    public PremiumAdapter adapter;
    public Snackbar snackbar;
    /**
     * Handler created with the activity; showLoading posts showProgressRunnable to it and
     * hideLoading cancels it.
     */
    public final Handler handler = new Handler();
    // Shows the progress bar only when loading takes longer than the posting delay
    public final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // binding stays null until onCreate inflates it, so a runnable that fires before then
            // does nothing.
            if (binding != null) {
                binding.progressBar.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Last PremiumInfo handed to the adapter, null until the first state arrives; render compares
     * against it with Objects.equals.
     */
    public PremiumInfo currentState;
    public PremiumViewModel viewModel;
    /**
     * Set by startPurchase; the next PremiumInfo change scrolls the list to the GO_PREMIUM card
     * and clears the flag.
     */
    public boolean scrollToGoPremiumPending = false;

    /**
     * Static accessor that SnackbarCallback uses to reach the view model.
     */
    public static PremiumViewModel getViewModel(PremiumActivity activity) {
        return activity.viewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPremiumBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.monthlySubscriptionButton.setOnClickListener(this::startPurchase);
        binding.yearlySubscriptionButton.setOnClickListener(this::startPurchase);
        binding.yearlySubscriptionTrialButton.setOnClickListener(this::startPurchase);
        binding.trialButton.setOnClickListener(this::showStartTrial);
        binding.bottomViewLegacy.setOnClickListener(this::onBottomSheetToggle);
        binding.swipeRefreshLayout.setOnRefreshListener(this::reloadData);
        binding.swipeRefreshLayout.setColorSchemeResources(R.color.ts_primary);
        binding.goPremiumButton.setOnClickListener(this::showProductsSheet);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.recyclerView.setLayoutManager(layoutManager);
        // The adapter is attached to the RecyclerView only in render, once the first PremiumInfo
        // differs from currentState; scrollToCard uses the attached adapter as its sign that cards
        // exist.
        adapter = new PremiumAdapter(this);
        bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomViewLegacy);
        viewModel = PremiumUtils.createViewModel(this, new PremiumViewModelFactory());
        // LiveData delivers states only while this owner is at least started, and each state goes
        // through render.
        PremiumUtils.asLiveData(viewModel.getUiState()).observe(this, uiState -> render((PremiumState) uiState));
        // Starts loading the region list that onShowRegions reads later.
        OfflineRegionManager.getInstance(this).fetchRegions();

        // The extra defaults to false, so the property is always the string "true" or "false".
        EventProperties properties = EventProperties.of("open_from_ad", String.valueOf(getIntent().getBooleanExtra("intent:open_from_ad", false)));
        Analytics.getInstance(this).trackEvent(AnalyticsEvent.OPEN_PREMIUM_ACTIVITY, properties);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so the first scroll in render still reads the launching intent;
        // this scroll does nothing until the adapter is attached.
        scrollToCard(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs when the user comes back from the flow started by requestAuthToken. If the snackbar
        // shows the unauthorized error and a read/write token is now cached, that error goes to
        // consumeError. peekAuthToken only reads the cache and never prompts.
        if (snackbar != null && Objects.equals(snackbar.getView().getTag(), PremiumError.UNAUTHORIZED_ERROR)) {
            Account account = AccountAuthenticator.getCurrentAccount(PremiumActivity.this);
            if (account != null) {
                String authToken = AccountManager.get(PremiumActivity.this).peekAuthToken(account, "auth_token:read,write");
                if (authToken != null) {
                    viewModel.consumeError(PremiumError.UNAUTHORIZED_ERROR);
                }
            }
        }
    }

    @Override
    public void onBuyProduct(PremiumOrder order) {
        viewModel.verifyOrder(order);
    }

    @Override
    public void onManageProduct(PremiumOrder order) {
        // The management URL is built from the order and the package name. The intent starts only
        // if some activity can handle it, but the click is tracked either way.
        Uri uri = Uri.parse(PremiumTextsKt.getManagementUrl(order, getPackageName()));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
        Analytics.getInstance(this).trackEvent(AnalyticsEvent.CLICK_MANAGE_PREMIUM, EventProperties.of("product_id", order.getProduct().getId()));
    }

    @Override
    public void onShowRegions() {
        Analytics.getInstance(this).trackEvent(AnalyticsEvent.CLICK_SHOW_REGIONS_PREMIUM);
        // Regions come from the fetch started in onCreate; if none have loaded yet, a toast and a
        // failure event take the place of the picker.
        if (OfflineRegionManager.getInstance(this).getRegions().size() > 0) {
            RegionPickerDialogFragment regionPickerDialogFragment = new RegionPickerDialogFragment();
            regionPickerDialogFragment.show(getSupportFragmentManager(), "RegionsDialogFragment");
            Analytics.getInstance(this).trackEvent(AnalyticsEvent.OPEN_REGIONS_DIALOG);
        } else {
            Toast.makeText(this, R.string.cant_display_regions, Toast.LENGTH_SHORT).show();
            Analytics.getInstance(this).trackEvent(AnalyticsEvent.SHOW_REGIONS_FAILURE_PREMIUM);
        }
    }

    @Override
    public void onLoginRequired() {
        requestAuthToken();
    }

    /**
     * Scrolls to the card named by the intent's boolean extras, with offline maps checked before
     * navigation, and otherwise to the top. Example: with both extras true, OFFLINE_MAPS sits at
     * index 1 in CARDS, so position 1 is scrolled to. Returns early while no adapter is attached.
     */
    public final void scrollToCard(Intent intent) {
        if (binding.recyclerView.getAdapter() == null) {
            return;
        }
        if (intent.getBooleanExtra("intent:scroll_to_offline", false)) {
            int index = adapter.indexOfCard(PremiumAdapter.PremiumCard.OFFLINE_MAPS);
            binding.recyclerView.scrollToPosition(index);
        } else if (intent.getBooleanExtra("intent:scroll_to_navigation", false)) {
            int index = adapter.indexOfCard(PremiumAdapter.PremiumCard.NAVIGATION);
            binding.recyclerView.scrollToPosition(index);
        } else {
            binding.recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Runs when the product map is empty: drops the bottom margin that bindProducts reserves for
     * the legacy sheet and hides both bottom views.
     */
    public final void hideProducts() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.recyclerView.getLayoutParams();
        layoutParams.bottomMargin = 0;
        // Position 2 in CARDS is the NAVIGATION card.
        adapter.notifyItemChanged(2);
        binding.bottomViewLegacy.setVisibility(View.GONE);
        binding.bottomView.setVisibility(View.GONE);
    }

    public final void reloadData() {
        viewModel.refresh();
    }

    public final void showProductsSheet(View button) {
        PremiumProductsBottomSheet bottomSheet = new PremiumProductsBottomSheet();
        bottomSheet.show(getSupportFragmentManager(), "PremiumProductsBottomSheet");
    }

    /**
     * Snackbar action. An unauthorized error starts the token flow and is consumed at once; any
     * other error is handed to retryOnError.
     */
    public final void onErrorAction(PremiumState uiState, View button) {
        if (uiState.getError() == PremiumError.UNAUTHORIZED_ERROR) {
            requestAuthToken();
            viewModel.consumeError(uiState.getError());
        } else {
            viewModel.retryOnError(uiState.getError());
        }
    }

    /**
     * Applies one state in a fixed order: indicators, then the error display, then the cards, then
     * the product buttons. Repeated errors and repeated info are detected through the snackbar tag
     * and currentState, so nothing is rebuilt when they come again.
     */
    public final void render(PremiumState uiState) {
        Logger.info("[PREMIUM] PremiumActivity::observe(), uiState=%s", uiState);
        binding.swipeRefreshLayout.setRefreshing(uiState.isRefreshing());
        // Pull-to-refresh is turned off whenever the state reports loading.
        binding.swipeRefreshLayout.setEnabled(!uiState.isLoading());
        setLoading(uiState.isLoading());

        if (uiState.getError() != null) {
            if (uiState.getError().isSnackbar()) {
                // A new snackbar is built only when none exists or the tagged error differs.
                // Example: UNAUTHORIZED_ERROR emitted twice in a row leaves one snackbar on
                // screen.
                if (snackbar == null || !Objects.equals(snackbar.getView().getTag(), uiState.getError())) {
                    // Unauthorized errors get a login action, and every other snackbar error gets
                    // a retry action.
                    int action = uiState.getError() == PremiumError.UNAUTHORIZED_ERROR ? R.string.action_login : R.string.try_again;
                    // LENGTH_INDEFINITE keeps the snackbar up until a state without an error
                    // dismisses it or a swipe does, where DismissBehavior allows one.
                    snackbar = Snackbar.make(binding.getRoot(), PremiumTextsKt.getPremiumErrorText(uiState.getError(), this), Snackbar.LENGTH_INDEFINITE)
                            .setBehavior(new DismissBehavior(this, uiState))
                            .addCallback(new SnackbarCallback(this, uiState))
                            .setAction(action, view -> onErrorAction(uiState, view));
                    snackbar.getView().setElevation(getResources().getDimension(R.dimen.bottom_sheet_snackbar_elevation));
                    // The tag records which error this snackbar shows, for the comparisons in
                    // render and onResume.
                    snackbar.getView().setTag(uiState.getError());
                    snackbar.show();
                }
            } else {
                // Non-snackbar errors are shown once as a toast and consumed right away, since no
                // action is offered to retry them.
                Toast.makeText(this, PremiumTextsKt.getPremiumErrorText(uiState.getError(), this), Toast.LENGTH_LONG).show();
                viewModel.consumeError(uiState.getError());
            }
        } else {
            // With no error, any leftover snackbar is dismissed; SnackbarCallback ignores this
            // non-swipe dismissal.
            if (snackbar != null) {
                snackbar.dismiss();
                snackbar = null;
            }
        }

        // On the first info change the adapter is attached and the launching intent's scroll
        // extras are applied. Later changes rebind the top cards and carry out a scroll left
        // pending by startPurchase.
        if (!Objects.equals(currentState, uiState.getInfo())) {
            adapter.setState(uiState.getInfo());
            if (binding.recyclerView.getAdapter() == null) {
                binding.recyclerView.setAdapter(adapter);
                scrollToCard(getIntent());
            } else {
                refreshCards();
                if (scrollToGoPremiumPending) {
                    // GO_PREMIUM is index 0 in CARDS.
                    int index = adapter.indexOfCard(PremiumAdapter.PremiumCard.GO_PREMIUM);
                    binding.recyclerView.scrollToPosition(index);
                    scrollToGoPremiumPending = false;
                }
            }
            currentState = uiState.getInfo();
        }
        // Products are rebound on every state, even when the info has not changed.
        bindProducts(uiState.getProducts());
    }

    /**
     * Rebinds positions 0 and 1 (GO_PREMIUM and OFFLINE_MAPS), the only cards whose bind reads
     * PremiumInfo; the others set margins only.
     */
    public final void refreshCards() {
        adapter.notifyItemRangeChanged(0, 2);
    }

    /**
     * Tapping the legacy bottom view switches it between collapsed and expanded. This works only
     * while the trial button is visible, which bindProducts allows only with a trial product, and
     * only from those two states; in any other sheet state the tap does nothing.
     */
    public final void onBottomSheetToggle(View bottomSheet) {
        if (binding.trialButton.getVisibility() == View.GONE) {
            return;
        }
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            // playSoundEffect is silent while the view's sound effects are disabled, so they are
            // switched on just around this call.
            bottomSheet.setSoundEffectsEnabled(true);
            bottomSheet.playSoundEffect(SoundEffectConstants.CLICK);
            bottomSheet.setSoundEffectsEnabled(false);
            bottomSheetBehavior.setState(bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED
                    ? BottomSheetBehavior.STATE_COLLAPSED
                    : BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public final void showStartTrial(View button) {
        TrialDialogFragment dialogFragment = new TrialDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "StartTrialDialogFragment");
        EventProperties properties = EventProperties.of("view", "PremiumActivity");
        Analytics.getInstance(this).trackEvent(AnalyticsEvent.OPEN_START_TRIAL_DIALOG, properties);
    }

    /**
     * Ignored unless the activity is at least started. The button's tag holds the
     * PremiumProductDetails set by bindPriceButton, and its product id starts the purchase. The
     * pending flag makes the next info change scroll to GO_PREMIUM.
     */
    public final void startPurchase(View button) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        scrollToGoPremiumPending = true;
        PremiumUtils.startPurchase(viewModel, this, ((PremiumProductDetails) button.getTag()).getProductId());
    }

    /**
     * Runs only when the activity is started, because AccountManager may open UI on top of it.
     * With an account it requests a read/write token, which can prompt for login; without one it
     * starts adding an account of the app's type. No result is handled here, and onResume checks
     * for a cached token afterwards.
     */
    public final void requestAuthToken() {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        Account account = AccountAuthenticator.getCurrentAccount(this);
        if (account != null) {
            AccountManager.get(this).getAuthToken(account, "auth_token:read,write", null, PremiumActivity.this, null, null);
        } else {
            AccountManager.get(this).addAccount(getString(R.string.account_type), "auth_token:read,write", null, null, PremiumActivity.this, null, null);
        }
    }

    public final void setLoading(boolean isLoading) {
        if (isLoading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    private void showLoading() {
        // The progress bar appears only if loading lasts longer than 500 ms; for example, a 300 ms
        // load ends in hideLoading before the runnable fires.
        handler.postDelayed(showProgressRunnable, 500);
    }

    private void hideLoading() {
        handler.removeCallbacks(showProgressRunnable);
        // Also hides the bar directly, in case the delayed runnable already ran.
        binding.progressBar.setVisibility(View.GONE);
    }

    /**
     * Picks the purchase UI from the product ids. An empty map hides everything. A map with the
     * newer yearly id shows the compact bottomView, whose note depends on trial availability.
     * Otherwise the legacy bottom sheet gets priced monthly and yearly buttons.
     */
    public final void bindProducts(Map products) {
        if (products.isEmpty()) {
            hideProducts();
            return;
        }

        if (products.containsKey("premium_1_year_subs_google")) {
            binding.bottomViewLegacy.setVisibility(View.GONE);
            binding.bottomView.setVisibility(View.VISIBLE);
            // A trial subscription wins over the standalone trial product when the note is chosen.
            if (PremiumTrialUtils.hasTrialSubscription(products)) {
                binding.goPremiumLabel.setText(R.string.premium_products_go_premium_note_subscription_trial);
            } else if (products.containsKey("1_week_trial")) {
                binding.goPremiumLabel.setText(R.string.premium_products_go_premium_note_trial);
            } else {
                binding.goPremiumLabel.setText(R.string.premium_products_go_premium_note_subscription);
            }
            return;
        }

        binding.bottomView.setVisibility(View.GONE);

        // A missing product leaves its button with the text and tag from the last bind.
        PremiumProductDetails monthlySubscription = (PremiumProductDetails) products.get("offline1months_subscription");
        if (monthlySubscription != null) {
            bindPriceButton(binding.monthlySubscriptionButton, monthlySubscription, R.string.premium_monthly_subscription);
        }

        PremiumProductDetails yearlySubscription = (PremiumProductDetails) products.get("offline1year_subscription");
        if (yearlySubscription != null) {
            bindPriceButton(binding.yearlySubscriptionButton, yearlySubscription, R.string.premium_yearly_subscription);
            // Both yearly buttons carry the same product; which one is visible depends on trial
            // availability below.
            bindPriceButton(binding.yearlySubscriptionTrialButton, yearlySubscription, R.string.premium_yearly_subscription);
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.recyclerView.getLayoutParams();
        // Reserves a bottom margin equal to the sheet's minimum height, which hideProducts resets
        // to 0.
        layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.premium_bottom_sheet_min_height);

        binding.bottomViewLegacy.setVisibility(View.VISIBLE);

        // A trial product shows the trial button and the subscription list, and swaps the plain
        // yearly button for its trial variant; onBottomSheetToggle acts only in this case.
        if (products.containsKey("1_week_trial")) {
            binding.trialButton.setVisibility(View.VISIBLE);
            binding.availableSubscriptionsLayout.setVisibility(View.VISIBLE);
            binding.yearlySubscriptionButton.setVisibility(View.GONE);
            binding.yearlySubscriptionTrialButton.setVisibility(View.VISIBLE);
        } else {
            binding.trialButton.setVisibility(View.GONE);
            binding.availableSubscriptionsLayout.setVisibility(View.GONE);
            binding.yearlySubscriptionButton.setVisibility(View.VISIBLE);
            binding.yearlySubscriptionTrialButton.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the label resource with the subscription price, uppercases it, renders it as HTML
     * and tags the button with the product for startPurchase. getSubscriptionProduct must be
     * non-null, or requireNonNull throws NullPointerException.
     */
    public final void bindPriceButton(Button button, PremiumProductDetails productDetails, int label) {
        String format = getString(label);
        PriceInfo subscriptionParams = productDetails.getSubscriptionProduct();
        Objects.requireNonNull(subscriptionParams);
        String price = String.format(format, subscriptionParams.getPrice());
        button.setText(FormatUtils.fromHtml(price.toUpperCase()), TextView.BufferType.SPANNABLE);
        button.setTag(productDetails);
    }

    @Override
    public void onDownloadMaps() {
        // Opens the map downloads screen with "premium" as the source extra.
        Analytics.getInstance(this).trackEvent(AnalyticsEvent.CLICK_DOWNLOAD_MAPS_PREMIUM);
        Intent intent = new Intent(this, DownloadMapsActivity.class);
        intent.putExtra("intent:source", "premium");
        startActivity(intent);
    }
}

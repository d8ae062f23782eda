/*
 * Shows a bottom sheet offering a yearly and a monthly subscription, with its text and buttons
 * drawn from the premium view model's state, which is shared with the activity. After the view is
 * created, the state flow is collected while the fragment is at least STARTED. Each emission
 * either dismisses the sheet when there are no products or rewrites the subtitles, the note and
 * which buttons are visible. The radio listeners keep the two choices opposite. Either purchase
 * button passes the checked product id to the view model, while the trial button opens a separate
 * dialog and logs an analytics event.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.analytics.AnalyticsEvent
import app.analytics.EventProperties
import app.binding.BottomSheetPremiumProductsBinding
import app.core.Logger
import app.permission.FormatUtils
import app.resources.ResourceHelper
import app.tracking.Analytics
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch
import pl.meltadex.app.R
import premium.PremiumState
import premium.hasTrialSubscription
import premium.PremiumViewModel
import premium.PremiumViewModelFactory

class PremiumProductsBottomSheet : BottomSheetDialogFragment() {

    /**
     * Scoped to the host activity, so this sheet sees the same view model instance and state as
     * the activity and any other fragment obtained this way.
     */
    private val viewModel: PremiumViewModel by activityViewModels { PremiumViewModelFactory() }
    /**
     * Set in onCreateView, and every listener and renderState reads it, so none of them can run
     * before inflation.
     */
    private lateinit var binding: BottomSheetPremiumProductsBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lifecycleScope.launch {
            // Collection is cancelled when the fragment drops below STARTED and restarts on
            // return, so renderState only updates the views while the sheet is started.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { uiState: PremiumState ->
                    renderState(uiState)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BottomSheetPremiumProductsBinding.inflate(inflater, container, false)

        // Checking yearly sets monthly to false, and monthly's listener then sets yearly to true,
        // which it already is, so the chain of listener calls ends there.
        binding.subs1YearRadio.setOnCheckedChangeListener { _, isChecked ->
            onYearlyCheckedChanged(isChecked)
        }
        binding.subs1MonthRadio.setOnCheckedChangeListener { _, isChecked ->
            onMonthlyCheckedChanged(isChecked)
        }
        // Whole rows are clickable; a row click only checks its radio and leaves the rest to the
        // checked-change listener.
        binding.subs1YearView.setOnClickListener {
            onYearlyRowClicked()
        }
        binding.subs1MonthView.setOnClickListener {
            onMonthlyRowClicked()
        }
        binding.subsButton.setOnClickListener {
            onPurchaseClicked()
        }
        binding.subsButtonSecondary.setOnClickListener {
            onSecondPurchaseClicked()
        }
        binding.trialButton.setOnClickListener {
            onStartTrialClicked()
        }

        return binding.root
    }

    private fun onMonthlyRowClicked() {
        binding.subs1MonthRadio.isChecked = true
    }

    private fun onYearlyRowClicked() {
        binding.subs1YearRadio.isChecked = true
    }

    /**
     * Mirrors the monthly state onto the yearly radio, so checking monthly unchecks yearly and
     * unchecking monthly checks yearly, then refreshes the highlights.
     */
    private fun onMonthlyCheckedChanged(isChecked: Boolean) {
        binding.subs1YearRadio.isChecked = !isChecked
        updateProductBackgrounds()
    }

    private fun onYearlyCheckedChanged(isChecked: Boolean) {
        binding.subs1MonthRadio.isChecked = !isChecked
        updateProductBackgrounds()
    }

    private fun onPurchaseClicked() {
        purchaseSelectedProduct()
    }

    /**
     * The secondary button is visible only in the one-week-trial case of renderState, and it buys
     * the same selected product as the primary button.
     */
    private fun onSecondPurchaseClicked() {
        purchaseSelectedProduct()
    }

    /**
     * The dialog is shown on the parent fragment manager under a fixed tag, and the logged event
     * records which view opened it.
     */
    private fun onStartTrialClicked() {
        val dialogFragment = TrialDialogFragment()
        dialogFragment.show(parentFragmentManager, "StartTrialDialogFragment")

        val analyticsEventProperties = EventProperties.of(
            "view", "PremiumProductsBottomSheet"
        )
        Analytics.getInstance(requireContext())
            .logEvent(AnalyticsEvent.OPEN_START_TRIAL_DIALOG, analyticsEventProperties)
    }

    private fun purchaseSelectedProduct() {
        // A click that arrives while the fragment is below STARTED returns here without launching
        // a purchase.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }

        // Yearly takes precedence if checked, monthly comes next, and with neither radio checked
        // this throws.
        if (binding.subs1YearRadio.isChecked) {
            viewModel.launchPurchaseFlow(
                requireActivity(),
                "premium_1_year_subs_google"
            )
        } else if (binding.subs1MonthRadio.isChecked) {
            viewModel.launchPurchaseFlow(
                requireActivity(),
                "premium_1_month_subs_google"
            )
        } else {
            throw IllegalStateException("invalid subscription")
        }
    }

    /**
     * Each row gets the checked drawable when its own radio is checked and the plain one
     * otherwise; this runs on every radio change, so the highlight follows the selection.
     */
    private fun updateProductBackgrounds() {
        // update backgrounds
        binding.subs1YearView.background = ResourceHelper.getDrawable(
            requireContext(),
            if (binding.subs1YearRadio.isChecked) R.drawable.bg_premium_product_checked else R.drawable.bg_premium_product
        )
        binding.subs1MonthView.background = ResourceHelper.getDrawable(
            requireContext(),
            if (binding.subs1MonthRadio.isChecked) R.drawable.bg_premium_product_checked else R.drawable.bg_premium_product
        )
    }

    private fun renderState(uiState: PremiumState) {
        Logger.info("[PREMIUM] PremiumProductsBottomSheet, state=$uiState")

        // no products: just dismiss this bottom sheet
        if (uiState.products.isEmpty()) {
            // When the product map is empty, the sheet closes and nothing else is rendered.
            dismiss()
            return
        }

        // Both the monthly and the yearly ids must be present with a subscription product; if
        // either is missing, a RuntimeException is thrown.
        val monthDetails =
            uiState.products["premium_1_month_subs_google"]?.subscriptionProduct
                ?: throw RuntimeException("not gonna happen")
        val yearDetails =
            uiState.products["premium_1_year_subs_google"]?.subscriptionProduct
                ?: throw RuntimeException("not gonna happen")

        // A null monthly price selects the format that takes only the yearly price; otherwise the
        // format takes the yearly price and then the per-month price as a second argument.
        val pricePerMonth = yearDetails.monthlyPrice
        // The trial variants of each price string are chosen when hasTrialSubscription reports a
        // trial for the current products.
        if (hasTrialSubscription(uiState.products)) {
            binding.subs1YearSubtitle.text = if (pricePerMonth == null) {
                FormatUtils.fromHtml(getString(R.string.premium_product_1_year_trial_subs_price, yearDetails.price))
            } else {
                FormatUtils.fromHtml(getString(R.string.premium_product_1_year_trial_and_monthly_subs_price, yearDetails.price, pricePerMonth))
            }
            binding.subs1MonthSubtitle.text = FormatUtils.fromHtml(
                getString(R.string.premium_product_1_month_trial_subs_price, monthDetails.price)
            )
        } else {
            binding.subs1YearSubtitle.text = if (pricePerMonth == null) {
                FormatUtils.fromHtml(getString(R.string.premium_product_1_year_subs_price, yearDetails.price))
            } else {
                FormatUtils.fromHtml(getString(R.string.premium_product_1_year_and_monthly_subs_price, yearDetails.price, pricePerMonth))
            }
            binding.subs1MonthSubtitle.text = FormatUtils.fromHtml(
                getString(R.string.premium_product_1_month_subs_price, monthDetails.price)
            )
        }

        // update labels
        if (hasTrialSubscription(uiState.products)) {
            binding.explanationNote.text =
                getString(R.string.premium_product_note_subscription_trial)
            binding.subsButton.text = getString(R.string.premium_product_start_trial)

            binding.subsButton.visibility = View.VISIBLE
            binding.subsButtonSecondary.visibility = View.GONE
        } else if (uiState.products.containsKey("1_week_trial")) {
            binding.explanationNote.text = getString(R.string.premium_product_note_trial)

            binding.subsButton.visibility = View.GONE
            binding.subsButtonSecondary.visibility = View.VISIBLE
        } else {
            binding.explanationNote.text = getString(R.string.premium_product_note_subscription)

            binding.subsButton.visibility = View.VISIBLE
            binding.subsButton.text = getString(R.string.premium_product_subscribe)

            binding.subsButtonSecondary.visibility = View.GONE
        }

        // Decided separately from the labels above, so when a trial subscription and the one-week
        // trial product are both present, the primary button and the trial button show together.
        if (uiState.products.containsKey("1_week_trial")) {
            binding.orLabel.visibility = View.VISIBLE
            binding.trialButton.visibility = View.VISIBLE
        } else {
            binding.orLabel.visibility = View.GONE
            binding.trialButton.visibility = View.GONE
        }
    }
}

/*
 * Shows a premium offer dialog built from an inflated binding. Its text and its positive action
 * depend on whether a trial is available. With a trial, the positive button opens
 * TrialDialogFragment and logs an open-trial event. Otherwise it starts PremiumActivity with a
 * scroll extra and logs a redirect event. Both buttons close the dialog themselves.
 */
package app.route;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.binding.TryPremiumDialogBinding;
import app.ui.TrialDialogFragment;

import app.tracking.Analytics;

import pl.meltadex.app.R;
import pl.meltadex.app.premium.PremiumActivity;

import premium.PremiumFeatures;

public class TryPremiumDialogFragment extends DialogFragment {
    /**
     * Set in onCreateDialog and cleared in onDestroyView, so it is null outside that window.
     */
    public TryPremiumDialogBinding binding;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        binding = TryPremiumDialogBinding.inflate(getLayoutInflater(), null, false);

        // Trial availability is read here to pick the text, and read again in onPositiveClicked to
        // pick the action.
        if (PremiumFeatures.Companion.isTrialAvailable()) {
            binding.tryPremiumMessage.setText(R.string.dialog_try_premium_message_trial);
            binding.positiveButton.setText(R.string.dialog_try_premium_positive_button_trial);
        } else {
            // Without a trial, the message keeps the text from the layout, and only the button
            // label changes.
            binding.positiveButton.setText(R.string.dialog_try_premium_positive_button_read_more);
        }

        // These buttons live in the custom view rather than in the dialog's own button slots, so
        // each handler must call dismiss itself.
        binding.positiveButton.setOnClickListener(this::onPositiveClicked);
        binding.negativeButton.setOnClickListener(this::onCancelClicked);

        return new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.dialog_try_premium_title)
                .setView(binding.getRoot())
                .create();
    }

    public final void onCancelClicked(View view) {
        dismiss();
    }

    public final void onPositiveClicked(View view) {
        if (PremiumFeatures.Companion.isTrialAvailable()) {
            // Uses the parent fragment manager rather than this fragment's child manager, so the
            // trial dialog does not depend on this dialog staying open.
            new TrialDialogFragment().show(getParentFragmentManager(), "StartTrialDialogFragment");

            EventProperties properties = EventProperties.of("view", "BuyPremiumDialogFragment");
            Analytics.getInstance(view.getContext())
                    .logEventWithProperties(AnalyticsEvent.OPEN_START_TRIAL_DIALOG, properties);
        } else {
            Intent intent = new Intent(view.getContext(), PremiumActivity.class);
            intent.putExtra("intent:scroll_to_navigation", true);
            startActivity(intent);

            Analytics.getInstance(view.getContext()).logEvent(AnalyticsEvent.REDIRECT_TO_NAVIGATION);
        }
        // Runs on both branches, after the launch and the logging.
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super.onDestroyView() so the fragment stops holding the inflated views.
        binding = null;
    }
}

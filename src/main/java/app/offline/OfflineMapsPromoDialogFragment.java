package app.offline;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.binding.TryPremiumDialogBinding;

import app.ui.TrialDialogFragment;

import pl.meltadex.app.R;
import pl.meltadex.app.premium.PremiumActivity;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.tracking.Analytics;

import premium.PremiumFeatures;

/**
 * Promotes premium offline maps. The button texts and click action depend on isTrialAvailable.
 */
public class OfflineMapsPromoDialogFragment extends DialogFragment {
    public TryPremiumDialogBinding binding;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        binding = TryPremiumDialogBinding.inflate(getLayoutInflater(), null, false);

        binding.positiveButton.setOnClickListener(this::onPositiveClicked);
        binding.negativeButton.setOnClickListener(this::onDismissClicked);

        // With a trial available, the texts offer a trial. Otherwise only the positive button changes
        // to "read more", and the message keeps its layout default.
        if (PremiumFeatures.Companion.isTrialAvailable()) {
            binding.tryPremiumMessage.setText(R.string.dialog_try_premium_message_trial);
            binding.positiveButton.setText(R.string.dialog_try_premium_positive_button_trial);
        } else {
            binding.positiveButton.setText(R.string.dialog_try_premium_positive_button_read_more);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(binding.getRoot().getContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.dialog_try_premium_title)
                .setView(binding.getRoot());

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping binding means the fragment no longer references the inflated views.
        binding = null;
    }

    /**
     * Branches on the same isTrialAvailable check used for the texts, so the action matches the label
     * shown. dismiss() runs after either branch.
     */
    private void onPositiveClicked(View view) {
        if (PremiumFeatures.Companion.isTrialAvailable()) {
            new TrialDialogFragment().show(getParentFragmentManager(), "StartTrialDialogFragment");

            EventProperties eventProps =
                    EventProperties.of(
                            "view", "OfflineMapsDialogFragment"
                    );
            Analytics.getInstance(getActivity()).track(
                    AnalyticsEvent.OPEN_START_TRIAL_DIALOG,
                    eventProps
            );
        } else {
            Intent intent = new Intent(getActivity(), PremiumActivity.class);
            // Asks PremiumActivity to scroll to its offline section.
            intent.putExtra("intent:scroll_to_offline", true);
            startActivity(intent);


            EventProperties eventProps =
                    EventProperties.of(
                            "redirected_from", "preview"
                    );
            Analytics.getInstance(getActivity()).track(
                    AnalyticsEvent.REDIRECT_TO_OFFLINE_MAPS,
                    eventProps
            );
        }

        dismiss();
    }

    private void onDismissClicked(View view) {
        dismiss();
    }
}

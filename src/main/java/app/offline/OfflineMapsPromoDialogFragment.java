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
 * Promotes premium offline maps. The button texts and click action depend on isPremium.
 */
public class OfflineMapsPromoDialogFragment extends DialogFragment {
    public TryPremiumDialogBinding binding;

    @Override
    public Dialog W2(Bundle savedInstanceState) {
        binding = TryPremiumDialogBinding.inflate(v0(), null, false);

        binding.positiveButton.setOnClickListener(this::onPositiveClicked);
        binding.negativeButton.setOnClickListener(this::onDismissClicked);

        // With isPremium true, the texts offer a trial. Otherwise only the positive button changes
        // to "read more", and the message keeps its layout default.
        if (PremiumFeatures.INSTANCE.isPremium()) {
            binding.tryPremiumMessage.setText(R.string.dialog_try_premium_message_trial);
            binding.positiveButton.setText(R.string.dialog_try_premium_positive_button_trial);
        } else {
            binding.positiveButton.setText(R.string.dialog_try_premium_positive_button_read_more);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(binding.getRoot().getContext(), R.style.AppCompatAlertDialogStyle)
                .p(R.string.dialog_try_premium_title)
                .r(binding.getRoot());

        return builder.a();
    }

    @Override
    public void w1() {
        super.w1();
        // Dropping binding means the fragment no longer references the inflated views.
        binding = null;
    }

    /**
     * Branches on the same isPremium check used for the texts, so the action matches the label
     * shown. R2() runs after either branch.
     */
    private void onPositiveClicked(View view) {
        if (PremiumFeatures.INSTANCE.isPremium()) {
            new TrialDialogFragment().f3(B0(), "StartTrialDialogFragment");

            EventProperties eventProps =
                    EventProperties.of(
                            "view", "OfflineMapsDialogFragment"
                    );
            Analytics.getInstance(g0()).track(
                    AnalyticsEvent.OPEN_START_TRIAL_DIALOG,
                    eventProps
            );
        } else {
            Intent intent = new Intent(g0(), PremiumActivity.class);
            // Asks PremiumActivity to scroll to its offline section.
            intent.putExtra("intent:scroll_to_offline", true);
            startActivity(intent);


            EventProperties eventProps =
                    EventProperties.of(
                            "redirected_from", "preview"
                    );
            Analytics.getInstance(g0()).track(
                    AnalyticsEvent.REDIRECT_TO_OFFLINE_MAPS,
                    eventProps
            );
        }

        R2();
    }

    private void onDismissClicked(View view) {
        R2();
    }
}

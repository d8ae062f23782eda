/*
 * Builds the alert dialog shown when the Wi-Fi-only download setting is on and the device is not
 * on Wi-Fi. The positive button opens SettingsActivity, and the negative button only closes the
 * dialog. Both clicks record DISMISS_WIFI_ONLY_DIALOG, with "button" set to "settings" or
 * "cancel". Neither button starts the download, so the user has to ask for it again after changing
 * the setting.
 */
package app.offline;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import pl.meltadex.app.R;
import pl.meltadex.app.settings.SettingsActivity;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.tracking.Analytics;

public class WifiOnlyDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.dialog_wifi_only_title)
                .setMessage(R.string.dialog_wifi_only_content)
                .setPositiveButton(R.string.dialog_wifi_only_positive_button, (dialog, which) -> {
                    // The settings screen is opened before the click is tracked.
                    startActivity(new Intent(getActivity(), SettingsActivity.class));

                    EventProperties eventProps =
                            EventProperties.of(
                                    "button", "settings"
                            );
                    Analytics.getInstance(getActivity()).track(
                            AnalyticsEvent.DISMISS_WIFI_ONLY_DIALOG,
                            eventProps
                    );
                })
                .setNegativeButton(R.string.dialog_wifi_only_negative_button, (dialog, which) -> {
                    EventProperties eventProps =
                            EventProperties.of("button", "cancel");
                    Analytics.getInstance(getActivity()).track(
                            AnalyticsEvent.DISMISS_WIFI_ONLY_DIALOG,
                            eventProps
                    );
                });

        // Built in onCreateDialog so the DialogFragment can build the dialog again when it is
        // recreated.
        return builder.create();
    }
}

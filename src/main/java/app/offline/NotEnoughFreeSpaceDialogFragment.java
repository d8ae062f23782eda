/*
 * Builds an alert dialog saying there is no free space for the download, with a button to open
 * settings and a button to cancel. Each button records the NO_FREE_SPACE analytics event, and the
 * two differ only in the "button" property, "settings" or "cancel". Neither handler starts or
 * retries a download. It is shown by MapDownloadLauncher.showNotEnoughSpace when the xhdpi tiles
 * preference is on.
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

public class NotEnoughFreeSpaceDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.dialog_no_free_space_title)
                .setMessage(R.string.dialog_no_free_space_content)
                .setPositiveButton(R.string.dialog_no_free_space_positive_button, (dialog, which) -> {
                    // Settings are opened first, and the click is then tracked.
                    startActivity(new Intent(getActivity(), SettingsActivity.class));

                    EventProperties eventProps =
                            EventProperties.of(
                                    "button", "settings"
                            );
                    Analytics.getInstance(getActivity()).track(
                            AnalyticsEvent.NO_FREE_SPACE,
                            eventProps
                    );
                })
                .setNegativeButton(R.string.dialog_no_free_space_negative_button, (dialog, which) -> {
                    EventProperties eventProps =
                            EventProperties.of("button", "cancel");
                    Analytics.getInstance(getActivity()).track(
                            AnalyticsEvent.NO_FREE_SPACE,
                            eventProps
                    );
                });

        // The dialog is built here rather than shown directly, so DialogFragment can build it
        // again when the fragment is recreated.
        return builder.create();
    }
}

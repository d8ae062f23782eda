/*
 * Shows a two-button alert saying location is off. The positive button opens the system location
 * source settings, and the negative one leaves dismissal to AlertDialog. Both buttons log the same
 * GPS_DISABLED event and differ only in the "no_gps_button_clicked" value, "settings" or "cancel".
 */
package app.location;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.tracking.Analytics;

import pl.meltadex.app.R;

public class LocationSettingsDialogFragment extends DialogFragment {

    private void onSettingsClicked(DialogInterface dialog, int which) {
        // The settings screen is started before the event is logged, so if starting the activity
        // throws, no event is recorded.
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

        EventProperties params = EventProperties.of("no_gps_button_clicked", "settings");
        Analytics.getInstance(getContext()).logEvent(AnalyticsEvent.GPS_DISABLED, params);
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        EventProperties params = EventProperties.of("no_gps_button_clicked", "cancel");
        Analytics.getInstance(getContext()).logEvent(AnalyticsEvent.GPS_DISABLED, params);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), pl.meltadex.app.R.style.AppCompatAlertDialogStyle);

        builder
            .setTitle(R.string.dialog_no_location_title)
            .setMessage(R.string.dialog_no_location_content)
            .setPositiveButton(R.string.dialog_no_location_positive_button, this::onSettingsClicked)
            .setNegativeButton(R.string.dialog_no_location_negative_button, this::onCancelClicked);

        return builder.create();
    }
}

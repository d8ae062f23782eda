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
import app.analytics.AnalyticsParams;
import app.tracking.Analytics;

import pl.meltadex.app.R;

/**
 * Shown when Play Services is missing; it offers the system location settings.
 */
public class LocationSettingsDialogFragment extends DialogFragment {

    private void onSettingsClicked(DialogInterface dialog, int which) {
        K2(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

        // Both buttons log the same GPS_DISABLED event; only the no_gps_button_clicked value tells
        // them apart.
        AnalyticsParams params = AnalyticsParams.of("no_gps_button_clicked", "settings");
        Analytics.getInstance(g0()).logEvent(AnalyticsEvent.GPS_DISABLED, params);
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        AnalyticsParams params = AnalyticsParams.of("no_gps_button_clicked", "cancel");
        Analytics.getInstance(g0()).logEvent(AnalyticsEvent.GPS_DISABLED, params);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(u2(), pl.meltadex.app.R.style.AppCompatAlertDialogStyle);

        builder
            .p(R.string.dialog_no_location_title)
            .f(R.string.dialog_no_location_content)
            .l(R.string.dialog_no_location_positive_button, this::onSettingsClicked)
            .i(R.string.dialog_no_location_negative_button, this::onCancelClicked);

        return builder.a();
    }
}

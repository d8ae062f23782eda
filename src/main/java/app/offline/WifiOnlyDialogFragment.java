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

/**
 * Both buttons record DISMISS_WIFI_ONLY_DIALOG with the button pressed. Neither button starts a
 * download.
 */
public class WifiOnlyDialogFragment extends DialogFragment {
    @Override
    public Dialog W2(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(u2(), R.style.AppCompatAlertDialogStyle)
                .p(R.string.dialog_wifi_only_title)
                .f(R.string.dialog_wifi_only_content)
                .l(R.string.dialog_wifi_only_positive_button, (dialog, which) -> {
                    // Settings is opened before the event is tracked.
                    startActivity(new Intent(g0(), SettingsActivity.class));

                    EventProperties eventProps =
                            EventProperties.of(
                                    "button", "settings"
                            );
                    Analytics.getInstance(g0()).track(
                            AnalyticsEvent.DISMISS_WIFI_ONLY_DIALOG,
                            eventProps
                    );
                })
                .i(R.string.dialog_wifi_only_negative_button, (dialog, which) -> {
                    EventProperties eventProps =
                            EventProperties.of("button", "cancel");
                    Analytics.getInstance(g0()).track(
                            AnalyticsEvent.DISMISS_WIFI_ONLY_DIALOG,
                            eventProps
                    );
                });

        return builder.a();
    }
}

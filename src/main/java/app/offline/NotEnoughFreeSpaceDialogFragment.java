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
 * Both buttons record NO_FREE_SPACE with the button pressed. The positive button also opens
 * settings.
 */
public class NotEnoughFreeSpaceDialogFragment extends DialogFragment {
    @Override
    public Dialog W2(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(u2(), R.style.AppCompatAlertDialogStyle)
                .p(R.string.dialog_no_free_space_title)
                .f(R.string.dialog_no_free_space_content)
                .l(R.string.dialog_no_free_space_positive_button, (dialog, which) -> {
                    // Settings is opened before the event is tracked, so a tracking failure comes
                    // after navigation.
                    startActivity(new Intent(g0(), SettingsActivity.class));

                    EventProperties eventProps =
                            EventProperties.of(
                                    "button", "settings"
                            );
                    Analytics.getInstance(g0()).track(
                            AnalyticsEvent.NO_FREE_SPACE,
                            eventProps
                    );
                })
                .i(R.string.dialog_no_free_space_negative_button, (dialog, which) -> {
                    EventProperties eventProps =
                            EventProperties.of("button", "cancel");
                    Analytics.getInstance(g0()).track(
                            AnalyticsEvent.NO_FREE_SPACE,
                            eventProps
                    );
                });

        return builder.a();
    }
}

/*
 * Shows a confirmation dialog for stopping navigation. On confirm it finds the RouteFragment in
 * the parent fragment manager and stops it, then closes the dialog. If the caller supplied an
 * intent, it relaunches that intent, and it logs the click. The intent is stored in the fragment
 * arguments under "key:intent" by setIntentArgument.
 */
package app.route;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import pl.meltadex.app.R;
import pl.meltadex.app.routes.RouteFragment;

import app.analytics.AnalyticsEvent;

import app.tracking.Analytics;

public class StopNavigationDialogFragment extends DialogFragment {
    public static StopNavigationDialogFragment newInstance() {
        // Stores a null intent, so confirming stops navigation without starting any activity.
        return newInstance(null);
    }

    public static StopNavigationDialogFragment newInstance(Intent activityCallingIntent) {
        StopNavigationDialogFragment fragment = new StopNavigationDialogFragment();
        // Kept in the arguments bundle so it survives the fragment being recreated.
        fragment.setIntentArgument(activityCallingIntent);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.dialog_stop_navigation_title)
                .setPositiveButton(R.string.dialog_stop_navigation_positive_button, this::onConfirmStopNavigation)
                .setNegativeButton(R.string.dialog_stop_navigation_negative_button, null);
        return builder.create();
    }

    private void onConfirmStopNavigation(DialogInterface dialog, int which) {
        RouteFragment routeFragment = (RouteFragment) getParentFragmentManager().findFragmentById(R.id.route_fragment);
        // If no fragment has R.id.route_fragment, requireNonNull throws, and nothing after it
        // runs.
        Objects.requireNonNull(routeFragment).stopNavigation();
        dismiss();

        // requireArguments throws when arguments were never set. Both newInstance methods always
        // set them, even for a null intent.
        Intent intent = requireArguments().getParcelable("key:intent");
        if (intent != null) {
            intent.putExtra("intent:show_stop_navigation_dialog", false);
            startActivity(intent);
        }

        // The event is logged only after the stop, the dismiss and any relaunch have run.
        Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.CLICK_CONFIRM_STOP_NAVIGATION);
    }

    public void setIntentArgument(Intent intent) {
        Bundle args = new Bundle();
        args.putParcelable("key:intent", intent);
        setArguments(args);
    }
}

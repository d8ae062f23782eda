/*
 * Shows a share confirmation dialog whose body is inflated from a layout. On confirmation it calls
 * an optional ShareTrackListener and logs a share-dialog click event. The sharing work itself is
 * left to the listener.
 */
package pl.meltadex.app.tracks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.tracking.Analytics;

import app.analytics.AnalyticsEvent;

import pl.meltadex.app.R;

public class ShareTrackDialogFragment extends DialogFragment {

    public interface ShareTrackListener {
        void onShare();
    }

    public ShareTrackListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with a null parent because AlertDialog supplies its own container
        // through setView.
        View view = View.inflate(getActivity(), R.layout.fragment_dialog_share_track, null);
        AlertDialog dialog = new AlertDialog.Builder(
                requireContext(), R.style.AppCompatAlertDialogStyle
        )
                .setTitle(R.string.dialog_share_track_title)
                .setPositiveButton(
                        R.string.action_share,
                        (dialogInterface, which) -> onShareConfirmed(dialogInterface, which)
                )
                .setNegativeButton(R.string.dialog_share_track_negative_button, null)
                .setView(view)
                .create();

        return dialog;
    }

    public void setListener(ShareTrackListener listener) {
        this.listener = listener;
    }

    /**
     * The analytics event is logged on every positive click, even when no listener is set, so it
     * counts clicks rather than completed shares.
     */
    private void onShareConfirmed(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onShare();
        }

        Analytics.getInstance(getActivity())
                 .logEvent(AnalyticsEvent.CLICK_SHARE_TRACK_DIALOG);
    }
}

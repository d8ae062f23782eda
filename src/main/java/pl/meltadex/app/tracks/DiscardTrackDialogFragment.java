/*
 * Builds a confirmation dialog for throwing away a track and forwards a positive click to an
 * optional DiscardTrackListener. The title and message depend on whether the track is empty. The
 * discarding itself is left to the listener; without one, confirming only closes the dialog.
 */
package pl.meltadex.app.tracks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import pl.meltadex.app.R;

public class DiscardTrackDialogFragment extends DialogFragment {

    public interface DiscardTrackListener {
        void onDiscard();
    }

    private static final String KEY_IS_EMPTY = "key:is_empty";

    public DiscardTrackListener listener;

    /**
     * The empty flag goes into the fragment arguments, so onCreateDialog can read it again when
     * the framework recreates the dialog.
     */
    public static DiscardTrackDialogFragment newInstance(boolean empty) {

        DiscardTrackDialogFragment dlg = new DiscardTrackDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_EMPTY, empty);
        dlg.setArguments(args);

        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), R.style.AppCompatAlertDialogStyle
        );

        // Missing arguments count as not empty, so a dialog created without newInstance shows the
        // general discard title and message.
        boolean isEmpty = getArguments() != null && getArguments().getBoolean(KEY_IS_EMPTY);
        builder.setTitle(!isEmpty ? R.string.dialog_discard_track_title
                                  : R.string.dialog_discard_empty_track_title)
               .setMessage(!isEmpty ? R.string.dialog_discard_track_message
                                    : R.string.dialog_discard_empty_track_message)
               .setPositiveButton(
                       R.string.dialog_discard_track_positive_button,
                       (dialog, which) -> onDiscardConfirmed(dialog, which)
               )
               .setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    public void setListener(DiscardTrackListener listener) {
        this.listener = listener;
    }

    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onDiscard();
        }
    }

}

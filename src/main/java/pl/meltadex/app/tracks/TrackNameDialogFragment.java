/*
 * Asks for a track name when tracking stops or a track is renamed, with the field prefilled with
 * the current name. On Save it hands the entered text and the track id to a listener.
 */
package pl.meltadex.app.tracks;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import pl.meltadex.app.R;

public class TrackNameDialogFragment extends DialogFragment {

    public enum TrackNameMode {

        STOP_TRACKING,
        RENAME
    }

    public interface OnTrackNameListener {

        public void onTrackNamed(String trackName, long trackId);
    }

    /**
     * Held only in this field, not in the arguments, so a fragment recreated by the system has no
     * listener until setOnTrackNameListener is called again. Without one, Save closes the dialog
     * and the name is dropped.
     */
    public OnTrackNameListener listener;

    /**
     * All three values go into the arguments so they survive fragment recreation; the mode is
     * stored as a Serializable.
     */
    public static TrackNameDialogFragment newInstance(String trackName, long trackId, TrackNameMode mode) {
        TrackNameDialogFragment dialogFragment = new TrackNameDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("pl.meltadex.app.TrackNameDialogFragment.trackName", trackName);
        arguments.putLong("pl.meltadex.app.TrackNameDialogFragment.trackId", trackId);
        arguments.putSerializable("pl.meltadex.app.TrackNameDialogFragment.mode", mode);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        final View dialogView = View.inflate(getActivity(), R.layout.dialog_track_name, null);
        final EditText editor = (EditText) dialogView.findViewById(R.id.track_name);
        editor.setText(getArguments().getString("pl.meltadex.app.TrackNameDialogFragment.trackName"));

        int titleResourceId;
        // Any mode other than STOP_TRACKING, including a missing one, gives the rename title.
        if (TrackNameMode.STOP_TRACKING.equals(getArguments().getSerializable("pl.meltadex.app.TrackNameDialogFragment.mode"))) {
            titleResourceId = R.string.track_stop_and_save;
        } else {
            titleResourceId = R.string.action_rename;
        }

        // Cancel has a null listener and simply dismisses. Save dismisses after saveTrackName
        // runs.
        builder.setTitle(titleResourceId)
                .setView(dialogView)
                .setPositiveButton(R.string.action_save, (dialog, which) -> saveTrackName(editor, dialog, which))
                .setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    /**
     * Hides the keyboard using the editor's window token, then reports the raw text, which may be
     * empty, with the track id from the arguments.
     */
    public final void saveTrackName(EditText editor, DialogInterface dialog, int which) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editor.getWindowToken(), 0);

        if (listener != null) {
            listener.onTrackNamed(editor.getText().toString(), getArguments().getLong("pl.meltadex.app.TrackNameDialogFragment.trackId"));
        }
    }

    public void setOnTrackNameListener(OnTrackNameListener listener) {
        this.listener = listener;
    }
}

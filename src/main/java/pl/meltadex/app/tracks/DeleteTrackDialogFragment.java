/*
 * Shows a confirmation dialog for removing one stored track. When the user confirms, it deletes
 * the track through TrackDataProviderHelper with a sync request, shows a toast, notifies an
 * optional listener and logs an analytics event. Create it with newInstance, because
 * onDeleteConfirmed reads the track id and the calling view name back from the fragment arguments.
 */
package pl.meltadex.app.tracks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.tracking.Analytics;

import app.core.Logger;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;

import pl.meltadex.app.R;

public class DeleteTrackDialogFragment extends DialogFragment {

    public static String KEY_TRACK_ID = "key:track_id";
    public static String KEY_CALLING_VIEW_NAME = "key:calling_view_name";

    public interface DeleteTrackListener {
        void onTrackDeleted();
    };

    /**
     * This is held only as a field, not in the arguments, so a recreated dialog has a null
     * listener until setListener is called again; onDeleteConfirmed tolerates null.
     */
    public DeleteTrackListener listener;

    public static DeleteTrackDialogFragment newInstance(long id, String callingViewName) {
        DeleteTrackDialogFragment dlg = new DeleteTrackDialogFragment();

        Bundle args = new Bundle();
        args.putLong(KEY_TRACK_ID, id);
        args.putString(KEY_CALLING_VIEW_NAME, callingViewName);
        dlg.setArguments(args);

        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), R.style.AppCompatAlertDialogStyle
        );
        // Cancel has no click handler, so it only closes the dialog; only the positive button
        // reaches onDeleteConfirmed.
        builder.setTitle(R.string.dialog_confirm_delete_track_title)
               .setPositiveButton(
                       R.string.dialog_confirm_delete_track_positive_button,
                       (dialog, which) -> onDeleteConfirmed(dialog, which)
               )
               .setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    public void setListener(DeleteTrackListener listener) {
        this.listener = listener;
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        try {
            // deleteTrack throws SQLiteException unless exactly one row changes, for example when
            // the id no longer exists. In that case the toast, listener callback and analytics
            // below are all skipped, and the catch shows the failure toast instead.
            TrackDataProviderHelper.deleteTrack(
                    getActivity(), getArguments().getLong(KEY_TRACK_ID), true
            );

            Toast.makeText(
                    getActivity(), R.string.toast_track_deleted, Toast.LENGTH_LONG
            ).show();

            if(listener != null) {
                listener.onTrackDeleted();
            }

            EventProperties params = EventProperties.of(
                    "view", getArguments().getString(KEY_CALLING_VIEW_NAME)
            );
            Analytics.getInstance(getActivity())
                     .logEventWithParams(AnalyticsEvent.REMOVE_TRACK, params);
        } catch(SQLiteException e) {
            Logger.logThrowableWithMessage(e, "cannot delete track");
            Toast.makeText(
                    getActivity(), R.string.toast_track_not_deleted, Toast.LENGTH_LONG
            ).show();
        }
    }

}

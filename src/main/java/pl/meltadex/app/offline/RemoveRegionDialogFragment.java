/*
 * Asks the user to confirm removing a downloaded region and, on confirmation, hands the list of
 * files to delete to a RemoveRegionListener. The region (as JSON), the file list and the names of
 * overlapping regions all come from the fragment's arguments under the KEY_ constants. When
 * overlapping region names are present, the message lists them. Showing the dialog and confirming
 * the removal each send an analytics event.
 */
package pl.meltadex.app.offline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.analytics.AnalyticsEvent;

import app.core.Logger;

import app.tracking.Analytics;

import java.util.ArrayList;

import pl.meltadex.app.R;
import pl.meltadex.app.api.Region;

public class RemoveRegionDialogFragment extends DialogFragment {
    public static String KEY_REGION = "key:region";
    public static String KEY_FILES_TO_DELETE = "key:files_to_delete";
    public static String KEY_OVERLAPPING_REGION_NAMES = "key:overlapping_region_names";

    /**
     * Not stored in the arguments, so it has to be set again with setListener whenever the
     * fragment is created; while it is null, confirming only logs a message.
     */
    public RemoveRegionListener listener;

    public interface RemoveRegionListener {
        void onRemoveRegions(ArrayList filesToDelete);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must contain the region JSON; the two lists may be missing, and a missing
        // file list is passed on as null.
        Bundle args = getArguments();

        ArrayList filesToDelete = args.getStringArrayList(KEY_FILES_TO_DELETE);
        Region region = Region.fromJson(args.getString(KEY_REGION));
        ArrayList<String> overlappingRegionNames = args.getStringArrayList(KEY_OVERLAPPING_REGION_NAMES);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
            .setTitle(String.format(getString(R.string.dialog_remove_region_confirmation_title), region.getName()))
            .setPositiveButton(R.string.dialog_remove_region_confirmation_positive_button, (dialog, which) -> onConfirmRemove(filesToDelete, dialog, which))
            .setNegativeButton(R.string.cancel, null);

        // With no overlapping regions the dialog shows only its title and buttons.
        if(overlappingRegionNames != null && !overlappingRegionNames.isEmpty()) {
            builder.setMessage(String.format(getString(R.string.dialog_remove_region_confirmation_message), TextUtils.join(", ", overlappingRegionNames)));
        }

        Analytics.getInstance(getActivity()).track(AnalyticsEvent.SHOW_CONFIRM_DELETE_REGION_DIALOG);

        return builder.create();
    }

    public final void onConfirmRemove(ArrayList filesToDelete, DialogInterface dialog, int which) {
        // The event is tracked before the listener check, so it is recorded even when there is no
        // listener to delete the files.
        Analytics.getInstance(getActivity()).track(AnalyticsEvent.REMOVE_REGION);

        if(listener != null) {
            listener.onRemoveRegions(filesToDelete);
        } else {
            Logger.debug("Cant remove regions because interface is null");
        }
    }

    public void setListener(RemoveRegionListener listener) {
        this.listener = listener;
    }
}

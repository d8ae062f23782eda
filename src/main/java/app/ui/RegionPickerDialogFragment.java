/*
 * Shows a dialog that lists the names of the offline regions held by OfflineRegionManager, with a
 * Close button that dismisses it. Names keep the manager's order, and with no item listener the
 * list is display-only.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.offline.OfflineRegionManager;

import pl.meltadex.app.R;
import pl.meltadex.app.api.Region;

public class RegionPickerDialogFragment extends DialogFragment {
    private void onCloseClicked(DialogInterface dialog, int which) {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        // An empty region list still opens the dialog, showing only the Close button.
        List<Region> regions = OfflineRegionManager.getInstance(getActivity()).getRegions();
        ArrayList arrayList = new ArrayList();
        for (Region region : regions) {
            arrayList.add(region.getName());
        }
        // Passing null as the item listener means tapping a region name triggers no action.
        builder.setAdapter(new ArrayAdapter(getActivity(), R.layout.item_region, arrayList), null).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                RegionPickerDialogFragment.this.onCloseClicked(dialog, which);
            }
        });
        return builder.create();
    }
}

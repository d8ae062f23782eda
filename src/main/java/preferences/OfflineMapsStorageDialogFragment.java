package preferences;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.ListPreferenceDialogFragmentCompat;

/**
 * The choice dialog of the offline maps storage preference. The preference is found through the
 * target fragment, which SettingsFragment sets before showing it.
 */
public class OfflineMapsStorageDialogFragment extends ListPreferenceDialogFragmentCompat {

    @NonNull
    public static OfflineMapsStorageDialogFragment newInstance(String key) {
        OfflineMapsStorageDialogFragment fragment = new OfflineMapsStorageDialogFragment();
        Bundle args = new Bundle(1);
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }
}

/*
 * Offers each offline-map directory that DownloadMapsService reports as a list choice, labelled as
 * SD card or device storage with its free space, and stores the directory's absolute path as the
 * value. Every constructor ends in exactly one call to refreshStorageEntries, which can also be
 * called later to rebuild the list.
 */
package pl.meltadex.app.settings;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.ListPreference;

import app.core.Logger;

import app.permission.IoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.meltadex.app.R;
import pl.meltadex.app.offline.DownloadMapsService;

public class OfflineMapsStoragePreference extends ListPreference {

	public OfflineMapsStoragePreference(@NonNull Context context) {
		this(context, null);
	}

	public OfflineMapsStoragePreference(@NonNull Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshStorageEntries();
	}

	public OfflineMapsStoragePreference(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public OfflineMapsStoragePreference(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		refreshStorageEntries();
	}

	/**
	 * Titles and values are built as two lists that stay aligned by index, because a directory is
	 * added to both only after its title is built; if the storage check or free-space lookup
	 * throws a RuntimeException, the directory is logged and left out of both.
	 */
	public void refreshStorageEntries() {
		List<String> entryTitles = new ArrayList<>();
		List<String> entryValues = new ArrayList<>();
		for (File dir : DownloadMapsService.getOfflineDirs(getContext())) {
			try {
				String deviceName = IoUtils.isRemovableStorage(dir) ? getContext().getString(R.string.sd_card) : getContext().getString(R.string.device);
				String title = getContext().getString(R.string.pref_offline_maps_storage_item, deviceName, Formatter.formatFileSize(getContext(), IoUtils.availableBytes(dir)));
				entryValues.add(dir.getAbsolutePath());
				entryTitles.add(title);
			} catch (RuntimeException e) {
				Logger.logThrowableWithMessage(e, "cannot add '%s' storage location", dir);
			}
		}
		// Both arrays are replaced even when empty, so paths from an earlier refresh do not
		// remain.
		setEntries(entryTitles.toArray(new String[0]));
		setEntryValues(entryValues.toArray(new String[0]));
		if (entryTitles.isEmpty()) {
			// no storage locations available, disable the option
			setEnabled(false);
		} else {
			// use the first storage location as the default value
			setEnabled(true);
			// The default only applies when no value has been saved yet; a path already saved is
			// not changed here.
			setDefaultValue(entryValues.get(0));
		}
	}
}

/*
 * Hosts the app's settings screen: the activity sets up the layout and an up button that acts as
 * back, while the nested fragment inflates the preference XML and wires each preference. A change
 * of offline-maps storage goes through a custom dialog and a permission check, and a path that
 * needs permission waits in pendingStoragePath until the permission callback applies it. Consent
 * rows send clicks to a ConsentViewModel, whose events come back to the fragment to open the ad
 * privacy settings, the ad consent form or the Huq dialog. While resumed, the fragment listens for
 * shared-preference changes, refreshes summaries, posts sticky events and tracks each change to a
 * listed key.
 */
package pl.meltadex.app.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;

import de.greenrobot.event.EventBus;

import app.domain.TextHolder;

import app.permission.PermissionsHelper;

import java.util.Objects;

import java.util.Arrays;

import pl.meltadex.app.R;
import pl.meltadex.app.ads.AdsConsentManager;
import pl.meltadex.app.ads.HuqConsentHelper;
import pl.meltadex.app.offline.DownloadMapsService;

import preferences.ConsentViewModel;
import preferences.OfflineMapsStorageDialogFragment;

import app.tracking.Analytics;

public class SettingsActivity extends AppCompatActivity {

	/**
	 * onSharedPreferenceChanged reacts to these keys and reports them to analytics; it ignores a
	 * change to any other key.
	 */
	public static final String[] PREFERENCE_KEYS = {
			"pref:map_tiles_xhdpi",
			"pref:map_tiles_download_wifi_only",
			"pref:offline_maps_storage",
			"pref:personal_data_ads_consent",
			"pref:personal_data_huq_consent",
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// The up arrow enabled in onCreate arrives as android.R.id.home and is routed to back
		// handling, so it leaves the screen the same way the back key does.
		if (item.getItemId() == android.R.id.home) {
			// handle home button as back button
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

		public PermissionsHelper storagePermissionsHelper;
		public OfflineMapsStoragePreference offlineMapsStoragePreference;
		/**
		 * Holds the path chosen while storage permission was missing; checkStorageChange sets it
		 * and applyPendingStoragePath reads it after the grant.
		 */
		public String pendingStoragePath;
		public ConsentViewModel consentViewModel;
		public AdsConsentManager adsConsentManager;

		@Override
		public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// init view model and observe events
			consentViewModel = new ViewModelProvider(this).get(ConsentViewModel.class);
			// The observers are bound to the view lifecycle owner, so they stop when the view is
			// destroyed and are added again for a new view.
			consentViewModel.getOpenAdsPrivacyEvent().observe(getViewLifecycleOwner(), this::openAdsPrivacyForm);
			consentViewModel.getRequestAdsConsentEvent().observe(getViewLifecycleOwner(), this::requestAdsConsent);
			consentViewModel.getHuqConsentEvent().observe(getViewLifecycleOwner(), this::showHuqConsentDialog);
		}

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			setPreferencesFromResource(R.xml.preferences, rootKey);

			// init other preference related stuff
			storagePermissionsHelper = new PermissionsHelper(PermissionsHelper.PermissionType.OFFLINE_MAPS_STORAGE, this, this::applyPendingStoragePath);

			// Offline maps storage path preference
			offlineMapsStoragePreference = Objects.requireNonNull(findPreference("pref:offline_maps_storage"));
			// The summary shows the label of the saved path; ListPreference.getEntry returns null
			// when the saved value matches none of the current entries.
			offlineMapsStoragePreference.setSummary(offlineMapsStoragePreference.getEntry());
			// This listener can reject a new path until storage permission is granted.
			offlineMapsStoragePreference.setOnPreferenceChangeListener(this::checkStorageChange);

			adsConsentManager = new AdsConsentManager(requireActivity());
			Preference pdAdsConsentPreference = Objects.requireNonNull(findPreference("pref:personal_data_ads_consent"));
			Preference pdHuqConsentPreference = Objects.requireNonNull(findPreference("pref:personal_data_huq_consent"));
			// Each consent row is made visible only when its feature is enabled; otherwise this
			// code leaves its visibility as inflated.
			if (AdsConsentManager.isConsentFormEnabled()) {
				pdAdsConsentPreference.setVisible(true);
				pdAdsConsentPreference.setOnPreferenceClickListener(this::onAdsConsentClick);
			}
			if (HuqConsentHelper.isHuqEnabled(requireContext())) {
				pdHuqConsentPreference.setVisible(true);
				pdHuqConsentPreference.setSummary(HuqConsentHelper.hasHuqConsent(requireContext())
						? R.string.pref_personal_data_huq_consent_summary_enabled
						: R.string.pref_personal_data_huq_consent_summary_disabled);
				pdHuqConsentPreference.setOnPreferenceClickListener(this::onHuqConsentClick);
			}

			Preference pdCategoryPreference = Objects.requireNonNull(findPreference("pref:personal_data_category"));
			// The personal-data category is shown only if at least one of the two consent rows was
			// made visible above.
			pdCategoryPreference.setVisible(pdAdsConsentPreference.isVisible() || pdHuqConsentPreference.isVisible());
		}

		@Override
		public void onDisplayPreferenceDialog(Preference preference) {
			// The storage preference uses its own dialog fragment instead of the default list
			// dialog, and the tag lookup keeps a second copy from being shown; setTargetFragment
			// links the dialog to this fragment.
			if ("pref:offline_maps_storage".equals(preference.getKey())) {
				if (getParentFragmentManager().findFragmentByTag("OfflineMapsStoragePreferenceDialogFragment") != null) {
					// do not create the dialog if one already exists
					return;
				}
				OfflineMapsStorageDialogFragment dialog = OfflineMapsStorageDialogFragment.newInstance(preference.getKey());
				dialog.setTargetFragment(this, 0);
				dialog.show(getParentFragmentManager(), "OfflineMapsStoragePreferenceDialogFragment");
			} else {
				super.onDisplayPreferenceDialog(preference);
			}
		}

		/**
		 * Returning true lets the ListPreference save the new path, and false rejects it for now.
		 * Picking the directory already in use passes without a permission check. Otherwise, if
		 * checkPermissions reports missing permission, the path is kept and
		 * applyPendingStoragePath later sets it through setValue, which does not run this listener
		 * again.
		 */
		public final boolean checkStorageChange(Preference preference, Object newValue) {
			String currentValue = DownloadMapsService.getStorageDir(preference.getContext()).getAbsolutePath();
			if (currentValue.equals(newValue) || storagePermissionsHelper.checkPermissions()) {
				return true;
			} else {
				// permissions not granted - wait for the callback to be called
				pendingStoragePath = (String) newValue;
				return false;
			}
		}

		public final boolean onAdsConsentClick(@SuppressWarnings("unused") Preference preference) {
			consentViewModel.triggerAdsConsent();
			return true;
		}

		public final boolean onHuqConsentClick(@SuppressWarnings("unused") Preference preference) {
			consentViewModel.triggerHuqConsent();
			return true;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Listening only between onResume and onPause keeps the callback from running while
			// the fragment is not in the foreground.
			PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onPause() {
			super.onPause();
			PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(this);
		}

		public final void applyPendingStoragePath() {
			// Does nothing when no path is pending.
			if (!TextUtils.isEmpty(pendingStoragePath)) {
				offlineMapsStoragePreference.setValue(pendingStoragePath);
			}
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Unlisted keys return before any summary update, event or analytics call.
			if (!Arrays.asList(PREFERENCE_KEYS).contains(key)) {
				return;
			}
			switch (key) {
				// Refreshes the summary from the new value and calls
				// DownloadMapsService.clearOtherStorageDirs. The case then falls through, so a
				// storage change also posts the same sticky TextHolder event as a tile-density
				// change.
				case "pref:offline_maps_storage":
					ListPreference offlineMapsStoragePreference = Objects.requireNonNull(findPreference(key));
					offlineMapsStoragePreference.setSummary(offlineMapsStoragePreference.getEntry());
					DownloadMapsService.clearOtherStorageDirs(requireContext());
					// fall through
				case "pref:map_tiles_xhdpi":
					// A sticky post keeps the latest TextHolder on the bus, so a subscriber that
					// registers later still receives it.
					EventBus.getDefault().postSticky(new TextHolder(key));
					break;
				case "pref:personal_data_huq_consent": {
					Preference huqConsentPreference = Objects.requireNonNull(findPreference(key));
					huqConsentPreference.setSummary(HuqConsentHelper.hasHuqConsent(requireContext())
							? R.string.pref_personal_data_huq_consent_summary_enabled
							: R.string.pref_personal_data_huq_consent_summary_disabled);
					break;
				}
			}
			// Every listed key reaches this tracking call, including keys with no case above. The
			// value is read from getAll, so a key with no stored value is reported as the string
			// "null" by String.valueOf.
			EventProperties properties = EventProperties.of(key, String.valueOf(sharedPreferences.getAll().get(key)));
			Analytics.getTracker(requireContext()).track(AnalyticsEvent.CHANGE_PREFERENCES, properties);
		}

		public final void openAdsPrivacyForm(Void x) {
			Intent intent = new Intent("com.google.android.gms.settings.ADS_PRIVACY");
			// resolveActivity returns null when no installed app handles this action; a toast is
			// shown then, instead of starting an activity that would fail.
			if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
				startActivity(intent);
			} else {
				Toast.makeText(requireContext(), R.string.toast_ads_consent_error, Toast.LENGTH_SHORT).show();
			}
		}

		public final void requestAdsConsent(Void x) {
			// While the consent manager is still loading, a toast is shown instead of the form.
			if (adsConsentManager.isLoading()) {
				Toast.makeText(requireContext(), R.string.toast_ads_consent_loading, Toast.LENGTH_SHORT).show();
			} else {
				adsConsentManager.show(true, true);
			}
		}

		public final void showHuqConsentDialog(Void x) {
			HuqConsentHelper.showHuqDialog(requireActivity());
		}
	}
}

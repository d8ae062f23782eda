/*
 * Shows the app's settings screen from an XML preference resource and keeps its map-tile and
 * offline-storage controls in step with shared preferences. Changes to those three preferences
 * first pass through confirmPreferenceChange. Depending on the latest consent state from
 * SettingsViewModel, it may reject the change and open a confirmation dialog instead. While the
 * view is at least STARTED, the fragment stores consent updates in consentState and reacts to UI
 * events by showing the ads consent form or opening the account edit URI. The shared-preference
 * listener is registered in onResume and removed in onPause, and each change to a listed key
 * re-syncs the matching widget and is logged to analytics.
 */
package pl.meltadex.app.settings

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import pl.meltadex.app.R
import pl.meltadex.app.ads.AdsManager
import pl.meltadex.app.sync.SyncManager
import se.FormError
import vo.ConsentState
import vo.OfflineMapsStoragePreferenceDialogFragment
import vo.SettingsViewModel
import vo.UiEvent
import wo.ViewInsets
import yo.Analytics
import yo.AnalyticsEvent
import yo.AnalyticsParams

class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Scoped to the host activity, so consent updates and UI events come from the view model
     * instance shared across that activity.
     */
    private val settingsViewModel by activityViewModels<SettingsViewModel>()

    /**
     * Built on first access, which happens in onCreatePreferences; requireActivity throws if this
     * is first read while detached.
     */
    private val adsManager by lazy { AdsManager(requireActivity(), null) }

    /**
     * Assigned in onCreatePreferences, which runs before onResume reads this field and before any
     * change callback uses it.
     */
    private lateinit var offlineMapsStoragePreference: OfflineMapsStoragePreference
    private lateinit var mapTilesDownloadWifiOnlyPreference: SwitchPreferenceCompat
    private lateinit var mapTilesXhdpiPreference: SwitchPreferenceCompat

    /**
     * Last consent value received; it stays null until an update carries a consent, and while null
     * confirmPreferenceChange lets every change through.
     */
    private var consentState: ConsentState? = null

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so widget syncing and analytics only react to
        // preference writes while the screen is resumed.
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
        // Refreshed on every resume because the storage state may have changed while the screen
        // was away.
        offlineMapsStoragePreference.refresh()
    }

    override fun onPause() {
        super.onPause()
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors stop below STARTED and restart on return, so no event is handled
            // while the screen is not visible.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // An update whose consent is null leaves the previous consentState in place.
                    settingsViewModel.consentUpdates().collect { consentUpdate ->
                        consentUpdate.consent?.let { consent ->
                            consentState = consent
                        }
                    }
                }
                launch {
                    settingsViewModel.uiEvents().collect { event ->
                        when (event) {
                            is UiEvent.ShowConsentForm -> {
                                adsManager.requestConsentForm { formError -> showConsentError(formError) }
                            }
                            is UiEvent.OpenAccountEdit -> {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.uri_account_edit)))
                                // Starting only when some activity resolves the intent avoids the
                                // exception startActivity throws when nothing can handle it.
                                if (intent.resolveActivity(requireContext().packageManager) != null) {
                                    startActivity(intent)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        if (preference.key == KEY_OFFLINE_MAPS_STORAGE) {
            // The tag lookup stops a second dialog from stacking on top of one already shown, for
            // example after a quick double tap.
            if (parentFragmentManager.findFragmentByTag(TAG_OFFLINE_MAPS_STORAGE_PREFERENCE_DIALOG) == null) {
                //noinspection deprecation
                OfflineMapsStoragePreferenceDialogFragment.newInstance(preference.key).also { fragment ->
                    fragment.setTargetFragment(this, 0)
                    fragment.show(parentFragmentManager, TAG_OFFLINE_MAPS_STORAGE_PREFERENCE_DIALOG)
                }
            }
        } else {
            // Every other dialog preference falls back to the library's default dialog handling.
            @Suppress("DEPRECATION")
            super.onDisplayPreferenceDialog(preference)
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)

        // Returning false from this listener makes the library discard the new value, so a change
        // that needs confirmation is held back and only the dialog appears. newValue!! throws if
        // the library passes null.
        val preferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
            !confirmPreferenceChange(preference.key, newValue!!)
        }

        findPreference<OfflineMapsStoragePreference>(KEY_OFFLINE_MAPS_STORAGE)!!.also { preference ->
            preference.onPreferenceChangeListener = preferenceChangeListener
            offlineMapsStoragePreference = preference
        }

        findPreference<SwitchPreferenceCompat>(KEY_MAP_TILES_DOWNLOAD_WIFI_ONLY)!!.also { preference ->
            preference.onPreferenceChangeListener = preferenceChangeListener
            mapTilesDownloadWifiOnlyPreference = preference
        }

        findPreference<SwitchPreferenceCompat>(KEY_MAP_TILES_XHDPI)!!.also { preference ->
            preference.onPreferenceChangeListener = preferenceChangeListener
            mapTilesXhdpiPreference = preference
        }

        // This entry is only ever made visible here, when the ads manager reports that privacy
        // options are required; a click then routes through the view model's consent form event.
        val personalDataAdsConsentPreference = findPreference<Preference>(KEY_PERSONAL_DATA_ADS_CONSENT)!!
        if (adsManager.isPrivacyOptionsRequired()) {
            personalDataAdsConsentPreference.isVisible = true
            personalDataAdsConsentPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                settingsViewModel.showConsentForm()
                true
            }
        }

        val personalDataDeleteAccountPreference = findPreference<Preference>(KEY_PERSONAL_DATA_DELETE_ACCOUNT)!!
        // The delete account entry is made visible only when SyncManager returns an account for
        // this context.
        SyncManager.account(requireContext())?.let {
            personalDataDeleteAccountPreference.isVisible = true
            personalDataDeleteAccountPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                settingsViewModel.deleteAccount()
                true
            }
        }

        // The category is shown when at least one of its two entries is visible; with no privacy
        // options and no account, it stays hidden.
        findPreference<Preference>(KEY_PERSONAL_DATA_CATEGORY)!!.also { preference ->
            preference.isVisible = personalDataAdsConsentPreference.isVisible || personalDataDeleteAccountPreference.isVisible
        }
    }

    override fun onCreateRecyclerView(inflater: LayoutInflater, parent: ViewGroup, savedInstanceState: Bundle?): RecyclerView {
        // The library-built list is returned unchanged except for the insets applied to it.
        return super.onCreateRecyclerView(inflater, parent, savedInstanceState).also { recyclerView ->
            ViewInsets.apply(recyclerView, 13)
        }
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // Keys outside PREFERENCE_KEYS and a null preferences object are ignored.
        if (key in PREFERENCE_KEYS && preferences != null) {
            // The stored value is read as text: a Boolean true becomes "true", and a removed key
            // gives "null", which toBoolean turns into false.
            val value = preferences.all[key].toString()
            when (key) {
                // Setting isChecked from the stored value keeps the switch matching writes made
                // outside the switch itself, and it does not run the change listener, so no
                // confirmation dialog is triggered.
                KEY_MAP_TILES_DOWNLOAD_WIFI_ONLY -> mapTilesDownloadWifiOnlyPreference.isChecked = value.toBoolean()
                KEY_MAP_TILES_XHDPI -> mapTilesXhdpiPreference.isChecked = value.toBoolean()
                KEY_OFFLINE_MAPS_STORAGE -> offlineMapsStoragePreference.updateValue(value)
            }
            // Logged for every listed key, including keep-screen-on, which has no widget to sync
            // above.
            Analytics.tracker.log(AnalyticsEvent.CHANGE_PREFERENCES, AnalyticsParams.create(key, value))
        }
    }

    private fun showConsentError(error: FormError?) {
        // The toast needs the view to be at least STARTED and a non-null error; a null error shows
        // nothing.
        if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            if (error != null) {
                Toast.makeText(requireContext(), R.string.toast_ads_consent_error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Returns true when the change is held back until it is confirmed in a dialog.
    private fun confirmPreferenceChange(key: String, newValue: Any): Boolean {
        // Below STARTED the method skips to returning true, so the listener rejects the change
        // without showing any dialog.
        if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            // ConsentState is destructured by position into ads enabled and personalized enabled;
            // a null consentState returns false, so the change is saved at once.
            consentState?.let { (isAdsEnabled, isPersonalizedEnabled) ->
                val (confirmTiles, confirmPersonalized) = when (key) {
                    // The Wi-Fi-only switch never asks about personalization; with ads and
                    // personalization both enabled it yields (true, false).
                    KEY_MAP_TILES_DOWNLOAD_WIFI_ONLY -> listOf(isAdsEnabled, false)
                    KEY_MAP_TILES_XHDPI,
                    KEY_OFFLINE_MAPS_STORAGE -> listOf(isAdsEnabled, isPersonalizedEnabled)
                    else -> listOf(false, false)
                }
                // For example, ads disabled and personalization disabled on the xhdpi key gives
                // (false, false), so the change is saved with no dialog.
                if (!confirmTiles && !confirmPersonalized) {
                    return false
                }
                // The dialog receives the key, the new value as a string and which confirmations
                // to show, and it is hosted by childFragmentManager under a fixed tag.
                OfflineMapsConfirmDialogFragment.newInstance(
                    key,
                    newValue.toString(),
                    confirmTiles,
                    confirmPersonalized
                ).show(childFragmentManager, TAG_OFFLINE_MAPS_CONFIRM)
            } ?: return false
        }
        // Reached once a dialog has been shown or when the view is below STARTED; either way, the
        // change is not saved here.
        return true
    }

    companion object {
        private const val KEY_KEEP_SCREEN_ON = "pref:keep_screen_on"
        private const val KEY_MAP_TILES_XHDPI = "pref:map_tiles_xhdpi"
        private const val KEY_MAP_TILES_DOWNLOAD_WIFI_ONLY = "pref:map_tiles_download_wifi_only"
        private const val KEY_OFFLINE_MAPS_STORAGE = "pref:offline_maps_storage"
        private const val KEY_PERSONAL_DATA_ADS_CONSENT = "pref:personal_data_ads_consent"
        private const val KEY_PERSONAL_DATA_DELETE_ACCOUNT = "pref:personal_data_delete_account"
        private const val KEY_PERSONAL_DATA_CATEGORY = "pref:personal_data_category"
        private const val TAG_OFFLINE_MAPS_STORAGE_PREFERENCE_DIALOG = "OfflineMapsStoragePreferenceDialogFragment"
        private const val TAG_OFFLINE_MAPS_CONFIRM = "OfflineMapsConfirmDialogFragment"

        /**
         * Only membership is checked, in onSharedPreferenceChanged, so the order of keys has no
         * effect on syncing or logging.
         */
        val PREFERENCE_KEYS = listOf(
            KEY_KEEP_SCREEN_ON,
            KEY_MAP_TILES_XHDPI,
            KEY_MAP_TILES_DOWNLOAD_WIFI_ONLY,
            KEY_OFFLINE_MAPS_STORAGE,
            KEY_PERSONAL_DATA_ADS_CONSENT,
            KEY_PERSONAL_DATA_DELETE_ACCOUNT,
        )
    }
}

/*
 * Checks that choices made on the settings screen reach the code that uses them. openSettings
 * builds SettingsActivity from an intent and returns its SettingsFragment;
 * openSettingsFromTheDrawer first takes that intent from MapActivity's navigation drawer.
 * downloadUrl wraps DownloadMapsService's HTTP client with an interceptor that records request
 * URLs, so the tile-density switch can be checked by the package URL it produces. The other tests
 * cover the Wi-Fi-only switch against a cellular network, moving package files when a second
 * storage folder is chosen through a shadowed ContextImpl, and recording the Huq consent.
 */
package pl.meltadex.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import app.offline.MapDownloadLauncher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

import pl.meltadex.app.MapActivity;
import pl.meltadex.app.MapScreen;
import pl.meltadex.app.R;
import pl.meltadex.app.ads.AdsConsentManager;
import pl.meltadex.app.ads.HuqConsentHelper;
import pl.meltadex.app.api.Region;
import pl.meltadex.app.offline.DownloadMapsService;
import pl.meltadex.stub.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The Robolectric application, shared by helpers that read services, storage folders and
     * preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final BackendRule backend = new BackendRule();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsActivity.SettingsFragment openSettings(Intent intent) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The fragment is looked up by its container id in the activity's layout.
        return (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
    }

    private SettingsActivity.SettingsFragment openSettings() {
        return openSettings(new Intent(context, SettingsActivity.class));
    }

    /** Opens Settings with the intent that the map's drawer item starts. */
    private SettingsActivity.SettingsFragment openSettingsFromTheDrawer() {
        MapActivity map = MapScreen.start(new Intent()).get();
        // Selects the drawer's settings item, as a tap would; the activity it starts is only
        // recorded by Robolectric.
        map.onNavigationItemSelected(map.binding.navigationView.getMenu().findItem(R.id.action_settings));
        Intent started = shadowOf(map).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // The recorded intent is replayed as is, so the settings screen is opened exactly as the
        // drawer starts it.
        SettingsActivity.SettingsFragment settings = openSettings(started);
        assertEquals(map.getString(R.string.title_activity_settings), settings.requireActivity().getTitle().toString());
        return settings;
    }

    private void setTransport(int transport) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // A capabilities object holding only the given transport, set on the active network, so
        // code reading the active network's capabilities sees, for example, cellular.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    private static Region region() {
        // A region with one package file, 1234567, which appears at the end of the expected URLs.
        Region region = Region.fromJson("{\"id\":7,\"name\":\"Tatry\",\"files\":[\"1234567\"],\"size\":1000,\"sizeXhdpi\":4000}");
        // Marks every file of the region as still to download, using a new list with the same
        // entries.
        region.setFilesToDownload(new ArrayList<>(region.getFiles()));
        return region;
    }

    /** Starts a download of the region and answers the URL that the service requests. */
    private static String downloadUrl() throws InterruptedException {
        // Created but never started, so startDownload is called directly below.
        DownloadMapsService service = Robolectric.buildService(DownloadMapsService.class).create().get();
        BlockingQueue<String> urls = new LinkedBlockingQueue<>();
        // Replaces the client with a copy carrying an interceptor that records each request URL
        // and then lets the request go on; the queue can be filled from any thread.
        service.httpClient = service.httpClient.newBuilder().addInterceptor(chain -> {
            urls.add(chain.request().url().toString());
            return chain.proceed(chain.request());
        }).build();
        service.startDownload(region());
        // Returns the first recorded URL, or null if none arrives within 10 seconds, which then
        // fails the equality check.
        return urls.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void xhdpiSwitchChangesTheOfflinePackageUrl() throws InterruptedException {
        SwitchPreferenceCompat xhdpi = openSettingsFromTheDrawer().findPreference("pref:map_tiles_xhdpi");
        // The switch is on when settings are first opened, and the package URL then has the xhdpi
        // folder before the file id.
        assertTrue(xhdpi.isChecked());
        assertEquals(backend.server().getUrl() + "/off/xhdpi/1234567", downloadUrl());

        xhdpi.performClick();

        assertFalse(xhdpi.isChecked());
        // A new service built by downloadUrl requests the package without the xhdpi folder once
        // the switch is off.
        assertEquals(backend.server().getUrl() + "/off/1234567", downloadUrl());
    }

    @Test
    public void wifiOnlyStopsADownloadOnMobileDataUntilSwitchedOff() {
        setTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        // Gives StatFs figures for the storage folder, so a free-space query there has numbers to
        // read.
        ShadowStatFs.registerStats(DownloadMapsService.getStorageDir(context), 1000, 1000, 1000);
        // A plain activity only hosts the dialog that the launcher may show.
        AppCompatActivity maps = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DownloadMapsService service = Robolectric.buildService(DownloadMapsService.class).create().get();
        Region region = region();
        MapDownloadLauncher.startDownload(maps, region, service);
        // Commits the dialog's show transaction, so the tag lookup below can find it.
        maps.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(maps.getSupportFragmentManager().findFragmentByTag("WifiOnlyDialogFragment"));
        // On cellular with the switch on, the launcher asks about Wi-Fi and does not start the
        // download.
        assertFalse(service.isDownloading(region));

        SwitchPreferenceCompat wifiOnly = openSettings().findPreference("pref:map_tiles_download_wifi_only");
        wifiOnly.performClick();
        // performClick toggles the switch and stores the new value, which the second launch below
        // reads.
        assertFalse(wifiOnly.isChecked());

        MapDownloadLauncher.startDownload(maps, region, service);
        // The same region on the same network now downloads.
        assertTrue(service.isDownloading(region));
    }

    /** A phone with a memory card: the platform lists a second folder of the app's there. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowCardStorage extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File card = new File(RuntimeEnvironment.getApplication().getCacheDir().getParentFile(), "card/" + type);
            card.mkdirs();
            return new File[] {getExternalFilesDir(type), card};
        }
    }

    @Test
    @Config(shadows = ShadowCardStorage.class)
    public void storageChoiceMovesWherePackagesGo() throws IOException {
        // A package file and a folder are placed in the current storage folder, so the move can be
        // checked afterwards.
        File oldPackage = new File(DownloadMapsService.getStorageDir(context), "1234567");
        assertTrue(oldPackage.createNewFile());
        // A folder there goes with all it holds.
        File oldFolder = new File(DownloadMapsService.getStorageDir(context), "old");
        assertTrue(oldFolder.mkdir() && new File(oldFolder, "1234568").createNewFile());
        SettingsActivity.SettingsFragment settings = openSettings();
        OfflineMapsStoragePreference storage = settings.findPreference("pref:offline_maps_storage");
        storage.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ((androidx.fragment.app.DialogFragment) settings.getParentFragmentManager()
                .findFragmentByTag("OfflineMapsStoragePreferenceDialogFragment")).getDialog();
        // Entry value 1 is the path shown at row 1 of the dialog, and it must differ from the
        // current folder for the test to show a change.
        File chosen = new File(storage.getEntryValues()[1].toString());
        assertNotEquals(chosen, DownloadMapsService.getStorageDir(context));

        // Choosing row 1 in the dialog list is what applies the new folder.
        shadowOf(dialog.getListView()).performItemClick(1);
        idle();

        assertEquals(chosen, DownloadMapsService.getStorageDir(context));
        // The file and the whole folder are gone from the old location after the choice.
        assertFalse(oldPackage.exists());
        assertFalse(oldFolder.exists());
    }

    @Test
    public void huqConsentChosenInSettingsIsRecorded() {
        // The map screen's ads consent flow has run: no consent is required here.
        new AdsConsentManager(Robolectric.buildActivity(AppCompatActivity.class).setup().get()).show(false, false);
        // Lets the consent flow's posted work finish before settings are opened, since the Huq
        // preference's visibility depends on it.
        idle();
        SettingsActivity.SettingsFragment settings = openSettings();
        Preference huq = settings.findPreference("pref:personal_data_huq_consent");
        assertTrue(huq.isVisible());

        huq.performClick();
        idle();
        // The Huq dialog is shown through the activity's fragment manager, not the preference
        // fragment's parent manager used for the storage dialog.
        AlertDialog dialog = (AlertDialog) ((androidx.fragment.app.DialogFragment) settings.requireActivity()
                .getSupportFragmentManager().findFragmentByTag("HuqDialogFragment")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Consent is checked in three places: HuqConsentHelper, the preference summary, and the
        // recording flag in the huq_sourcekit preferences.
        assertTrue(HuqConsentHelper.hasHuqConsent(context));
        assertEquals(context.getString(R.string.pref_personal_data_huq_consent_summary_enabled), huq.getSummary());
        assertTrue(context.getSharedPreferences("huq_sourcekit", Context.MODE_PRIVATE).getBoolean("recording", false));
    }
}

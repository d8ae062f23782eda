/*
 * Exercises offline map downloads under Robolectric: the region list, a download with its
 * foreground notification, reading a downloaded package through MapDataService offline, deleting
 * it, low storage, a failed download and two dialogs. openScreen creates DownloadMapsService,
 * routes bindService to it and starts DownloadMapsActivity, then waits for the regions;
 * clickFirstRegion and downloadFirstRegion build on it. setUp resets app singletons, grants
 * notifications, reports Wi-Fi and registers ample storage; tearDown ends the activity and the
 * service. waitUntil polls up to 1000 times, sleeping 10 ms and idling the main looper each time,
 * and fails if its condition never holds.
 */
package pl.meltadex.app.offline;

import premium.PremiumFeatures;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.domain.MapHolder;
import app.offline.OfflineMapsPromoDialogFragment;
import app.offline.OfflineRegionManager;
import app.ui.RegionPickerDialogFragment;
import de.greenrobot.event.EventBus;
import pl.meltadex.app.R;
import pl.meltadex.app.api.Region;
import pl.meltadex.app.map.GeoUtils;
import pl.meltadex.app.map.MapDataService;
import pl.meltadex.app.map.MapTile;
import pl.meltadex.app.map.WorldPoint;
import pl.meltadex.stub.BackendRule;

/**
 * Offline maps as the app runs them once the premium check has passed: DownloadMapsActivity is
 * started with the explicit intent MapActivity and PremiumActivity use, bound to DownloadMapsService,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadMapsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final BackendRule backend = new BackendRule();
    /**
     * Set by openScreen, or directly by failedDownloadLeavesNoBrokenPackage; tearDown cleans up
     * only what was set.
     */
    private DownloadMapsService service;
    private ActivityController<DownloadMapsActivity> controller;
    private DownloadMapsActivity activity;

    @Before
    public void setUp() {
        // Singletons of the app outlive a test; each test starts from its own application.
        OfflineRegionManager.instance = null;
        // Cleared by reflection, unlike OfflineRegionManager.instance, which is assigned directly.
        ReflectionHelpers.setStaticField(MapDataService.class, "instance", null);
        // Granted so the download's foreground notification may be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        setTransport(NetworkCapabilities.TRANSPORT_WIFI);
        // 100 000 blocks in total, free and available for the storage directory;
        // notEnoughSpaceShowsDialog re-registers it with 1 free block.
        ShadowStatFs.registerStats(DownloadMapsService.getStorageDir(app), 100_000, 100_000, 100_000);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Takes the activity back through pause, stop and destroy in lifecycle order.
            controller.pause().stop().destroy();
        }
        if (service != null) {
            // setupService started the service outside any real binding, so onDestroy is called by
            // hand.
            service.onDestroy();
        }
    }

    private void setTransport(int transport) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        // Attaches the chosen transport to whatever network is currently active.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Gives the condition about 10 s of sleeps plus main-looper idles.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a timeout fails the test here.
        assertTrue(done.getAsBoolean());
    }

    /** Opens the screen as the drawer does once premium is confirmed, and waits for the regions. */
    private void openScreen() throws InterruptedException {
        service = Robolectric.setupService(DownloadMapsService.class);
        // bindService from the activity now connects to this service's binder, so the activity and
        // the test see the same service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadMapsService.class), service.onBind(null));
        // The explicit intent with the "menu" source extra, as the drawer sends it.
        Intent intent = new Intent(app, DownloadMapsActivity.class).putExtra("intent:source", "menu");
        controller = Robolectric.buildActivity(DownloadMapsActivity.class, intent).setup();
        activity = controller.get();
        // Waits until both the regions and the adapter have entries.
        waitUntil(() -> !activity.regions.isEmpty() && activity.regionAdapter.getCount() > 0);
    }

    /** Clicks the first row of the "all regions" section, as the user does to download it. */
    private Region clickFirstRegion() {
        // Row 0 is the section header, so row 1 is the first region.
        int position = 1;
        Region region = activity.regionAdapter.getItem(position).getRegion();
        // performItemClick needs a row view; getView builds one fresh, and the position also
        // serves as the id.
        activity.binding.downloadList.performItemClick(
                activity.regionAdapter.getView(position, null, activity.binding.downloadList), position, position);
        return region;
    }

    private Region downloadFirstRegion() throws InterruptedException {
        Region region = clickFirstRegion();
        // Returns once the service stops reporting the region as downloading, whether the download
        // succeeded or not.
        waitUntil(() -> !service.isDownloading(region));
        return region;
    }

    @Test
    public void regionListComesFromTheStandIn() throws InterruptedException {
        openScreen();

        assertEquals(activity.getString(R.string.menu_maps_offline), activity.getTitle().toString());
        assertEquals(R.string.download_maps_header_all, activity.regionAdapter.getItem(0).getTitleRes());
        Region first = activity.regionAdapter.getItem(1).getRegion();
        assertFalse(first.getFiles().isEmpty());
        assertTrue(first.getSize(true) > 0);
        // The list is cached for offline use.
        assertTrue(new File(app.getFilesDir(), "region.json").exists());
        // The activity's list and the manager singleton agree on the number of regions.
        assertEquals(activity.regions.size(), OfflineRegionManager.getInstance(app).getRegions().size());
    }

    @Test
    public void downloadShowsProgressAndCompletes() throws InterruptedException {
        openScreen();
        Region region = clickFirstRegion();

        // The row turns into a downloading row and the foreground notification shows progress.
        assertTrue(activity.regionAdapter.findDownloadingPosition() >= 0);
        // The click requested a service start, which Robolectric only records; delivering
        // onStartCommand by hand puts the service in the foreground.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadMapsService.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 1);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Foreground id 104, with a progress bar running to 1000.
        assertEquals(104, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(1000, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        waitUntil(() -> !service.isDownloading(region));
        // Every file of the region must be on disk, and row 0 becomes the downloaded section's
        // header.
        assertTrue(DownloadMapsService.listDownloadedFiles(app).containsAll(region.getFiles()));
        assertEquals(R.string.download_maps_header_downloaded, activity.regionAdapter.getItem(0).getTitleRes());
        // The service stops itself once nothing is left to download.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void mapReadsDownloadedRegionOffline() throws InterruptedException {
        openScreen();
        Region region = downloadFirstRegion();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Network is switched off only after the download has finished.
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).setActiveNetworkInfo(null);

        MapDataService mapData = MapDataService.getInstance(app);
        TileCollector collector = new TileCollector();
        EventBus.getDefault().register(collector);
        try {
            for (String file : region.getFiles()) {
                // Each file name is a zoom-10 tile key; multiplying by 16 (2^4) gives a zoom-14
                // tile inside it, e.g. (3, 5) becomes (48, 80).
                WorldPoint tile = GeoUtils.tileFromKey(Long.parseLong(file), 10);
                int x = (int) tile.x * 16, y = (int) tile.y * 16;
                // Tiles: the package image of a zoom-14 tile, as MapTileProvider reads it.
                assertNotNull(mapData.getZipFileForTile(x, y, 14).getEntry(GeoUtils.quadKey(x, y, 14) + ".png"));
                // Nodes: the package's map data, posted tile by tile.
                mapData.requestTile(x, y, 14);
            }
            // Passes once any collected tile has nodes; tiles arrive through onEvent.
            waitUntil(() -> collector.tiles.stream().anyMatch(t -> !t.getNodes().isEmpty()));
        } finally {
            EventBus.getDefault().unregister(collector);
        }
    }

    /**
     * EventBus 2 delivers each posted MapHolder to the public onEvent method by its name; the
     * copy-on-write list lets waitUntil read while events are being added.
     */
    public static class TileCollector {
        public final List<MapTile> tiles = new CopyOnWriteArrayList<>();

        public void onEvent(MapHolder holder) {
            tiles.add(holder.map);
        }
    }

    @Test
    public void deletingRegionFreesItsFiles() throws InterruptedException {
        openScreen();
        Region region = downloadFirstRegion();
        WorldPoint tile = GeoUtils.tileFromKey(Long.parseLong(region.getFiles().get(0)), 10);
        // The package is opened before the delete so the test can check that this handle gets
        // closed.
        ZipFile zip = MapDataService.getInstance(app).getZipFileForTile((int) tile.x, (int) tile.y, 10);

        // The downloaded section's row: its delete button asks first.
        activity.regionAdapter.getView(1, null, activity.binding.downloadList)
                .findViewById(R.id.bt_delete).performClick();
        // Idles so the confirmation dialog is showing before its button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the delete and the list refresh run.
        shadowOf(Looper.getMainLooper()).idle();

        for (String file : region.getFiles()) {
            assertFalse(new File(DownloadMapsService.getStorageDir(app), file).exists());
        }
        assertTrue(DownloadMapsService.listDownloadedFiles(app).isEmpty());
        // The map's open package is closed once it asks for the deleted package again.
        assertNull(MapDataService.getInstance(app).getZipFileForTile((int) tile.x, (int) tile.y, 10));
        // ZipFile.size throws IllegalStateException once the zip is closed, so this shows the
        // handle opened earlier was closed.
        assertThrows(IllegalStateException.class, zip::size);
        // With nothing downloaded, row 0 is the all-regions header again.
        assertEquals(R.string.download_maps_header_all, activity.regionAdapter.getItem(0).getTitleRes());
    }

    @Test
    public void notEnoughSpaceShowsDialog() throws InterruptedException {
        // Only 1 free and 1 available block out of 100, so the region cannot fit and the download
        // is refused with a dialog.
        ShadowStatFs.registerStats(DownloadMapsService.getStorageDir(app), 100, 1, 1);
        openScreen();
        Region region = clickFirstRegion();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("NotEnoughFreeSpaceDialogFragment"));
        // No download was started for the region.
        assertFalse(service.isDownloading(region));
    }

    @Test
    public void failedDownloadLeavesNoBrokenPackage() throws Exception {
        // A host that answers every package with bytes that are no zip.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 200 with a short body that is not a zip.
        broken.createContext("/", exchange -> {
            byte[] body = "not a package".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        // Sets the meltadex.backend property to this server before the service is created.
        System.setProperty("meltadex.backend", "http://127.0.0.1:" + broken.getAddress().getPort());
        try {
            service = Robolectric.setupService(DownloadMapsService.class);
            // A one-file region parsed from JSON, not taken from the region list.
            Region region = Region.fromJson("{\"id\":7,\"name\":\"Broken\",\"files\":[\"1234567\"]}");
            service.startDownload(region);
            waitUntil(() -> !service.isDownloading(region));
        } finally {
            // Stops the server at once, even if waiting failed.
            broken.stop(0);
        }

        // The bad file is removed, nothing counts as downloaded and the error toast has been
        // shown.
        assertFalse(new File(DownloadMapsService.getStorageDir(app), "1234567").exists());
        assertTrue(DownloadMapsService.listDownloadedFiles(app).isEmpty());
        assertEquals(app.getString(R.string.toast_offline_maps_download_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promoButtonOffersTheTrialThatItNames() throws InterruptedException {
        // MapFragment shows this instead of the download screen while offline maps are not
        // available. Once the premium state has loaded (no order, trial unused) a trial can be had.
        waitUntil(PremiumFeatures.Companion::isTrialAvailable);
        // A plain AppCompatActivity is enough to host the dialog's fragment manager.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new OfflineMapsPromoDialogFragment().show(host.getSupportFragmentManager(), "OfflineMapsDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();

        Button positive = ShadowDialog.getLatestDialog().findViewById(R.id.try_premium_positive_button);
        assertEquals(app.getString(R.string.dialog_try_premium_positive_button_trial), positive.getText().toString());
        positive.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The trial button opens StartTrialDialogFragment in the same host and starts no activity.
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("StartTrialDialogFragment"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void regionPickerListsCachedRegions() throws InterruptedException {
        // Fetches the regions straight through OfflineRegionManager, with no download screen.
        OfflineRegionManager regions = OfflineRegionManager.getInstance(app);
        regions.fetchRegions();
        waitUntil(() -> !regions.getRegions().isEmpty());

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new RegionPickerDialogFragment().show(host.getSupportFragmentManager(), "RegionPickerDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // One list entry per cached region, the first one being that region's name.
        assertEquals(regions.getRegions().size(), dialog.getListView().getAdapter().getCount());
        assertEquals(((Region) regions.getRegions().get(0)).getName(), dialog.getListView().getAdapter().getItem(0));
    }
}

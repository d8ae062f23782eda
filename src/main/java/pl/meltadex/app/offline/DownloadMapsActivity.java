/*
 * Shows the offline map regions in sections and lets the user download, cancel, view or remove
 * them. onStart binds DownloadMapsService and registers for EventBus events. Once the service
 * connects, loadRegions fetches regions from the API, or from the OfflineRegionManager cache when
 * offline or on failure. buildRegionList then asks the service for each region's state and fills
 * the adapter. Row clicks and adapter callbacks start downloads through MapDownloadLauncher behind
 * a permission gate, cancel downloads, or open a removal dialog that keeps files other downloaded
 * regions still use.
 */
package pl.meltadex.app.offline;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLngBounds;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.binding.DownloadMapsBinding;
import app.binding.FragmentDownloadMapsBinding;
import app.core.Logger;
import app.domain.TextHolder;
import app.domain.DataChangedEvent;
import de.greenrobot.event.EventBus;
import app.offline.MapDownloadLauncher;
import app.offline.OfflineRegionManager;
import app.permission.NetworkUtils;
import app.permission.PermissionsHelper;
import app.tracking.Analytics;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.meltadex.app.MapActivity;
import pl.meltadex.app.R;
import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.Region;
import pl.meltadex.app.settings.SettingsActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DownloadMapsActivity extends AppCompatActivity implements
        RegionListAdapter.RegionActionListener, RemoveRegionDialogFragment.RemoveRegionListener
{

    public DownloadMapsBinding binding;
    /**
     * Permission check for offline downloads; its callback starts whatever region is waiting in
     * pendingRegion.
     */
    public PermissionsHelper downloadGate;
    /**
     * Region the user tapped while the permission check failed; held until the gate's callback
     * runs, then cleared.
     */
    public Region pendingRegion;

    public RegionListAdapter regionAdapter;
    public ApiService apiService;
    /**
     * Raw Region list from the API or the cache; buildRegionList and confirmDeleteRegion both
     * iterate it.
     */
    public List regions;
    public DownloadMapsService downloadService;
    /**
     * Set from bindService's return value and updated by the connection callbacks; onStop reads it
     * to decide whether to unbind.
     */
    public boolean serviceBound;
    /**
     * Keeps the automatic scroll to the downloading row to once per activity instance, even though
     * buildRegionList runs repeatedly.
     */
    public boolean sectionScrolled;
    /**
     * Read by showProgressRunnable so a delayed post becomes a no-op once loading has finished.
     */
    public boolean loading;

    // Shows the progress bar only if loading is still running after the delay.
    public final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (loading && binding != null) {
                binding.regionsProgress.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Regions are loaded only after the service connects, because buildRegionList queries
     * downloadService for every region.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceBound = true;
            downloadService = ((DownloadMapsService.LocalBinder) service).getService();
            loadRegions();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            downloadService = null;
            serviceBound = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DownloadMapsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        apiService = ApiService.Factory.createApiService();

        regions = new ArrayList();

        binding.regionsEmptyList.tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadMapsActivity.this.onRetryClick(view);
            }
        });

        regionAdapter = new RegionListAdapter(this);
        regionAdapter.setListener(this);
        binding.downloadList.setAdapter(regionAdapter);
        binding.downloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                DownloadMapsActivity.this.onRegionItemClick(parent, view, position, id);
            }
        });

        // A confirmation dialog restored by the fragment manager under the same tag used in
        // confirmDeleteRegion is pointed at this activity instance.
        RemoveRegionDialogFragment existingDialog =
                (RemoveRegionDialogFragment) getSupportFragmentManager()
                        .findFragmentByTag("ConfirmDeleteRegionDialog");
        if (existingDialog != null) {
            existingDialog.setListener(this);
        }

        Fragment downloadFragment = getSupportFragmentManager()
                .findFragmentById(R.id.download_maps_fragment);
        // requireNonNull fails fast if the layout has no download_maps_fragment; the lambda
        // resumes a deferred download through startPendingDownload.
        downloadGate = new PermissionsHelper(PermissionsHelper.PermissionType.OFFLINE_MAPS_DOWNLOAD, Objects.requireNonNull(downloadFragment), () -> DownloadMapsActivity.this.startPendingDownload());

        // The "intent:source" extra is also read by up navigation, row-click analytics and
        // scrollToNotifiedSection to detect launches from a notification.
        EventProperties properties = EventProperties.of(
                "source", getIntent().getStringExtra("intent:source"));
        Analytics.getInstance(this).logEvent(AnalyticsEvent.OPEN_DOWNLOAD_MAPS_ACTIVITY,
                properties);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.download_maps, menu);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        Intent intent = new Intent(this, DownloadMapsService.class);
        // Storing bindService's result lets onStop unbind even if onServiceConnected has not run
        // yet.
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Sticky registration delivers any pending sticky event right away, such as the TextHolder
        // handled in onEvent.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
        // Unbind whenever bindService in onStart accepted the binding.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    public void onEvent(TextHolder event) {
        // Removing the sticky event stops it from being delivered again on the next registerSticky
        // in onStart; only the rows are redrawn, the list is not rebuilt.
        EventBus.getDefault().removeStickyEvent(TextHolder.class);
        regionAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the whole section list on the main thread, since buildRegionList changes the
     * adapter and reads the list view.
     */
    public void onEventMainThread(DataChangedEvent event) {
        buildRegionList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);

            // A notification launch that is the task root has no parent activity behind it, so a
            // back stack with the parent is built; otherwise normal up navigation is used.
            if (upIntent != null && isTaskRoot() && "notification".equals(
                    getIntent().getStringExtra("intent:source"))) {
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
            } else {
                NavUtils.navigateUpFromSameTask(this);
            }

            return true;
        } else if (id == R.id.action_download_maps_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);

            EventProperties properties = EventProperties.of("view", "DownloadMapsActivity");
            Analytics.getInstance(this).logEvent(AnalyticsEvent.CLICK_SETTINGS,
                    properties);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRemoveRegions(ArrayList fileIds) {
        // File IDs come from the confirmation dialog, which receives them from
        // confirmDeleteRegion.
        downloadService.deleteRegionFiles(fileIds);
    }

    @Override
    public void onRemoveRequested(RegionItem region) {
        confirmDeleteRegion(region.getRegion());

        EventProperties properties = EventProperties.of(
                "region_name", region.getRegion().getName(),
                "section", region.getFilter().toString());
        Analytics.getInstance(this).logEvent(AnalyticsEvent.CLICK_REMOVE_REGION,
                properties);
    }

    @Override
    public void onCancelRequested(RegionItem region) {
        downloadService.cancelDownload(region.getRegion());

        EventProperties properties = EventProperties.of(
                "region_name", region.getRegion().getName(),
                "section", region.getFilter().toString());
        Analytics.getInstance(this).logEvent(AnalyticsEvent.CLICK_CANCEL_DOWNLOAD_REGION,
                properties);
    }

    /**
     * Does not remove the posted showProgressRunnable; clearing loading is what makes a later run
     * of it do nothing.
     */
    public final void hideLoading() {
        binding.regionsProgress.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * Online: shows the delayed progress bar and requests regions, caching a successful result.
     * Offline, or after a failed request: uses cached regions. An empty cache shows the empty view
     * with a message for the case.
     */
    public final void loadRegions() {
        if (NetworkUtils.isOnline(this)) {
            showLoading();
            apiService.getOfflineRegions(new Callback() {
                public void loadedRegions(List loadedRegions, Response response) {
                    hideLoading();
                    // Saving the fresh list lets a later offline open, or a failed request, still
                    // show these regions.
                    OfflineRegionManager.getInstance(DownloadMapsActivity.this).saveRegions(
                            loadedRegions);

                    regions = loadedRegions;
                    buildRegionList();
                }

                @Override
                public void failure(RetrofitError error) {
                    Logger.logThrowableWithMessage(error, "cannot load regions");

                    EventProperties properties = EventProperties.of(
                            "error_message", "cannot load regions");
                    Analytics.getInstance(DownloadMapsActivity.this).logEvent(AnalyticsEvent.OFFLINE_MAPS_ERROR,
                            properties);

                    hideLoading();
                    // Falls back to the last cached list so a network error still shows known
                    // regions.
                    regions = OfflineRegionManager.getInstance(DownloadMapsActivity.this).getRegions();
                    if (!regions.isEmpty()) {
                        buildRegionList();
                    } else {
                        binding.regionsEmptyList.emptyTextView.setText(
                                getString(R.string.problem_during_getting_regions));
                        binding.downloadList.setEmptyView(binding.regionsEmptyList.getRoot());
                    }
                }

                @Override
                public void success(Object loadedRegions, Response response) {
                    // Retrofit's untyped Callback passes the body as Object; it is cast to List
                    // and handled by loadedRegions.
                    loadedRegions(((List) loadedRegions), response);
                }
            });
        } else {
            regions = OfflineRegionManager.getInstance(this).getRegions();
            if (!regions.isEmpty()) {
                buildRegionList();
            } else {
                binding.regionsEmptyList.emptyTextView.setText(
                        getString(R.string.toast_no_internet_connection));
                binding.downloadList.setEmptyView(binding.regionsEmptyList.getRoot());
            }
        }
    }

    /**
     * Clearing pendingRegion after launching means a repeated gate callback does not start the
     * same download twice.
     */
    public final void startPendingDownload() {
        if (pendingRegion != null) {
            MapDownloadLauncher.startDownload(this, pendingRegion, downloadService);
            pendingRegion = null;
        }
    }

    /**
     * Marks each region with the files it still lacks. Example: files [a,b,c] with [a,c] already
     * downloaded gives filesToDownload [b]. The downloaded size is read only when nothing is
     * missing. Rows go in this order: an in-bounds header and regions near the intent bounds, a
     * downloaded header and downloaded regions, then an all header and every region. A region can
     * appear in several sections, each with its own filter. Empty sections get no header, but the
     * all section is always added.
     */
    public final void buildRegionList() {
        List downloadedRegions = new ArrayList();
        List allRegions = new ArrayList();
        LatLngBounds bounds = getIntent().getParcelableExtra("intent:bounds");

        for (Region region : (List<Region>) regions) {
            ArrayList missingFiles = new ArrayList(region.getFiles());
            // Copying region.getFiles() first means removeAll changes only the local copy, not the
            // region's own file list.
            missingFiles.removeAll(downloadService.getDownloadedFiles());
            region.setFilesToDownload(missingFiles);

            region.setDownloading(downloadService.isDownloading(region));

            if (region.getFilesToDownload().isEmpty()) {
                region.setDownloadedSize(downloadService.getDownloadedSize(region));
            }

            if (region.isDownloaded()) {
                downloadedRegions.add(new RegionItem(region,
                        RegionItem.RegionFilter.DOWNLOADED));
            }

            allRegions.add(new RegionItem(region, RegionItem.RegionFilter.ALL));
        }

        List items = new ArrayList();

        List foundRegions = OfflineRegionManager.getInstance(this).findRegionsNear(bounds, 3);
        if (!foundRegions.isEmpty()) {
            items.add(new RegionItem(R.string.download_maps_header_in_bounds));

            for (Region region : (List<Region>) foundRegions) {
                items.add(new RegionItem(region, RegionItem.RegionFilter.IN_BOUNDS));
            }
        }

        if (!downloadedRegions.isEmpty()) {
            items.add(new RegionItem(R.string.download_maps_header_downloaded));
            items.addAll(downloadedRegions);
        }

        items.add(new RegionItem(R.string.download_maps_header_all));
        items.addAll(allRegions);

        // Clearing before addAll replaces the contents, so repeated rebuilds from events do not
        // stack duplicate rows.
        regionAdapter.clear();
        regionAdapter.addAll(items);

        // Runs after the adapter is filled so the downloading row's position exists.
        scrollToNotifiedSection();
    }

    /**
     * Example: a region with files [a,b,c], while another downloaded region holds [b,x], gives
     * fileIds [a,c] and lists that region as overlapping. If every file is shared, fileIds ends up
     * empty, so the dialog gets the full file list and the overlapping names. Otherwise it gets
     * only the unique files and no names.
     */
    public final void confirmDeleteRegion(Region region) {
        ArrayList fileIds = new ArrayList(region.getFiles());
        ArrayList<String> overlappingRegionNames = new ArrayList<>();

        // Files shared with other downloaded regions must not be deleted.
        for (Region listedRegion : (List<Region>) regions) {
            // Compares by reference, so only other Region objects in the list are excluded; only
            // downloaded regions protect their files.
            if (listedRegion != region && listedRegion.isDownloaded()) {
                fileIds.removeAll(listedRegion.getFiles());
                if (!Collections.disjoint(listedRegion.getFiles(), region.getFiles())) {
                    overlappingRegionNames.add(listedRegion.getName());
                }
            }
        }

        Bundle args = new Bundle();
        args.putString(RemoveRegionDialogFragment.KEY_REGION, region.toJson());
        if (fileIds.isEmpty()) {
            args.putStringArrayList(RemoveRegionDialogFragment.KEY_FILES_TO_DELETE, new ArrayList(region.getFiles()));
            args.putStringArrayList(RemoveRegionDialogFragment.KEY_OVERLAPPING_REGION_NAMES, overlappingRegionNames);
        } else {
            args.putStringArrayList(RemoveRegionDialogFragment.KEY_FILES_TO_DELETE, fileIds);
        }

        RemoveRegionDialogFragment dialogFragment = new RemoveRegionDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.setListener(this);
        dialogFragment.show(getSupportFragmentManager(), "ConfirmDeleteRegionDialog");
    }

    /**
     * Only for notification launches, and only once. The list jumps to the downloading row only
     * when that row lies outside the visible range, so a visible row does not cause a jump.
     */
    public final void scrollToNotifiedSection() {
        if (regionAdapter != null && !sectionScrolled
                && "notification".equals(getIntent().getStringExtra("intent:source"))) {
            int downloadingPos = regionAdapter.findDownloadingPosition();
            if (downloadingPos < binding.downloadList.getFirstVisiblePosition()
                    || downloadingPos > binding.downloadList.getLastVisiblePosition()) {
                binding.downloadList.setSelection(downloadingPos);
            }
            sectionScrolled = true;
        }
    }

    public final void showLoading() {
        // The 500 ms delay keeps the progress bar from flashing when the request returns quickly;
        // loading is set at once so the runnable knows the request is still pending.
        binding.regionsProgress.postDelayed(showProgressRunnable, 500);
        loading = true;
    }

    /**
     * Clicks on regions already downloading are ignored. A region with no missing files opens
     * MapActivity at its bounds. Otherwise the click is logged and the download starts, or it is
     * deferred until the permission gate reports back.
     */
    private void onRegionItemClick(AdapterView parent, View view, int position, long id) {
        RegionItem item = regionAdapter.getItem(position);
        Region region = item.getRegion();

        if (!downloadService.isDownloading(region)) {
            EventProperties properties = EventProperties.of(
                    "region_name", region.getName(),
                    "section", item.getFilter().toString(),
                    "source", getIntent().getStringExtra("intent:source"));

            if (region.getFilesToDownload().size() == 0) {
                Intent showIntent = new Intent(this, MapActivity.class);
                showIntent.setAction("pl.meltadex.app.show_region");
                showIntent.putExtra("bounds", region.getBounds());
                startActivity(showIntent);

                Analytics.getInstance(this).logEvent(
                        AnalyticsEvent.CLICK_SHOW_DOWNLOADED_REGION,
                        properties);
            } else {
                Analytics.getInstance(this).logEvent(
                        AnalyticsEvent.CLICK_DOWNLOAD_REGION,
                        properties);

                // If the check fails, the region is stored so the gate's callback can start it
                // later through startPendingDownload.
                if (downloadGate.checkPermissions()) {
                    MapDownloadLauncher.startDownload(this, region, downloadService);
                } else {
                    pendingRegion = region;
                }
            }
        }
    }

    public final void onRetryClick(View view) {
        // Runs the same online and offline branches as the first load, so the empty view can be
        // replaced by a list or a new message.
        loadRegions();
        Analytics.getInstance(this).logPlainEvent(
                AnalyticsEvent.CLICK_TRY_AGAIN_DOWNLOAD_MAPS);
    }

    /**
     * Nested fragment that only inflates its layout binding and adds no behavior of its own.
     */
    public static class DownloadMapsFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            FragmentDownloadMapsBinding binding = FragmentDownloadMapsBinding.inflate(inflater, container, false);
            return binding.getRoot();
        }
    }
}

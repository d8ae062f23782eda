package pl.meltadex.app.map;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import analytics.AnalyticsEvent;
import analytics.AnalyticsParams;

import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import pl.meltadex.app.R;
import pl.meltadex.app.offline.DownloadMapsActivity;
import pl.meltadex.app.offline.DownloadMapsService;
import pl.meltadex.app.premium.PremiumManager;

import tracking.AnalyticsTracker;

import utils.NetworkState;
import utils.SystemUtils;

/**
 * Screen layer adding offline maps-related features to Google Map.
 * They include:
 * - indicating zooming out too far with an overlay,
 * - offline maps downloading promo.
 * <p>
 * When a downloaded region is visible but the zoom level is below 10 or above 16,
 * a {@link Snackbar} asking to change the zoom level is shown.
 * When no downloaded region is visible, a {@link Snackbar} informing about it
 * and suggesting offline maps downloading is shown.
 * When zooming out below level 10, overlays of the downloaded regions are shown.
 */
class PremiumMapAccessibilityLayer implements DefaultLifecycleObserver, Observer {

    /**
     * Root view of the content layer.
     */
    public final View view;

    /**
     * Map the overlays are added to.
     */
    public final v6.c_2 overlayManager;

    /**
     * Indicates whether the "zoom in, out" {@link Snackbar} was shown.
     */
    public boolean zoomMessageShown;

    /**
     * Indicates whether the "regions not available" {@link Snackbar} was shown.
     */
    public boolean noRegionsMessageShown;

    /**
     * Currently shown tile overlays, with {@code Long} key being region ID.
     */
    public final x.d_2<x6.e_2> tileOverlays;

    /**
     * Popup asking to change the zoom level.
     */
    public Snackbar zoomSnackbar;

    /**
     * Popup informing that no downloaded region is visible.
     */
    public Snackbar noRegionsSnackbar;

    /**
     * Identifiers of downloaded offline regions.
     */
    public List<String> offlineRegionIds;

    /**
     * Indicates whether the tile overlays are visible.
     */
    public boolean overlaysVisible;

    public PremiumMapAccessibilityLayer(View view, v6.c_2 overlayManager) {
        this.view = view;
        this.overlayManager = overlayManager;
        this.zoomMessageShown = false;
        this.noRegionsMessageShown = false;
        this.tileOverlays = new x.d_2<>();
        // This is a snapshot of the downloaded region IDs. refreshTileOverlays reloads it, and
        // update() reads whatever was loaded last.
        this.offlineRegionIds = DownloadMapsService.getDownloadedRegionIds(view.getContext());
        this.overlaysVisible = false;
    }

    @Override
    public void a(LifecycleOwner owner) {
        androidx.lifecycle.c_2.d(this, owner);
    }

    @Override
    public void b(LifecycleOwner owner) {
        androidx.lifecycle.c_2.a(this, owner);
    }

    @Override
    public void d(LifecycleOwner owner) {
        androidx.lifecycle.c_2.c(this, owner);
    }

    /**
     * Stops observing network state changes.
     */
    @Override
    public void e(LifecycleOwner owner) {
        NetworkState.get(view.getContext()).o(this);
    }

    @Override
    public void onChanged(Object o) {
        // The observed value must be a Boolean. A null would fail when onNetworkChanged negates
        // it.
        onNetworkChanged((Boolean) o);
    }

    @Override
    public void f(LifecycleOwner owner) {
        androidx.lifecycle.c_2.b(this, owner);
    }

    /**
     * Starts observing network state changes and refreshes the overlays.
     */
    @Override
    public void g(LifecycleOwner owner) {
        NetworkState.get(view.getContext()).k(this);
        refreshTileOverlays();
    }

    /**
     * Hides "no regions found" hint.
     */
    public final void hideNoRegionsSnackbar() {
        if (noRegionsSnackbar != null) {
            noRegionsSnackbar.x();
        }
    }

    /**
     * Hides "zoom out too far" hint.
     */
    public final void hideZoomSnackbar() {
        if (zoomSnackbar != null) {
            zoomSnackbar.x();
        }
    }

    /**
     * Hides all the snackbars.
     */
    public void hideSnackbars() {
        hideZoomSnackbar();
        hideNoRegionsSnackbar();
    }

    /**
     * Handler for available network changes.
     *
     * @param connected indicates whether the network was connected or disconnected
     */
    public void onNetworkChanged(Boolean connected) {
        // if offline, refresh overlays
        if (!connected) {
            // Overlays are rebuilt only on going offline, because update() hides them whenever the
            // device is online.
            refreshTileOverlays();
        }
        // for both cases, check the state with latest camera data
        update(overlayManager.h().o,
                overlayManager.i(), true);
    }

    /**
     * Sets whether overlays are visible.
     *
     * @param visible whether overlays are visible
     */
    public final void setOverlaysVisible(boolean visible) {
        // Repeated calls with an unchanged value leave the overlays untouched. overlaysVisible
        // also decides the initial visibility of overlays added later in refreshTileOverlays.
        if (overlaysVisible == visible) {
            return;
        }
        for (int i = 0; i < tileOverlays.p(); i++) {
            tileOverlays.q(i).b(visible);
        }
        this.overlaysVisible = visible;
    }

    /**
     * Shows the {@link Snackbar} with a message and action.
     */
    public final void showNoRegionsSnackbar() {
        // The duration is 10000 ms, so ten seconds.
        noRegionsSnackbar = Snackbar.make(view,
                R.string.snackbar_offline_maps_zoom_message_no_regions,
                10000)
                .setAction(R.string.snackbar_offline_maps_zoom_action,
                        view -> openDownloadMaps(view));
        noRegionsSnackbar.W();
    }

    /**
     * Opens Offline Maps download activity.
     *
     * @param view view which triggered the action
     */
    private void openDownloadMaps(View view) {
        // Non-premium users get no response from the action. update() only shows this snackbar to
        // premium users anyway.
        if (!PremiumManager.getInstance().isPremium(this.view.getContext())) {
            return;
        }
        Intent intent = new Intent(view.getContext(), DownloadMapsActivity.class);
        // The bounds visible on the map are passed along, so the download screen opens on the same
        // area.
        intent.putExtra("intent:bounds", overlayManager.j().b().r);
        intent.putExtra("intent:source", "snackbar");
        view.getContext().startActivity(intent);

        AnalyticsParams params = AnalyticsParams.of(
                "source", "snackbar");
        AnalyticsTracker.get(view.getContext()).logEventWithParams(
                AnalyticsEvent.CLICK_DOWNLOAD_MAPS, params);
    }

    /**
     * Shows the {@link Snackbar} asking to change the zoom level.
     *
     * @param zoom current zoom level
     */
    public final void showZoomSnackbar(float zoom) {
        int messageId;
        if (zoom < 10) {
            messageId = R.string.snackbar_offline_maps_zoom_message_lower_zoom;
        } else {
            messageId = R.string.snackbar_offline_maps_zoom_message_higher_zoom;
        }
        zoomSnackbar = Snackbar.make(view,
                messageId,
                10000);
        zoomSnackbar.W();
    }

    /**
     * Triggers update of this layer.
     *
     * @param zoom    current zoom level
     * @param type    current map type
     * @param refresh indicates whether visible layer data should be refreshed or
     *                should the gated behavior be used.
     */
    public void update(float zoom, int type, boolean refresh) {
        // Any one of these disables the layer: a map type other than 0, an online device, or a
        // non-premium user. Both hints and all overlays are then hidden.
        if (type != 0
                || SystemUtils.isOnline(view.getContext())
                || !PremiumManager.getInstance().isPremium(view.getContext())) {
            // do not bother when online already
            hideSnackbars();
            setOverlaysVisible(false);
            return;
        }
        // A refresh clears the "shown" flags, so either hint may appear again. Without a refresh,
        // each hint is shown once per state and not re-shown while the state holds.
        if (refresh) {
            zoomMessageShown = false;
            noRegionsMessageShown = false;
        }
        // Overlays are visible only strictly below zoom 10. For example, 9.9 shows them and 10.0
        // hides them.
        setOverlaysVisible(zoom < 10);
        LatLngBounds bounds = overlayManager.j().b().r;
        boolean found = false;
        for (String id : this.offlineRegionIds) {
            // Each ID is parsed as a long and mapped to its zoom-10 tile. A non-numeric ID throws
            // NumberFormatException and ends the update.
            LatLngBounds regionBounds = TileUtils.tileBounds(
                    TileUtils.regionTile(Long.parseLong(id), 10), 10);
            if (TileUtils.intersects(bounds, regionBounds)) {
                found = true;
                break;
            }
        }
        if (found) { // anything found, show/hide zoomSnackbar depending on the zoom
            hideNoRegionsSnackbar();
            noRegionsMessageShown = false;
            // The accepted range is 10 to 16 inclusive. For example, 16.5 shows the hint once, and
            // it is not repeated until zoom returns into range or a refresh occurs.
            if (zoom < 10 || zoom > 16) {
                if (!zoomMessageShown) {
                    zoomMessageShown = true;
                    showZoomSnackbar(zoom);
                }
            } else {
                hideZoomSnackbar();
                zoomMessageShown = false;
            }
        } else {
            hideZoomSnackbar();
            zoomMessageShown = false;
            // The hint is shown once. It is cleared only when a region becomes visible or a
            // refresh occurs.
            if (!noRegionsMessageShown) {
                noRegionsMessageShown = true;
                showNoRegionsSnackbar();
            }
        }
    }

    /**
     * Updates the on-map overlays.
     */
    public final void refreshTileOverlays() {
        // The IDs are reloaded first, so both the removal and addition passes work from the
        // current downloads.
        offlineRegionIds = DownloadMapsService.getDownloadedRegionIds(view.getContext());
        // remove abandoned, going backwards so that removals do not shift unvisited entries
        for (int i = tileOverlays.p() - 1; i >= 0; i--) {
            long regionId = tileOverlays.l(i);
            if (!offlineRegionIds.contains(String.valueOf(regionId))) {
                // The overlay is removed from the map before its entry is dropped; otherwise it
                // would stay drawn with no reference left to remove it.
                tileOverlays.f(regionId).a();
                tileOverlays.n(regionId);
            }
        }
        // add missing
        for (String regionIdString : offlineRegionIds) {
            long regionId = Long.parseLong(regionIdString);
            // Existing overlays are kept, so each region has at most one overlay.
            x6.e_2 overlay = tileOverlays.f(regionId);
            if (overlay != null) {
                continue;
            }
            Tile regionTile = TileUtils.regionTile(Long.parseLong(regionIdString), 10);
            // New overlays take the current overlaysVisible value, because setOverlaysVisible
            // returns early when the value has not changed and would never update them.
            overlay = overlayManager.b(new GroundOverlayOptions()
                    .positionFromBounds(TileUtils.tileBounds(regionTile, 10))
                    .image(x6.c_2.a("tile_offline_zoom_8.png"))
                    .b1(overlaysVisible)
                    .c1(-1000));
            tileOverlays.m(regionId, overlay);
        }
    }
}

/*
 * Manages offline-map overlays and hint snackbars while the map uses the offline layer, the device
 * is offline and the offline-maps feature is enabled. Each downloaded region is a file id holding
 * a level-10 quad key, shown as a ground overlay keyed by that number. onStart subscribes to
 * connectivity and reloads regions, and onStop unsubscribes. Each connectivity change runs
 * updateForZoom. That method decides overlay visibility and which snackbar to show. The shown
 * flags keep a snackbar from reappearing until they are reset.
 */
package pl.meltadex.app.map;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.snackbar.Snackbar;

import app.permission.ConnectivityMonitor;
import app.permission.NetworkUtils;

import java.util.List;

import pl.meltadex.app.R;
import pl.meltadex.app.offline.DownloadMapsActivity;
import pl.meltadex.app.offline.DownloadMapsService;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;

import app.tracking.Analytics;

import premium.PremiumFeatures;

import androidx.collection.LongSparseArray;

public class OfflineMapsSnackbarPresenter implements
		DefaultLifecycleObserver,
		Observer
{
	public final GoogleMap map;
	/**
	 * Maps a quad key, parsed from a downloaded file id, to the GroundOverlay added for it.
	 */
	public final LongSparseArray overlays;
	public final View view;
	/**
	 * Each entry must parse as a long. A non-numeric id throws NumberFormatException in
	 * refreshOverlays and updateForZoom.
	 */
	public List<String> offlineIds;
	public boolean overlaysVisible;
	public Snackbar zoomSnackbar;
	public Snackbar noRegionsSnackbar;
	public boolean zoomSnackbarShown;
	public boolean noRegionsSnackbarShown;

	public OfflineMapsSnackbarPresenter(final View view, final GoogleMap map)
	{
		this.view = view;
		this.map = map;
		zoomSnackbarShown = false;
		noRegionsSnackbarShown = false;
		overlays = new LongSparseArray();
		offlineIds = DownloadMapsService.listDownloadedFiles(view.getContext());
		overlaysVisible = false;
	}

	/**
	 * Connectivity updates arrive here after observe(this) in onStart; a non-Boolean value throws.
	 */
	@Override
	public void onChanged(Object o)
	{
		onConnectivityChanged((Boolean) o);
	}

	public final void refreshOverlays()
	{
		offlineIds = DownloadMapsService.listDownloadedFiles(view.getContext());
		// The loop walks backwards because removing an entry shifts the indices after it.
		for (int i = overlays.size() - 1; i >= 0; i--) {
			long id = overlays.keyAt(i);
			if (!offlineIds.contains(String.valueOf(id))) {
				((GroundOverlay) overlays.get(id)).remove();
				overlays.remove(id);
			}
		}
		for (String offlineId : offlineIds) {
			long tileKey = Long.parseLong(offlineId);
			// Overlays already on the map are kept, so repeated refreshes add only newly
			// downloaded regions.
			if (overlays.get(tileKey) != null) {
				continue;
			}
			WorldPoint tilePoint = GeoUtils.tileFromKey(
					Long.parseLong(offlineId), 10);
			// New overlays take the current overlaysVisible state. Their z-index of -1000 draws
			// them beneath map overlays with a higher z-index.
			GroundOverlay overlay = map.addGroundOverlay(new GroundOverlayOptions()
					.positionFromBounds(GeoUtils.tileBounds(tilePoint, 10))
					.image(BitmapDescriptorFactory.fromAsset("tile_offline_zoom_8.png"))
					.visible(overlaysVisible)
					.zIndex(-1000.0f));
			overlays.put(tileKey, overlay);
		}
	}

	public final void showZoomSnackbar(float zoom)
	{
		// Below zoom 10 the message asks for a lower zoom, otherwise a higher one. The snackbar
		// lasts 10000 ms.
		zoomSnackbar = Snackbar
				.make(view, zoom < 10.0f
								? R.string.snackbar_offline_maps_zoom_message_lower_zoom
								: R.string.snackbar_offline_maps_zoom_message_higher_zoom,
						10000);
		zoomSnackbar.show();
	}

	public final void showNoRegionsSnackbar()
	{
		noRegionsSnackbar = Snackbar
				.make(view, R.string.snackbar_offline_maps_zoom_message_no_regions, 10000)
				.setAction(R.string.snackbar_offline_maps_zoom_action, this::onDownloadClick);
		noRegionsSnackbar.show();
	}

	public final void setOverlaysVisible(boolean visible)
	{
		// When the state is unchanged, the method returns without touching any overlay.
		if (overlaysVisible == visible) {
			return;
		}
		for (int i = 0; i < overlays.size(); i++) {
			((GroundOverlay) overlays.valueAt(i)).setVisible(visible);
		}
		overlaysVisible = visible;
	}

	public void updateForZoom(float zoom, int layerId, boolean resetShownFlags)
	{
		// The offline layer reports map type 0. Any other layer, an online device or a disabled
		// feature hides both snackbars and the overlays.
		if (layerId != 0
				|| NetworkUtils.isOnline(view.getContext())
				|| !PremiumFeatures.OFFLINE_MAPS.isEnabled()) {
			dismissSnackbars();
			setOverlaysVisible(false);
			return;
		}
		if (resetShownFlags) {
			zoomSnackbarShown = false;
			noRegionsSnackbarShown = false;
		}
		// Region outlines are shown only when zoomed out below 10, where offline tiles are not
		// drawn.
		setOverlaysVisible(zoom < 10.0f);
		final LatLngBounds currentBounds = map.getProjection().getVisibleRegion().latLngBounds;
		// The first downloaded region intersecting the viewport decides the outcome. At zoom 8
		// this shows the zoom snackbar once; at zoom 12 it dismisses the snackbar.
		for (String offlineId : offlineIds) {
			WorldPoint tilePoint = GeoUtils.tileFromKey(Long.parseLong(offlineId), 10);
			if (!GeoUtils.boundsIntersect(currentBounds, GeoUtils.tileBounds(tilePoint, 10))) {
				continue;
			}
			dismissNoRegionsSnackbar();
			noRegionsSnackbarShown = false;
			// The usable zoom range is 10 to 16 inclusive. Outside it, the zoom snackbar is shown
			// once until the flags are reset.
			if (zoom < 10.0f || zoom > 16.0f) {
				if (!zoomSnackbarShown) {
					zoomSnackbarShown = true;
					showZoomSnackbar(zoom);
				}
			} else {
				dismissZoomSnackbar();
				zoomSnackbarShown = false;
			}
			return;
		}
		// This point is reached only when no downloaded region overlaps the visible area.
		dismissZoomSnackbar();
		zoomSnackbarShown = false;
		if (!noRegionsSnackbarShown) {
			noRegionsSnackbarShown = true;
			showNoRegionsSnackbar();
		}
	}

	@Override
	public void onStart(@NonNull LifecycleOwner owner)
	{
		// Pairs with removeObserver in onStop; also reloads regions downloaded meanwhile.
		ConnectivityMonitor.getInstance(view.getContext())
				.observeForever(this);
		refreshOverlays();
	}

	@Override
	public void onStop(@NonNull LifecycleOwner owner)
	{
		ConnectivityMonitor.getInstance(view.getContext())
				.removeObserver(this);
	}

	public final void dismissZoomSnackbar()
	{
		if (zoomSnackbar != null) {
			zoomSnackbar.dismiss();
		}
	}

	public final void dismissNoRegionsSnackbar()
	{
		if (noRegionsSnackbar != null) {
			noRegionsSnackbar.dismiss();
		}
	}

	public void dismissSnackbars()
	{
		dismissZoomSnackbar();
		dismissNoRegionsSnackbar();
	}

	public final void onDownloadClick(View v)
	{
		if (!PremiumFeatures.OFFLINE_MAPS.isEnabled()) {
			return;
		}
		Intent intent = new Intent(v.getContext(), DownloadMapsActivity.class);
		// The visible bounds are passed so the download screen can start at the current view.
		intent.putExtra("intent:bounds", map.getProjection().getVisibleRegion().latLngBounds);
		intent.putExtra("intent:source", "snackbar");
		v.getContext().startActivity(intent);
		EventProperties properties =
				EventProperties.of("source", "snackbar");
		Analytics.getInstance(v.getContext())
				.logEvent(AnalyticsEvent.CLICK_DOWNLOAD_MAPS, properties);
	}

	/**
	 * Regions are reloaded only on going offline. resetShownFlags is always true, so each change can
	 * show the snackbars again.
	 */
	public void onConnectivityChanged(Boolean isConnected)
	{
		if (!isConnected) {
			refreshOverlays();
		}
		// Current camera zoom and map type are read here because the connectivity event carries
		// neither.
		final float zoom = map.getCameraPosition().zoom;
		updateForZoom(zoom, map.getMapType(), true);
	}
}

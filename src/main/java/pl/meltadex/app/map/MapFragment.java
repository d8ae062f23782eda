/*
 * Shows the app's map screen inside a Google Maps support fragment. It draws node markers from
 * downloaded tiles, the user's position with an accuracy circle, and caller-supplied markers and
 * polylines, and it moves the camera according to location and compass input. onCreate restores
 * the camera and layer into initialCamera, either from saved state or from preferences. Once the
 * map is ready, setupMap configures it, applies initialCamera and attaches any markers, polylines
 * and node that were queued while map was null. When the camera goes idle, loadTilesForCamera
 * requests missing tiles for zoom 11 to 14; the tiles come back as MapHolder events and are kept
 * in tileCache together with their markers. The map mode is not held in a field but in the
 * location button's fixed and aligned flags, which applyMapMode changes and which the location and
 * heading callbacks read.
 */
package pl.meltadex.app.map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import app.binding.InfoContentsBinding;
import app.binding.MapBinding;

import messages.MapClickedEvent;
import app.domain.NamedNode;
import app.domain.NodeHolder;
import messages.RoutesChangedEvent;
import app.domain.TrackStateChangedEvent;
import app.domain.MapHolder;

import app.core.Logger;

import app.permission.FormatUtils;
import app.permission.MathUtils;
import app.permission.PermissionsHelper;
import app.permission.ConnectivityMonitor;
import common.DrawableUtils;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import app.location.LocationPermissionsHelper;
import app.location.LocationRequestMode;
import app.location.LocationTracker;

import app.ui.PremiumLiveDataKt;

import app.offline.OfflineMapsPromoDialogFragment;
import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;

import app.tracking.Analytics;
import premium.PremiumFeatures;

import pl.meltadex.app.MapActivity;
import pl.meltadex.app.R;
import pl.meltadex.app.ads.HuqConsentHelper;
import pl.meltadex.app.api.Node;
import pl.meltadex.app.navigation.NavigationFragment;
import pl.meltadex.app.offline.DownloadMapsActivity;

/**
 * The fragment registers itself as the handler for the map, location, sensor, layout, layer dialog
 * and tile provider callbacks it implements. Because of this, all those events reach one object
 * that owns binding, map and the marker state.
 */
public class MapFragment extends Fragment
        implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter, LocationTracker.LocationCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnInfoWindowCloseListener, GoogleMap.OnCameraMoveStartedListener, OrientationSensor.OrientationListener, MapLayout.TouchListener, LayerPickerDialog.OnLayerSelectedListener, MapTileProvider.TileCallback {

    /**
     * No field stores the mode. getMapMode derives it from the location button's fixed and aligned
     * flags, and applyMapMode sets those flags.
     */
    public enum MapMode {
        NORMAL,
        FOLLOW,
        COMPASS
    }

    /**
     * onCreate uses this as the camera target when neither saved state nor preferences provide
     * one.
     */
    public final static LatLng DEFAULT_LOCATION = new LatLng(49.417438, 20.387763);

    /**
     * setupMap applies this camera. onCreate builds it, and moveCameraInternal replaces it while
     * map is still null.
     */
    public CameraPosition initialCamera;
    /**
     * Node to show once the map exists. It is set by showNodeMarker while map is null or restored
     * in onCreate, consumed at the end of setupMap, and dropped by clearSelectedMarker.
     */
    public Node pendingNode;
    public boolean pendingNodeCenter;
    /**
     * Screen x of the latest touch reported by MapLayout through onTouch. onInfoWindowClick uses
     * it to locate the tap inside the info window.
     */
    public float lastTapX;

    public MapBinding binding;

    /**
     * Selected layer id, kept even while the map does not exist so that setupMap can apply it.
     * Type 0 means the app's own tile overlay.
     */
    public int mapType;
    public GoogleMap map;
    public LocationPermissionsHelper locationHelper;

    /**
     * Holds PolylineHolder objects; an id from addPolyline is the holder's index plus one.
     * hidePolyline removes only the map object and leaves the holder in the list, so later ids
     * keep their positions.
     */
    public List polylines;
    /**
     * Holds MarkerHolder objects, indexed the same way as polylines: an id from addMarker is the
     * index plus one.
     */
    public List markers;
    public OfflineMapsSnackbarPresenter offlineMapsPresenter;
    /**
     * Maps each zoom level from 11 to 14 to a Hashtable that goes from a tile's quadKey, cast to
     * int, to its MapTile. Each cached MapTile also carries the markers drawn for its nodes.
     */
    public Hashtable tileCache;
    /**
     * Set when compass mode starts. The next heading then animates the camera to the location with
     * tilt instead of only rotating it, and until that happens onLocationChanged does not
     * recenter.
     */
    public boolean compassAnimationPending;

    /**
     * updateTileOverlays creates this provider and mainOverlay only for type 0, and only once.
     */
    public MapTileProvider tileProvider;
    public TileOverlay mainOverlay;

    public Circle accuracyCircle;
    public Marker selectedMarker;
    public Marker myLocationMarker;
    public boolean cameraMoving;
    /**
     * Cleared while navigation draws its own arrow. updateLocationMarker requires both this flag
     * and an enabled location button before it shows the marker and the circle.
     */
    public boolean locationMarkerVisible = true;

    /**
     * Inflated once in setupMap and reused for every info window. onInfoWindowClick reads the
     * measured widths of its root and its route button.
     */
    public InfoContentsBinding infoWindowBinding;

    /**
     * Overlay used for every type other than 0. It is created lazily and only hidden, never
     * removed, when switching back to type 0.
     */
    public TileOverlay layerOverlay;

    /**
     * Called by locationHelper after permission is granted. It reruns the button logic so the map
     * can start following, then shows the consent dialog if HuqConsentHelper decides it is needed.
     */
    private void handleLocationGrantedWithAds() {
        handleLocationButtonClick();
        HuqConsentHelper.showConsentDialogIfNeeded(requireActivity());
    }

    /**
     * Reruns the button logic even without permission. updateLocationButton then leaves the button
     * disabled, so with GPS on the user sees the waiting toast; with GPS off, location settings
     * are requested.
     */
    private void handleLocationDenied() {
        handleLocationButtonClick();
    }


    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            // Disable location following if user has dragged the map.
            setMapMode(MapMode.NORMAL);
        }

        // Hide OSM attribution while the map is moving.
        binding.osmAttribution.setVisibility(View.INVISIBLE);
        // The tile provider receives the viewport as soon as a move starts, not only during
        // onCameraMove.
        updateVisibleBounds();
        // cameraMoving is set when a move starts and cleared in onCameraIdle when the camera goes idle. While
        // it is set, onCameraBearingChanged ignores sensor bearings, so they do not fight the
        // move.
        cameraMoving = true;
    }

    /**
     * Snaps to a whole zoom level. For example, zoom 12.6 minus 1 gives 11.6, which Math.round
     * turns into 12; the long result is widened to float for zoomTo.
     */
    public final void onZoomOutClick(View button) {
        GoogleMap map = this.map;
        map.animateCamera(CameraUpdateFactory.zoomTo(Math.round(map.getCameraPosition().zoom - 1.0)));
    }

    /**
     * A location request is registered only when permission and GPS are both present; otherwise
     * the button is refreshed so it shows as disabled. onResume calls this, and onPause removes
     * the request again.
     */
    public final void requestLocationIfPossible() {
        if (locationHelper.hasPermissions()
                && LocationTracker.getInstance(getActivity()).isGpsEnabled()) {
            LocationTracker.getInstance(getActivity()).addRequest(LocationRequestMode.MAP, this);
        } else {
            updateLocationButton();
        }
    }

    @Override
    public void onLayerSelected(MapLayer layerType) {
        // The same layer property goes with both events: one is logged before the change and one
        // after it.
        final EventProperties props = EventProperties.of("layer_type", layerType.toString());
        Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.CLICK_CHANGE_LAYER, props);
        setMapType(layerType.getId());
        Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.CHANGED_LAYERS, props);
    }

    @Override
    public void onInfoWindowClose(Marker marker) {
        // selectedMarker is only an invisible anchor for the info window, so closing the window
        // removes it from the map. Afterwards the closed marker's Node is posted as a NodeHolder
        // event.
        if (selectedMarker != null) {
            selectedMarker.remove();
        }

        de.greenrobot.event.EventBus.getDefault().post(new NodeHolder((Node) marker.getTag()));
    }

    @Override
    public void onPause() {
        removeLocationListener();
        // The orientation listener is added only in the aligned state, by applyMapMode or
        // onResume, so it is removed only in that state.
        if (binding.locationButton.isAligned()) {
            OrientationSensor.getInstance(getActivity()).removeListener(this);
        }
        super.onPause();
    }

    /**
     * id is the 1-based value from addMarker. The holder removes its marker but stays in the list,
     * so the other ids still resolve to their own holders.
     */
    public void hideMarker(int id) {
        ((MarkerHolder) markers.get(id - 1)).remove();
    }

    public void hidePolyline(int id) {
        ((PolylineHolder) polylines.get(id - 1)).remove();
    }

    /**
     * Re-adding the overlay with the same provider makes the map request the visible tiles again.
     * This does nothing when the map is missing, the overlay was never created, or another layer
     * is shown.
     */
    public final void recreateTileOverlay() {
        if (map == null || mainOverlay == null || !mainOverlay.isVisible()) {
            return;
        }

        mainOverlay.remove();
        // zIndex -900 matches updateTileOverlays, so the new overlay sits below the circle and
        // polylines, whose z-index is not set here.
        mainOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider).zIndex(-900.0F));
    }

    /**
     * Keeps the current target and zoom and animates bearing and tilt to 0 over 250 ms.
     */
    public final void resetCameraToNorth() {
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(map.getCameraPosition().target)
                .zoom(map.getCameraPosition().zoom)
                .bearing(0.0F)
                .tilt(0.0F)
                .build()), 250, null);
    }

    /**
     * Never animates, so a switch to NORMAL through this path leaves the camera's bearing as it
     * is.
     */
    public void setMapMode(MapMode mode) {
        applyMapMode(mode, false);
    }

    @Override
    public void onDelayedRefresh() {
        // Tile provider callback that shows the loading label. binding is null after
        // onDestroyView, so the check keeps late callbacks from touching views.
        if (binding != null) {
            binding.loadingLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves between modes by changing the location button's flags and adding or removing the
     * orientation listener. Each case returns early when its mode is already active.
     */
    public void applyMapMode(MapMode mode, boolean animate) {
        switch (mode) {
            case NORMAL:
                // Leaving a locked state clears both flags, drops the sensor listener if it was
                // aligned and refreshes the navigation button. The north reset happens only when
                // animate is true.
                binding.locationButton.clearPendingFix();
                if (binding.locationButton.isLocked()) {
                    if (binding.locationButton.isAligned()) {
                        OrientationSensor.getInstance(getActivity()).removeListener(this);
                    }
                    binding.locationButton.setFixed(false);
                    binding.locationButton.setAligned(false);
                    updateNavigationVisibility(false);
                }
                if (animate) {
                    resetCameraToNorth();
                }
                break;
            // When the button is not yet fixed, heading updates stop and the camera animates to
            // the last location with tilt 0 and bearing 0, which is north-up. At least zoom 16 is
            // used.
            case FOLLOW:
                if (!binding.locationButton.isFixed()) {
                    if (binding.locationButton.isAligned()) {
                        OrientationSensor.getInstance(getActivity()).removeListener(this);
                    }
                    binding.locationButton.setFixed(true);
                    animateToLocation(0, 0);
                    updateNavigationVisibility(false);
                }
                break;
            case COMPASS:
                // Without an orientation sensor, compass mode falls back to FOLLOW through
                // setMapMode. With a sensor, the listener is added together with the last known
                // location.
                if (!binding.locationButton.isAligned()) {
                    if (OrientationSensor.getInstance(getActivity()).hasSensor()) {
                        binding.locationButton.setAligned(true);
                        OrientationSensor.getInstance(getActivity()).addListener(this, LocationTracker.getInstance(getActivity()).getLastLocation());
                        compassAnimationPending = true;
                        updateNavigationVisibility(false);
                    } else {
                        setMapMode(MapMode.FOLLOW);
                    }
                }
                break;
        }
    }

    /**
     * Returning null keeps the map's default window frame, and the map then asks getInfoContents
     * for the contents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is paired with onPause, which removes the location request and orientation listener
        // added here.
        requestLocationIfPossible();
        if (LocationTracker.getInstance(getActivity()).getLastLocation() != null) {
            // The marker is redrawn at once only when a location is already known; otherwise it
            // waits for onLocationChanged.
            refreshLocationMarker();
        }
        // Restores the sensor listener that onPause removed when compass mode was active.
        if (binding.locationButton.isAligned()) {
            OrientationSensor.getInstance(getActivity()).addListener(this, LocationTracker.getInstance(getActivity()).getLastLocation());
        }
        updateOverlayZoom();
    }

    /**
     * The field is stored even when map is null, so setupMap can apply it later. The assignment
     * comes first because updateTileOverlays reads this.mapType while map.getMapType() still
     * returns the old type.
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;

        if (map != null && map.getMapType() != mapType) {
            // Overlays only need to swap when switching to or from type 0, the app's own tiles. A
            // change between other types only calls map.setMapType.
            if (mapType == 0 || map.getMapType() == 0) {
                updateTileOverlays();
                if (offlineMapsPresenter != null) {
                    offlineMapsPresenter.updateForZoom(map.getCameraPosition().zoom, mapType, true);
                }
            }
            map.setMapType(mapType);

            // The download button and the full attribution alpha apply only to type 0.
            binding.downloadMapsButtonWrapper.setVisibility(mapType == 0 ? View.VISIBLE : View.GONE);

            updateMapAlpha();
        }
    }

    @Override
    public void onHeadingChanged(float bearing) {
        // Sensor bearings are ignored while a move is in progress; onCameraIdle clears the flag
        // again.
        if (cameraMoving) {
            return;
        }

        // The first heading after entering compass mode animates to the location with tilt 45 and
        // clears the pending flag. After that, headings only rotate the camera.
        if (compassAnimationPending) {
            animateToLocation(45, bearing);
            compassAnimationPending = false;
        } else if (Math.abs(map.getCameraPosition().bearing - bearing) > 0.1) {
            CameraPosition position = CameraPosition.builder(map.getCameraPosition())
                    .bearing(bearing)
                    .build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is written before the map exists. onCreate then falls back to the default
        // center, zoom 11 and map type 0, even if the preferences hold another layer.
        if (map != null) {
            // These keys are read back in onCreate.
            outState.putParcelable("state:camera_location", map.getCameraPosition().target);
            outState.putFloat("state:camera_zoom", map.getCameraPosition().zoom);
            outState.putInt("state:map_type", map.getMapType());

            // The selected node is saved only while its info window is open. onCreate reads the
            // string back with Node.fromString.
            if (hasSelectedMarker() && selectedMarker.getTag() != null) {
                outState.putString("state:info_window_state", selectedMarker.getTag().toString());
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Same 1-based lookup as hideMarker. This call and the other per-id setters work on the
     * holder, whether or not its marker is already attached to the map.
     */
    public void setMarkerIcon(int id, BitmapDescriptor bitmap) {
        ((MarkerHolder) markers.get(id - 1)).setIcon(bitmap);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration delivers the most recent sticky event of each subscribed type right
        // away, so state posted before onStart still reaches the map. onStop unregisters.
        de.greenrobot.event.EventBus.getDefault().registerSticky(this);
    }

    public void setMarkerPosition(int id, LatLng latLng) {
        ((MarkerHolder) markers.get(id - 1)).setPosition(latLng);
    }

    public void setMarkerRotation(int id, float rotation) {
        ((MarkerHolder) markers.get(id - 1)).setRotation(rotation);
    }

    /**
     * While navigating, the navigation arrow stands in for the location marker and its accuracy circle.
     */
    public void setLocationMarkerVisible(boolean visible) {
        locationMarkerVisible = visible;
        // Applies the new visibility immediately, using the last known location.
        refreshLocationMarker();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only logs the tap on the user's own marker. That marker never gets a tag here, so the
        // next check consumes the click.
        if (androidx.core.util.ObjectsCompat.equals(marker.getId(), myLocationMarker.getId())) {
            Analytics.getInstance(getContext()).logEvent(AnalyticsEvent.CLICK_MY_LOCATION_MARKER);
        }
        // Returning true stops the map's default handling, which would center on the marker and
        // open its window. For example, zoom 10.4 rounds to 10, which is below 11, so the tap is
        // consumed and ignored.
        if (Math.min(Math.round(map.getCameraPosition().zoom), 14) < 11 || marker.getTag() == null) {
            // Do not show info window if markers are not visible.
            return true;
        }

        try {
            Node node = ((Node) marker.getTag());
            // Throwing here sends a missing node into the same logging path as a tag that is not a
            // Node.
            if (node == null) {
                throw new NullPointerException();
            }

            // Shows the tapped node in a separate anchor marker without moving the camera.
            showNodeMarker(node, false);
            final EventProperties props = EventProperties.of("node_name", node.getName());
            Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.CLICK_MARKER, props);
        } catch (NullPointerException | ClassCastException exception) {
            Logger.logThrowableWithMessage(exception, "cannot retrieve node data");
        }

        return true;
    }

    @Override
    public void onStop() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);

        // Only reached when the map exists, so a stop before the map is ready keeps the previously
        // stored values.
        if (map != null) {
            // This is read in onCreate when there is no saved instance state.
            requireActivity().getPreferences(Context.MODE_PRIVATE).edit().
                    putFloat("preference:camera_position_latitude", (float) map.getCameraPosition().target.latitude).
                    putFloat("preference:camera_position_longitude", (float) map.getCameraPosition().target.longitude).
                    putFloat("preference:camera_zoom", map.getCameraPosition().zoom).
                    putInt("preference:current_layer", map.getMapType()).
                    apply();
        }

        super.onStop();
    }

    public void setMarkerAlpha(int id, float alpha) {
        ((MarkerHolder) markers.get(id - 1)).setAlpha(alpha);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fails immediately if the layout has no map fragment. The map then arrives asynchronously
        // in onMapReady.
        final SupportMapFragment mapFragment = (SupportMapFragment) Objects.requireNonNull(getChildFragmentManager().findFragmentById(R.id.map));
        mapFragment.getMapAsync(this);

        // Both observers are bound to the view lifecycle, so they stop once the view is destroyed.
        ConnectivityMonitor.getInstance(requireContext()).observe(getViewLifecycleOwner(), this::onConnectivityChanged);
        PremiumLiveDataKt.getPremiumInfoLiveData().observe(getViewLifecycleOwner(), this::onPremiumChanged);
    }

    public void setMarkerVisible(int id, boolean visible) {
        ((MarkerHolder) markers.get(id - 1)).setVisible(visible);
    }

    /**
     * Changes the points through the holder, so the new points also apply to a polyline that has
     * not been attached yet.
     */
    public void setPolylinePoints(int id, List points) {
        ((PolylineHolder) polylines.get(id - 1)).setPoints(points);
    }

    /**
     * Order matters here. The location marker and circle must exist before updateLocationButton,
     * because updateLocationMarker returns early while myLocationMarker is null. Queued markers,
     * polylines and pendingNode are attached only after the overlays are set up.
     */
    public final void setupMap(final GoogleMap map) {
        this.map = map;
        this.map.setIndoorEnabled(false);
        // mapType comes from onCreate or from a setMapType call made before the map was ready.
        this.map.setMapType(mapType);
        this.map.getUiSettings().setMapToolbarEnabled(false);
        this.map.getUiSettings().setZoomControlsEnabled(false);
        this.map.getUiSettings().setCompassEnabled(false);

        // Hide Google watermark.
        try {
            //noinspection ConstantConditions
            getView().findViewWithTag("GoogleWatermark").setVisibility(View.GONE);

            // Show the Google logo from our own layout instead.
            binding.googleLogo.setVisibility(View.VISIBLE);
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }

        this.map.setInfoWindowAdapter(this);

        // Inflated with no parent and reused for every window, so the measured sizes read in
        // onInfoWindowClick belong to the last window shown.
        infoWindowBinding = InfoContentsBinding.inflate(getLayoutInflater(), null, false);

        // initialCamera comes from onCreate, or from moveCameraInternal if a move was requested before
        // the map was ready.
        this.map.moveCamera(CameraUpdateFactory.newCameraPosition(initialCamera));

        this.map.setOnCameraMoveStartedListener(this);
        this.map.setOnCameraMoveListener(this);
        this.map.setOnCameraIdleListener(this);
        this.map.setOnMarkerClickListener(this);
        this.map.setOnInfoWindowClickListener(this);
        this.map.setOnInfoWindowCloseListener(this);
        this.map.setOnMapClickListener(this);
        this.map.setOnMapLongClickListener(this);

        // Called here, and not only from onCreateView, because the padding part needs map to be
        // set.
        updateLayoutMargins();

        // Created hidden at (0, 0). updateLocationMarker positions it and shows it. zIndex 800
        // draws it above node markers, whose z-index is not set.
        myLocationMarker = this.map.addMarker(new MarkerOptions()
                .position(new LatLng(0, 0))
                .icon(BitmapDescriptorFactory.fromBitmap(DrawableUtils.loadBitmap(getResources(), R.drawable.map_position_indicator)))
                .zIndex(800f)
                .anchor(0.5f, 0.5f)
                .visible(false));
        // Starts hidden with radius 0. Each location update sets its center and radius.
        accuracyCircle = this.map.addCircle(new CircleOptions()
                .center(new LatLng(0, 0))
                .fillColor(androidx.core.content.ContextCompat.getColor(requireActivity(), R.color.ts_location_accuracy_fill))
                .strokeWidth(1)
                .strokeColor(androidx.core.content.ContextCompat.getColor(requireActivity(), R.color.ts_location_accuracy_stroke))
                .radius(0)
                .visible(false));

        updateLocationButton();
        updateTileOverlays();

        binding.scaleBar.setMap(this.map);
        updateMapAlpha();
        showMapControls();

        // Move previously added markers and polylines to map.
        for (Object o : this.markers) {
            MarkerHolder holder = (MarkerHolder) o;
            if (holder.isPending()) {
                holder.attach(this.map.addMarker(holder.getOptions()));
            }
        }

        for (Object o : this.polylines) {
            PolylineHolder holder = (PolylineHolder) o;
            if (holder.isPending()) {
                holder.attach(this.map.addPolyline(holder.getOptions()));
            }
        }

        // A node requested before the map was ready is shown without being queued again, then
        // cleared so it is shown only once.
        if (pendingNode != null) {
            showNodeMarker(pendingNode, pendingNodeCenter);
            pendingNode = null;
        }
    }

    /**
     * Type 0 shows the app's own provider and hides the layer overlay; any other type does the
     * reverse. Each overlay is created on first use and afterwards only toggled.
     */
    public final void updateTileOverlays() {
        if (mapType == 0) {
            if (mainOverlay == null) {
                tileProvider = new MapTileProvider(requireActivity());
                tileProvider.setCallback(this);
                mainOverlay = map.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(tileProvider)
                        .zIndex(-900));
                // The presenter is created together with the main overlay, so it exists only after
                // type 0 has been shown once. It is registered with the fragment lifecycle at the
                // same time.
                offlineMapsPresenter = new OfflineMapsSnackbarPresenter(requireView(), map);
                getLifecycle().addObserver(offlineMapsPresenter);
            }
            mainOverlay.setVisible(true);
            if (layerOverlay != null) {
                layerOverlay.setVisible(false);
            }
            // The zoom range is 8 to 18 on the app's own tiles and 2 to 18 on other layers.
            map.setMinZoomPreference(8);
            map.setMaxZoomPreference(18);
        } else {
            if (layerOverlay == null) {
                layerOverlay = map.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(new CachingTileProvider(getActivity())));
            }
            layerOverlay.setVisible(true);
            if (mainOverlay != null) {
                mainOverlay.setVisible(false);
            }
            map.setMinZoomPreference(2);
            map.setMaxZoomPreference(18);
        }
    }


    /**
     * Shows a node's info window on its own anchor marker. Before the map is ready, the node and
     * the center flag are queued for setupMap.
     */
    public void showNodeMarker(Node node, boolean center) {
        if (map == null) {
            pendingNode = node;
            pendingNodeCenter = center;
            return;
        }


        if (hasSelectedMarker()) {
            // Asking again for the node whose window is already open does nothing. A different
            // node first hides the current window.
            if (node.equals(selectedMarker.getTag())) {
                return;
            }
            clearSelectedMarker();
        }


        // The icon is a blank 1x1 bitmap, so only the info window is visible above the node's tile
        // marker.
        selectedMarker = map.addMarker(new MarkerOptions()
                .position(new LatLng(node.getLatitude(), node.getLongitude()))
                .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8))));

        selectedMarker.setTag(node);
        selectedMarker.showInfoWindow();

        if (center) {
            // animateCameraTo does not move the camera when the position is already visible.
            animateCameraTo(selectedMarker.getPosition());
        }
    }

    @Override
    public View getView() {
        // The view created in onCreateView is a MapLayout wrapper. Returning its first child makes
        // getView and requireView return the inflated layout, which is where setupMap looks for
        // the watermark tag.
        ViewGroup mapLayout = (MapLayout) super.getView();
        if (mapLayout != null) {
            return mapLayout.getChildAt(0);
        } else {
            return null;
        }
    }

    /**
     * Shows the overlay controls, with the download button only for type 0.
     */
    public final void showMapControls() {
        binding.googleLogo.setVisibility(View.VISIBLE);
        binding.scaleBar.setVisibility(View.VISIBLE);
        binding.osmAttribution.setVisibility(View.VISIBLE);
        binding.locationButtonWrapper.setVisibility(View.VISIBLE);
        binding.layersButtonWrapper.setVisibility(View.VISIBLE);
        binding.zoomButtonsWrapper.setVisibility(View.VISIBLE);
        binding.trackPanel.setVisibility(View.VISIBLE);
        binding.downloadMapsButtonWrapper.setVisibility(mapType != 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCacheCleared() {
        // Called when the provider's tile cache is cleared, so the map fetches the visible tiles
        // again.
        recreateTileOverlay();
    }

    /**
     * With GPS off, location settings are requested. With the button disabled because there is no
     * permission or no location yet, a location is requested and a toast is shown. While following
     * and not aligned, compass mode starts. Every other state goes to FOLLOW.
     */
    public final void handleLocationButtonClick() {
        if (LocationTracker.getInstance(getActivity()).isGpsEnabled()) {
            updateLocationButton();
            if (!binding.locationButton.isEnabled()) {
                binding.locationButton.requestFix();
                Toast.makeText(getActivity(), R.string.toast_waiting_for_location, Toast.LENGTH_SHORT).show();
            } else if (binding.locationButton.isFixed() && !binding.locationButton.isAligned()) {
                if (!binding.locationButton.isAligned()) {
                    setMapMode(MapMode.COMPASS);
                }
            } else {
                setMapMode(MapMode.FOLLOW);
            }
        } else {
            locationHelper.requestLocationSettings();
        }
    }

    public final void removeLocationListener() {
        LocationTracker.getInstance(getActivity()).removeRequest(this);
    }

    /**
     * Runs after the camera goes idle. For zoom 11 to 14 it requests the visible tiles that are
     * not cached and drops cached tiles that left the view. Tiles at every other level are
     * cleared.
     */
    public final void loadTilesForCamera(CameraPosition camera) {
        if (!isAdded()) {
            return;
        }

        if (offlineMapsPresenter != null) {
            offlineMapsPresenter.updateForZoom(camera.zoom, map.getMapType(), false);
        }

        // Caps the level at 14. For example, zoom 16.3 rounds to 16 and is used as 14, while zoom
        // 10.4 becomes 10 and skips loading.
        int zoom = Math.min(Math.round(camera.zoom), 14);

        if (zoom >= 11 && zoom <= 14) {
            LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
            // tr comes from bounds.northeast and bl from bounds.southwest. The loops below take x from bl
            // up to tr and y from tr down to bl.
            WorldPoint tr = GeoUtils.toTileCoord(bounds.northeast, zoom);
            WorldPoint bl = GeoUtils.toTileCoord(bounds.southwest, zoom);

            int blCoordX = (int) bl.x;
            // Check predefined tiles in view.
            for (int i = blCoordX; i < tr.x + 1.0; i++) {
                int blCoordY = (int) tr.y;
                for (int j = blCoordY; j < bl.y + 1.0; j++) {
                    // The quadKey is cast to int in the same way as in the MapHolder handler, so
                    // the keys requested here match the keys stored there.
                    int id = (int) GeoUtils.quadKey(i, j, zoom);

                    // Only missing tiles are requested. Their data arrives later through
                    // onEventMainThread(MapHolder), which adds them to tileCache.
                    if (((Hashtable<Integer, MapTile>) tileCache.get(zoom)).get(id) == null) {
                        MapDataService.getInstance(getActivity()).requestTile(i, j, zoom);
                    }
                }
            }

            // Remove all tiles, which are invisible now (not only different zoom level).
            for (Enumeration<Integer> e = ((Hashtable<Integer, MapTile>) tileCache.get(zoom)).keys(); e.hasMoreElements(); ) {
                int id = e.nextElement();
                MapTile tile = ((Hashtable<Integer, MapTile>) tileCache.get(zoom)).get(id);

                // A tile outside the range between tr and bl has its markers removed and leaves
                // the cache. If it comes back into view, the next idle requests it again.
                if (!tile.isInRange(tr, bl)) {
                    for (Object overlay: tile.getOverlays()) {
                        Marker m = (Marker) overlay;
                        m.remove();
                    }

                    ((Hashtable<Integer, MapTile>) tileCache.get(zoom)).remove(id);
                }
            }
        }

        // Remove marker on other zoom levels.
        for (int i = 11; zoom <= 14 && i <= 14; i++) {
            if (i != zoom && tileCache.get(i) != null) {
                removeTilesForZoom(i);
            }
        }
    }

    @Override
    public void onCameraIdle() {
        // Tiles are loaded only when the camera stops, not on every frame of a move.
        binding.scaleBar.invalidate();
        updateVisibleBounds();
        // The compass button is hidden only once the camera is idle facing north. It is shown in
        // onCameraMove while the bearing is non-zero.
        if (map.getCameraPosition().bearing == 0) {
            binding.compassButton.fadeOut();
        }
        loadTilesForCamera(map.getCameraPosition());
        cameraMoving = false;
    }

    /**
     * Places the track panel and the location button above any bottom panel that is showing, and
     * pads the map by the action bar height.
     */
    public final void updateLayoutMargins() {
        int buttonSize = (int) getResources().getDimension(R.dimen.button_size_map);
        int buttonPadding = (int) getResources().getDimension(R.dimen.button_padding);
        int slidingPanelHeight = (int) getResources().getDimension(R.dimen.sliding_panel_height);
        int compactRouteDetailsHeight = (int) getResources().getDimension(R.dimen.route_details_bottom_sheet_height);

        int actionBarHeight = 0;
        {
            // The action bar size comes from the theme attribute, and the TypedArray is recycled
            // as soon as it has been read.
            TypedArray ta = requireActivity().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
            actionBarHeight = ta.getDimensionPixelSize(0, 0);
            ta.recycle();
        }

        // Update scale bar bottom padding.
        {
            int scaleBarPadding = 0;

            View trackFragment = requireActivity().findViewById(R.id.track_fragment);
            // With the track panel visible, the padding is one sliding panel height. With the
            // route panel and navigation showing, it is the sliding panel plus the compact details
            // height; with the route panel alone, it is twice the compact height. Otherwise it
            // stays 0.
            if (trackFragment != null && trackFragment.getVisibility() == View.VISIBLE) {
                scaleBarPadding += slidingPanelHeight;
            } else {
                View routeFragment = requireActivity().findViewById(R.id.route_fragment);
                if (routeFragment != null && routeFragment.getVisibility() == View.VISIBLE) {
                    View navigationFragment = routeFragment.findViewById(R.id.route_navigation);
                    if (navigationFragment != null && navigationFragment.getVisibility() == View.VISIBLE) {
                        scaleBarPadding += slidingPanelHeight + compactRouteDetailsHeight;
                    } else {
                        scaleBarPadding += 2 * compactRouteDetailsHeight;
                    }
                }
            }


            int positionIndicatorPadding = 0;
            // The location button moves up by one button size plus padding when the track panel
            // wrapper is visible.
            if (binding.trackPanel.findViewById(R.id.track_panel_wrapper).getVisibility() == View.VISIBLE) {
                positionIndicatorPadding += buttonSize + buttonPadding;
            }

            // Update bottom margins of the map controls.
            {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) binding.trackPanel.getLayoutParams();
                lp.setMargins(0, 0, 0, scaleBarPadding);
                binding.trackPanel.setLayoutParams(lp);
            }

            {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) binding.locationButtonWrapper.getLayoutParams();
                lp.setMargins(0, 0, 0, positionIndicatorPadding);
                binding.locationButtonWrapper.setLayoutParams(lp);
            }

        }

        if (this.map != null) {
            // Set GMS map padding.
            this.map.setPadding(0, actionBarHeight, 0, actionBarHeight);
        }
    }

    public final void updateLocationButton() {
        // The button is enabled only when permission, GPS and a last known location are all
        // present. The marker's visibility depends on this enabled state.
        binding.locationButton.setEnabled(locationHelper.hasPermissions()
                && LocationTracker.getInstance(getActivity()).isGpsEnabled()
                && LocationTracker.getInstance(getActivity()).getLastLocation() != null);
        refreshLocationMarker();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        setupMap(map);
    }


    public final void refreshLocationMarker() {
        // Redraws the marker from the tracker's last location, which may be null.
        updateLocationMarker(LocationTracker.getInstance(getActivity()).getLastLocation());
    }

    public int addMarker(MarkerOptions options, Object userData) {
        // The id is the list size plus one, given before the holder is added. Without a map the
        // holder stays pending until setupMap attaches it.
        MarkerHolder holder = new MarkerHolder(markers.size() + 1, options, userData);
        if (map != null) {
            holder.attach(map.addMarker(options));
        }
        markers.add(holder);

        return holder.getId();
    }

    public final void updateLocationMarker(Location location) {
        // Does nothing before setupMap has created the marker and the circle.
        if (myLocationMarker == null) {
            return;
        }

        // Visibility is recomputed on every call, even when location is null; a null location
        // keeps the old position.
        myLocationMarker.setVisible(locationMarkerVisible && binding.locationButton.isEnabled());
        accuracyCircle.setVisible(locationMarkerVisible && binding.locationButton.isEnabled());

        if (location != null) {
            LatLng actualLocation = new LatLng(location.getLatitude(), location.getLongitude());
            myLocationMarker.setPosition(actualLocation);
            accuracyCircle.setCenter(actualLocation);
            // Location accuracy and circle radius are both in metres, and the max keeps the radius
            // from going negative.
            accuracyCircle.setRadius(Math.max(0.0, location.getAccuracy()));
        }
    }

    @Override
    public void onTouch(float x, float y) {
        lastTapX = x;
    }

    /**
     * Same id scheme as addMarker: list size plus one, with attachment put off until setupMap when
     * there is no map yet.
     */
    public int addPolyline(PolylineOptions options) {
        PolylineHolder holder = new PolylineHolder(polylines.size() + 1, options);
        if (map != null) {
            holder.attach(map.addPolyline(options));
        }
        polylines.add(holder);

        return holder.getId();
    }

    /**
     * The center-map button is hidden when disabling is forced, in compass mode, when no
     * NavigationFragment is present, or when following without an orientation sensor.
     */
    public void updateNavigationVisibility(boolean forceDisable) {
        if (binding == null) {
            return;
        }

        MapMode mapMode = this.getMapMode();
        // getMapMode returns FOLLOW whenever the button is fixed, even if it is also aligned.
        boolean hide = forceDisable || mapMode == MapMode.COMPASS || getParentFragmentManager().findFragmentByTag("NavigationFragment") == null || (mapMode == MapMode.FOLLOW && !OrientationSensor.getInstance(getActivity()).hasSensor());

        binding.navigationCenterMapButton.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void moveCameraTo(LatLng location) {
        // A value of -1 keeps the current zoom, bearing and tilt. The zoom then becomes at least
        // 11.
        moveCameraInternal(location, -1.0f, -1.0f, -1.0f, false);
    }

    /**
     * The attribution is fully visible on type 0 and transparent on other layers.
     */
    public final void updateMapAlpha() {
        binding.osmAttribution.setAlpha(mapType == 0 ? 1.0f : 0.0f);
    }

    public void moveCameraToZoom(LatLng location, int zoom) {
        // The given zoom replaces the at-least-11 default, while bearing and tilt stay as they
        // are.
        moveCameraInternal(location, zoom, -1.0f, -1.0f, false);
    }

    /**
     * Builds the smallest box that contains the four projected screen corners. With bearing or
     * tilt, the visible area is not aligned to latitude and longitude, so all corners are needed.
     * The box and zoom go to the tile provider.
     */
    public final void updateVisibleBounds() {
        if (tileProvider == null) {
            return;
        }

        Projection projection = this.map.getProjection();
        int width = requireView().getWidth();
        int height = requireView().getHeight();

        final LatLng tl = projection.fromScreenLocation(new Point(0, 0));
        final LatLng tr = projection.fromScreenLocation(new Point(width, 0));
        final LatLng br = projection.fromScreenLocation(new Point(width, height));
        final LatLng bl = projection.fromScreenLocation(new Point(0, height));
        final LatLngBounds bounds = new LatLngBounds.Builder()
                .include(tl)
                .include(tr)
                .include(br)
                .include(bl)
                .build();

        tileProvider.setViewport(map.getCameraPosition().zoom, bounds);
    }

    public void animateCameraTo(LatLng location) {
        // With animate true, a position that is already visible causes no camera move at all.
        moveCameraInternal(location, -1.0f, -1.0f, -1.0f, true);
    }

    /**
     * Before the map exists, only the target is kept, at zoom 10, and the zoom, bearing and tilt
     * arguments are ignored. After that, the mode goes to NORMAL so following does not pull the
     * camera back, and the camera animates unless animate is true and the target is already
     * visible.
     */
    public final void moveCameraInternal(LatLng location, float zoom, float bearing, float tilt, boolean animate) {
        if (map == null) {
            initialCamera = new CameraPosition.Builder()
                    .target(location)
                    .zoom(10)
                    .build();
            return;
        }

        setMapMode(MapMode.NORMAL);

        if (!animate || !map.getProjection().getVisibleRegion().latLngBounds.contains(location)) {
            CameraPosition camera = new CameraPosition.Builder()
                    .target(location == null ? map.getCameraPosition().target : location)
                    .zoom(zoom == -1.0f ? Math.max(map.getCameraPosition().zoom, 11.0f) : zoom)
                    .bearing(bearing == -1.0f ? map.getCameraPosition().bearing : bearing)
                    .tilt(tilt == -1.0f ? map.getCameraPosition().tilt : tilt)
                    .build();

            map.animateCamera(CameraUpdateFactory.newCameraPosition(camera));
        }
    }
    /**
     * Does nothing without a last location or a map. The zoom becomes at least 16, and -1 keeps
     * the current bearing or tilt. The animation takes 250 ms.
     */
    public final void animateToLocation(float tilt, float bearing) {
        Location lastLocation = LocationTracker.getInstance(getActivity()).getLastLocation();

        if (lastLocation != null && map != null) {
            CameraPosition camera = new CameraPosition.Builder()
                    .target(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
                    .zoom(Math.max(map.getCameraPosition().zoom, 16.0f))
                    .bearing(bearing == -1.0f ? map.getCameraPosition().bearing : bearing)
                    .tilt(tilt == -1.0f ? map.getCameraPosition().tilt : tilt)
                    .build();

            map.animateCamera(CameraUpdateFactory.newCameraPosition(camera), 250, null);
        }
    }
    /**
     * Removes the markers of every cached tile at this level and empties its table. The table
     * itself stays, so later lookups still find it.
     */
    public final void removeTilesForZoom(int zoom) {
        for (Enumeration<Integer> e = ((Hashtable<Integer, MapTile>) this.tileCache.get(zoom)).keys(); e.hasMoreElements(); ) {
            int id = e.nextElement();
            MapTile tile = ((Hashtable<Integer, MapTile>) this.tileCache.get(zoom)).get(id);
            for (Object overlay : tile.getOverlays()) {
                Marker m = (Marker) overlay;
                m.remove();
            }

            ((Hashtable<Integer, MapTile>) this.tileCache.get(zoom)).remove(id);
        }
    }

    /**
     * Updates the offline presenter for the current zoom only while offline maps are not
     * available. Both onResume and premium changes call it.
     */
    public final void updateOverlayZoom() {
        if (offlineMapsPresenter != null && map != null && !PremiumFeatures.OFFLINE_MAPS.isAvailable()) {
            offlineMapsPresenter.updateForZoom(map.getCameraPosition().zoom, mapType, true);
        }
    }

    /**
     * Searches the cached tiles at the capped zoom for the closest marker whose tag is a Node.
     * Below zoom 11 there is no table for the level, and the resulting NullPointerException is
     * caught, so the result is null.
     */
    public final Marker findNearestNode(LatLng position) {
        Marker nearestMarker = null;
        try {
            double distance;
            double minDistance = Double.MAX_VALUE;
            int zoom = Math.min(Math.round(this.map.getCameraPosition().zoom), 14);

            for (Enumeration<Integer> e = ((Hashtable<Integer, MapTile>) this.tileCache.get(zoom)).keys(); e.hasMoreElements(); ) {
                int id = e.nextElement();
                MapTile tile = ((Hashtable<Integer, MapTile>) this.tileCache.get(zoom)).get(id);
                for (Object overlay : tile.getOverlays()) {
                    Marker nodeMarker = (Marker) overlay;
                    distance = GeoUtils.distance(position, nodeMarker.getPosition());
                    if (distance < minDistance && nodeMarker.getTag() instanceof Node) {
                        minDistance = distance;
                        nearestMarker = nodeMarker;
                    }
                }
            }
        } catch (NullPointerException ignored) {
        }

        return nearestMarker;
    }

    @Override
    public void onTileReady() {
        // Hides the loading label that onDelayedRefresh showed, unless the view is already gone.
        if (binding != null) {
            binding.loadingLabel.setVisibility(View.GONE);
        }
    }

    public MapMode getMapMode() {
        // fixed is checked first, so a button that is both fixed and aligned reports FOLLOW.
        if (binding.locationButton.isFixed()) {
            return MapMode.FOLLOW;
        } else if (binding.locationButton.isAligned()) {
            return MapMode.COMPASS;
        }

        return MapMode.NORMAL;
    }

    public LatLngBounds getVisibleBounds() {
        // Returns null before the map is ready; onDownloadMapsClick passes this value on as is.
        return map != null ? map.getProjection().getVisibleRegion().latLngBounds : null;
    }

    @Override
    public void onCameraMove() {
        binding.scaleBar.invalidate();
        updateVisibleBounds();
        // The compass button fades in as soon as the map is rotated. It turns against the bearing,
        // so it keeps pointing north.
        if (this.map.getCameraPosition().bearing != 0) {
            binding.compassButton.fadeIn();
        }
        binding.compassButton.setRotation(-this.map.getCameraPosition().bearing);
    }

    public PolylineOptions getPolylineOptions(int id) {
        // Reads from the holder, so the options are available even for a polyline that has not
        // been attached yet.
        return ((PolylineHolder) polylines.get(id - 1)).getOptions();
    }

    /**
     * Hides the window but does not remove the anchor marker, and drops any queued node so
     * setupMap will not show it later.
     */
    public void clearSelectedMarker() {
        if (hasSelectedMarker()) {
            selectedMarker.hideInfoWindow();
        }

        pendingNode = null;
    }

    public final boolean hasSelectedMarker() {
        // An anchor marker can exist while its window is closed, so only an open window counts as
        // a selection.
        return selectedMarker != null && selectedMarker.isInfoWindowShown();
    }

    public void onEventMainThread(RoutesChangedEvent event) {

    }

    @Override
    public void onLocationChanged(final Location location) {
        // Updates that arrive before the map is ready are ignored.
        if (map == null) {
            return;
        }
        // A location has just arrived, so the button becomes enabled without checking the other
        // conditions again.
        binding.locationButton.setEnabled(true);

        updateLocationMarker(location);

        // While the compass animation is pending, fixes do not recenter the camera.
        if (binding.locationButton.isLocked() && !compassAnimationPending) {
            final CameraUpdate update = CameraUpdateFactory
                    .newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            map.moveCamera(update);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Both overlays drop their cached tiles and fetch them again when needed.
        if (layerOverlay != null) {
            layerOverlay.clearTileCache();
        }

        if (mainOverlay != null) {
            mainOverlay.clearTileCache();
        }

        Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.LOW_MEMORY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All four levels get a table at creation. loadTilesForCamera, removeTilesForZoom and the
        // MapHolder handler assume a table exists for each level from 11 to 14.
        tileCache = new Hashtable<>();
        tileCache.put(11, new Hashtable<Integer, MapTile>());
        tileCache.put(12, new Hashtable<Integer, MapTile>());
        tileCache.put(13, new Hashtable<Integer, MapTile>());
        tileCache.put(14, new Hashtable<Integer, MapTile>());

        markers = new ArrayList();
        polylines = new ArrayList();

        // Layer 0 is used when nothing has been stored; saved state can override it below.
        mapType = requireActivity().getPreferences(Context.MODE_PRIVATE).getInt("preference:current_layer", 0);

        LatLng initialCenter = DEFAULT_LOCATION;
        float initialZoom = 11.0f;

        if (savedInstanceState != null) {
            final LatLng latLng = savedInstanceState.getParcelable("state:camera_location");
            if (latLng != null) {
                initialCenter = latLng;
            }
            // Missing keys fall back to zoom 11 and map type 0, and the saved type replaces the
            // one from preferences.
            initialZoom = savedInstanceState.getFloat("state:camera_zoom", 11f);
            mapType = savedInstanceState.getInt("state:map_type");

            // This is the string written by onSaveInstanceState from the selected marker's data. It is shown once
            // the map is ready, without centring.
            pendingNode = Node.fromString(savedInstanceState.getString("state:info_window_state"));
            pendingNodeCenter = false;
        } else {
            final SharedPreferences sharedPreferences = requireActivity().getPreferences(Context.MODE_PRIVATE);
            // Coordinates are stored as floats in onStop, so they round-trip only to float precision,
            // which is sub-metre at these latitudes.
            final float latitude = sharedPreferences.getFloat("preference:camera_position_latitude", (float) initialCenter.latitude);
            final float longitude = sharedPreferences.getFloat("preference:camera_position_longitude", (float) initialCenter.longitude);
            initialCenter = new LatLng(latitude, longitude);
            initialZoom = sharedPreferences.getFloat("preference:camera_zoom", 11f);
        }

        initialCamera = CameraPosition.builder()
                .target(initialCenter)
                .zoom(initialZoom)
                .build();

        // A layer dialog restored by the fragment manager keeps no listener, so it is hooked up to
        // this instance again.
        final LayerPickerDialog layerPickerDialog = (LayerPickerDialog) getParentFragmentManager().findFragmentByTag("LayersDialogFragment");
        if (layerPickerDialog != null) {
            layerPickerDialog.setListener(this);
        }

        // Both the grant and the denial callback end in handleLocationButtonClick; only a grant
        // also asks for consent.
        locationHelper = new LocationPermissionsHelper(PermissionsHelper.PermissionType.MY_LOCATION, this, () -> handleLocationGrantedWithAds(), () -> handleLocationDenied());
    }


    /**
     * Checks whether a tap falls within the marker node's icon radius. The world-point difference
     * is scaled by 2 to the power of zoom, truncated to a long; zoom 13.7 gives 13308. The tap
     * counts when the squared scaled distance is below the squared radius.
     */
    public final boolean isTapOnNode(Marker marker, LatLng latlon) {
        if (marker.getTag() == null || map == null || map.getCameraPosition() == null) {
            return false;
        }

        double radius = ((Node) marker.getTag()).getIconRadius(getActivity(), Node.IconType.MAP);

        long worldSize = (long) Math.pow(2, map.getCameraPosition().zoom);
        WorldPoint mp = GeoUtils.toWorldPoint(marker.getPosition());
        WorldPoint tp = GeoUtils.toWorldPoint(latlon);
        mp.x = (mp.x - tp.x) * worldSize;
        mp.y = (mp.y - tp.y) * worldSize;

        // Compare squared distances, so no square root is needed.
        return mp.x * mp.x + mp.y * mp.y < radius * radius;
    }


    /**
     * A node without data shows a generic name and its coordinates. A named node shows its name
     * and elevation. A detached fragment or an untagged marker gets no contents.
     */
    @Override
    public View getInfoContents(Marker marker) {
        Node node = (Node) marker.getTag();
        if (!isAdded() || node == null) {
            return null;
        }

        if (node.isEmpty()) {
            infoWindowBinding.nameLabel.setText(getString(R.string.node_name_map_location));
            infoWindowBinding.coordsLabel.setText(FormatUtils.formatLatLng(node.getLatitude(), node.getLongitude()));
            infoWindowBinding.elevationLabel.setVisibility(View.GONE);
            infoWindowBinding.coordsLabel.setVisibility(View.VISIBLE);
        } else {
            infoWindowBinding.nameLabel.setText(node.getName());
            infoWindowBinding.elevationLabel.setText(getString(R.string.formatted_elevation, node.getElevation()));
            infoWindowBinding.elevationLabel.setVisibility(View.VISIBLE);
            infoWindowBinding.coordsLabel.setVisibility(View.GONE);
        }

        return infoWindowBinding.getRoot();
    }

    public final void onConnectivityChanged(Boolean enabled) {
        // Reload tiles once the connection is back.
        if (enabled) {
            recreateTileOverlay();
        }
    }

    /**
     * The premium value is ignored; any change rechecks whether the offline overlay applies.
     */
    public final void onPremiumChanged(Object ignored) {
        updateOverlayZoom();
    }

    /**
     * Returns whether a window was open, so the caller knows if anything was dismissed.
     */
    public boolean dismissSelectedMarker() {
        if (hasSelectedMarker()) {
            selectedMarker.hideInfoWindow();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each button click is sent to a method on this fragment.
        binding = MapBinding.inflate(inflater, container, false);
        binding.layersButton.setOnClickListener(this::onLayersClick);
        binding.downloadMapsButton.setOnClickListener(this::onDownloadMapsClick);
        binding.zoomInButton.setOnClickListener(this::onZoomInClick);
        binding.zoomOutButton.setOnClickListener(this::onZoomOutClick);
        binding.locationButton.setOnClickListener(this::onLocationButtonClick);
        binding.compassButton.setOnClickListener(this::onCompassClick);
        binding.navigationCenterMapButton.setOnClickListener(this::onNavigationClick);
        binding.osmAttribution.setOnClickListener(this::onLicensingClick);

        // MapLayout reports touch x through onTouch. The info window click handler onInfoWindowClick needs it to
        // tell which part was tapped.
        final MapLayout mapLayout = new MapLayout(inflater.getContext(), this);
        mapLayout.addView(binding.getRoot());
        return mapLayout;
    }

    /**
     * resolveActivity is checked first, so the link is opened only when some app can handle it,
     * and no exception is thrown otherwise.
     */
    public final void onLicensingClick(View button) {
        Intent licensingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.uri_licensing)));
        if (licensingIntent.resolveActivity(button.getContext().getPackageManager()) != null) {
            startActivity(licensingIntent);
        }
    }

    public final void onCompassClick(View button) {
        // When in compass mode, the mode returns to FOLLOW first so the sensor listener stops
        // before the camera turns back to north.
        if (binding.locationButton.isAligned()) {
            setMapMode(MapMode.FOLLOW);
        }
        resetCameraToNorth();
        Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.CLICK_COMPASS_BUTTON);
    }

    public final void onDownloadMapsClick(View button) {
        // Showing a dialog commits a fragment transaction, which is not allowed once state has
        // been saved. Clicks before STARTED are therefore ignored.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }

        if (!PremiumFeatures.OFFLINE_MAPS.isAvailable()) {
            final OfflineMapsPromoDialogFragment dialogFragment = new OfflineMapsPromoDialogFragment();
            dialogFragment.show(getParentFragmentManager(), "OfflineMapsDialogFragment");
        } else {
            Intent intent = new Intent(getActivity(), DownloadMapsActivity.class);
            // The visible bounds go to the download screen and may be null if the map is not
            // ready.
            intent.putExtra("intent:bounds", getVisibleBounds());
            intent.putExtra("intent:source", "button");
            startActivity(intent);
        }

        final EventProperties props = EventProperties.of("source", "button");
        Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.CLICK_DOWNLOAD_MAPS, props);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both fields are cleared with the view. Callbacks that check for null then skip their
        // work, and a new view gets a new map through setupMap.
        binding = null;

        map = null;
    }

    public final void onLayersClick(View button) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }

        // The dialog opens with the current type selected, and onLayerSelected receives the
        // choice.
        LayerPickerDialog dialogFragment = LayerPickerDialog.newInstance(mapType);
        dialogFragment.setListener(this);
        dialogFragment.show(getParentFragmentManager(), "LayersDialogFragment");
        Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.CLICK_CHOOSE_LAYERS);
    }

    /**
     * Uses lastTapX to decide which part of the window was tapped. The window is treated as
     * centered on the marker's screen x. For example, a width of 300, a marker at x 540 and a tap
     * at 450 give 450 minus 540 plus 150, which is 60; that counts as the route button if the
     * button is wider than 60.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        Node node = (Node) marker.getTag();
        if (node != null) {
            final double infoWindowWidth = infoWindowBinding.getRoot().getMeasuredWidth();
            final double centerX = map.getProjection().toScreenLocation(marker.getPosition()).x;
            // Horizontal position of the tap inside the info window.
            final double clickedX = MathUtils.clampDouble(lastTapX - centerX + 0.5 * infoWindowWidth, 0.0, infoWindowWidth);
            boolean routeButton = clickedX < infoWindowBinding.routeButton.getMeasuredWidth();

            final EventProperties props = EventProperties.of("node_name", node.getName(),
                    "route_button", String.valueOf(routeButton));
            Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.CLICK_INFO_WINDOW, props);

            if (routeButton) {
                // Posts the node with the source "info_window" and closes the window.
                de.greenrobot.event.EventBus.getDefault().post(new NamedNode(node, "info_window"));
                marker.hideInfoWindow();
            } else {
                ((MapActivity) requireActivity()).showNodeDialog(String.valueOf(node.getId()), node);
            }
        }
    }

    /**
     * A long press on a node's icon selects that node. Elsewhere, a new node is created at the
     * pressed point, and it takes the region of the nearest node marker if there is one.
     */
    @Override
    public void onMapLongClick(LatLng position) {
        Marker marker = findNearestNode(position);
        Node node;

        if (marker != null && isTapOnNode(marker, position)) {
            node = (Node) marker.getTag();
        } else {
            node = new Node(position.latitude, position.longitude);
            if (marker != null)
                node.setRegion(((Node) marker.getTag()).getRegion());
        }

        if (node != null) {
            showNodeMarker(node, false);
        }
        Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.LONG_CLICK_MAP);
    }


    public final void onLocationButtonClick(View button) {
        // The button logic runs only when permission is already held; otherwise locationHelper
        // handles the request and then calls back.
        if (locationHelper.checkPermissions()) {
            handleLocationButtonClick();
        }
        Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.CLICK_LOCATION);
    }

    @Override
    public void onMapClick(LatLng position) {
        // A tap on the map dismisses the offline snackbars and posts a MapClickedEvent.
        if (offlineMapsPresenter != null) {
            offlineMapsPresenter.dismissSnackbars();
        }

        de.greenrobot.event.EventBus.getDefault().post(new MapClickedEvent());
    }

    public final void onNavigationClick(View button) {
        // Compass mode starts first, and then the navigation fragment, if one is showing, centers
        // on its current segment.
        setMapMode(MapMode.COMPASS);
        NavigationFragment navigationFragment = (NavigationFragment) getParentFragmentManager().findFragmentByTag("NavigationFragment");
        if (navigationFragment != null) {
            navigationFragment.centerOnCurrentSegment(button);
        }
    }

    public final void onZoomInClick(View button) {
        GoogleMap map = this.map;
        // Snaps to a whole level in the same way as zooming out; for example, 12.6 plus 1 gives
        // 13.6, which rounds to 14.
        map.animateCamera(CameraUpdateFactory.zoomTo(Math.round(map.getCameraPosition().zoom + 1.0)));
    }


    /**
     * Receives a tile requested by loadTilesForCamera and adds one marker per node, tagged with
     * that node. The tile and its markers go into tileCache so later idles and findNearestNode can
     * use them.
     */
    public void onEventMainThread(MapHolder event) {
        final MapTile tile = event.map;
        int id = (int) tile.tileId();

        // A tile is skipped when the camera has changed level since the request or when it is
        // already cached.
        if (tile.getZoom() != Math.min(Math.round(map.getCameraPosition().zoom), 14)
                || (((Hashtable<Integer, MapTile>) tileCache.get(tile.getZoom())).get(id) != null)) {
            // Skip tiles of another zoom level and tiles that are already shown.
            return;
        }

        // A tile that is no longer visible is dropped without being cached, so it is requested
        // again once it comes back into view.
        if (tile.intersects(map.getProjection().getVisibleRegion().latLngBounds)) {
            for (int i = 0; i < tile.getNodes().size(); i++) {
                Node node = (Node) tile.getNodes().get(i);

                Marker marker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(node.getLatitude(), node.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(node.getIcon(Node.IconType.MAP)))
                        .anchor(0.5f, 0.5f));

                marker.setTag(node);
                tile.getOverlays().add(marker);
            }

            ((Hashtable<Integer, MapTile>) tileCache.get(tile.getZoom())).put(id, tile);
        }
    }

    /**
     * Track panel changes move the bottom controls, so the margins are recalculated.
     */
    public void onEventMainThread(TrackStateChangedEvent event) {
        updateLayoutMargins();
    }
}

// Stand-in for GoogleMap of play-services-maps, whose renderer lives in Google Play services (absent here).
// It draws through MapRenderer, the stand-in's map view.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapRenderer;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

public final class GoogleMap {
    /** Length of animateCamera without a given duration. */
    private static final int DEFAULT_ANIMATION_MS = 300;

    private final MapRenderer renderer;
    private final UiSettings uiSettings = new UiSettings();
    private int mapType = 1;
    private boolean indoorEnabled = true;

    GoogleMap(MapRenderer renderer) { this.renderer = renderer; }
    public Circle addCircle(CircleOptions options) { return renderer.addCircle(options); }
    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) { return renderer.addGroundOverlay(options); }
    public Marker addMarker(MarkerOptions options) { return renderer.addMarker(options); }
    public Polyline addPolyline(PolylineOptions options) { return renderer.addPolyline(options); }
    public TileOverlay addTileOverlay(TileOverlayOptions options) { return renderer.addTileOverlay(options); }
    public void animateCamera(CameraUpdate update) { animateCamera(update, DEFAULT_ANIMATION_MS, null); }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // Unlike the public SDK, which throws IllegalArgumentException for a duration that is not
        // strictly positive, this stub raises durationMs to at least 1, so 0 or -5 runs as a 1 ms
        // animation instead of failing.
        renderer.moveCamera(update.change.apply(renderer.getCamera()), Math.max(1, durationMs), callback);
    }

    public void moveCamera(CameraUpdate update) {
        renderer.moveCamera(update.change.apply(renderer.getCamera()), 0, null);
    }

    public CameraPosition getCameraPosition() { return renderer.getCamera(); }

    /** 0 none, 1 normal, 2 satellite, 3 terrain: the stand-in has no base map to draw for any of them. */
    public int getMapType() { return mapType; }
    public void setMapType(int type) { mapType = type; }
    public Projection getProjection() { return new Projection(renderer); }
    public UiSettings getUiSettings() { return uiSettings; }
    /**
     * Always returns the requested value in this stub, whereas the public method returns whether
     * it was possible to enable indoor maps.
     */
    public boolean setIndoorEnabled(boolean enabled) { indoorEnabled = enabled; return enabled; }
    public void setMinZoomPreference(float zoom) { renderer.setMinZoom(zoom); }
    public void setMaxZoomPreference(float zoom) { renderer.setMaxZoom(zoom); }

    public void setPadding(int left, int top, int right, int bottom) {
        renderer.setMapPadding(left, top, right, bottom);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { renderer.infoWindowAdapter = adapter; }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { renderer.onCameraIdle = listener; }
    public void setOnCameraMoveListener(OnCameraMoveListener listener) { renderer.onCameraMove = listener; }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        renderer.onCameraMoveStarted = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        renderer.onInfoWindowClick = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        renderer.onInfoWindowClose = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) { renderer.onMapClick = listener; }
    public void setOnMapLongClickListener(OnMapLongClickListener listener) { renderer.onMapLongClick = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { renderer.onMarkerClick = listener; }

    public interface CancelableCallback { void onFinish(); void onCancel(); }

    /** getInfoWindow gives the whole window; when it is null, getInfoContents is framed by the map. */
    public interface InfoWindowAdapter { View getInfoWindow(Marker marker); View getInfoContents(Marker marker); }

    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveListener { void onCameraMove(); }

    /**
     * Lacks the public interface's REASON_API_ANIMATION (2), so only the gesture and
     * developer-animation reasons exist here.
     */
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;
        void onCameraMoveStarted(int reason);
    }

    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnInfoWindowCloseListener { void onInfoWindowClose(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
}

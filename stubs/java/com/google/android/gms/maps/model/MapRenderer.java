// Stand-in for the map view of play-services-maps, whose renderer lives in Google Play services (absent under
// Robolectric): a plain FrameLayout that draws the camera's Web-Mercator view of the tile overlays, ground overlays,
// polylines, circles, markers and the info window, and turns touches into the GoogleMap listener calls. Like the
// real map view it holds a small watermark view tagged "GoogleWatermark", which the app may hide.
// It draws no base map (Google's own tiles), and the camera's tilt is kept but drawn top-down.
package com.google.android.gms.maps.model;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MapRenderer extends FrameLayout {
    static final ExecutorService TILE_LOADER = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "map-tile-loader");
        thread.setDaemon(true);
        return thread;
    });
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137.0;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final Comparator<Layer> BY_Z_INDEX = (a, b) -> Float.compare(a.zIndex, b.zIndex);

    public GoogleMap.OnCameraIdleListener onCameraIdle;
    public GoogleMap.OnCameraMoveListener onCameraMove;
    public GoogleMap.OnCameraMoveStartedListener onCameraMoveStarted;
    public GoogleMap.OnInfoWindowClickListener onInfoWindowClick;
    public GoogleMap.OnInfoWindowCloseListener onInfoWindowClose;
    public GoogleMap.OnMapClickListener onMapClick;
    public GoogleMap.OnMapLongClickListener onMapLongClick;
    public GoogleMap.OnMarkerClickListener onMarkerClick;
    public GoogleMap.InfoWindowAdapter infoWindowAdapter;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    CameraPosition camera = CameraPosition.builder().target(new LatLng(0, 0)).build();
    Marker infoMarker;
    /** Tile overlays, ground overlays, polylines and circles: drawn together by zIndex, below the markers. */
    private final List<Layer> layers = new ArrayList<>();
    private final List<Layer> markers = new ArrayList<>();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scales;
    private final Runnable idle = this::dispatchIdle;
    private float minZoom = 2f;
    private float maxZoom = 21f;
    private int padLeft, padTop, padRight, padBottom;
    private int markerCount;
    private boolean moving;
    private ValueAnimator animator;
    private GoogleMap.CancelableCallback animationCallback;
    private Bitmap infoBitmap;

    public MapRenderer(Context context) {
        super(context);
        setWillNotDraw(false);
        // The watermark here is a TextView showing the word, unlike the real map, whose watermark
        // is an image of the logo.
        TextView watermark = new TextView(context);
        watermark.setText("Google");
        watermark.setTag("GoogleWatermark");
        addView(watermark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        // Only drags and pinches move the camera in this stub; the real map also zooms on a double
        // tap, keeps moving after a fling, and rotates and tilts with two fingers.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) { return true; }

            @Override
            public boolean onSingleTapUp(MotionEvent e) { tap(e.getX(), e.getY()); return true; }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onMapLongClick != null) { onMapLongClick.onMapLongClick(fromScreen(camera, e.getX(), e.getY())); }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                LatLng target = fromScreen(camera, focusX() + dx, focusY() + dy);
                step(CameraPosition.builder(camera).target(target).build(), OnCameraMoveStartedListener.REASON_GESTURE);
                return true;
            }
        });
        scales = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The zoom changes about the view's focus and the pinch's focal point is ignored
                // here, whereas the real map keeps the point between the fingers in place.
                float zoom = clampZoom(camera.zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2)));
                step(CameraPosition.builder(camera).zoom(zoom).build(), OnCameraMoveStartedListener.REASON_GESTURE);
                return true;
            }
        });
    }

    public CameraPosition getCamera() { return camera; }
    public void setMinZoom(float zoom) { minZoom = zoom; maxZoom = Math.max(maxZoom, zoom); }
    public void setMaxZoom(float zoom) { maxZoom = zoom; minZoom = Math.min(minZoom, zoom); }
    private float clampZoom(float zoom) { return Math.max(minZoom, Math.min(maxZoom, zoom)); }

    /** The camera centres on the middle of the area inside the padding. */
    public void setMapPadding(int left, int top, int right, int bottom) {
        // Only the camera's focus moves with the padding here; the watermark stays at the view's
        // bottom-start corner, unlike the real map, which moves its logo inside the padding.
        padLeft = left; padTop = top; padRight = right; padBottom = bottom;
        invalidate();
    }

    /** Moves at once when durationMs is 0, else animates; a running animation is cancelled first. */
    public void moveCamera(CameraPosition next, int durationMs, GoogleMap.CancelableCallback callback) {
        stopAnimation();
        final CameraPosition from = camera;
        final CameraPosition to = CameraPosition.builder(next).zoom(clampZoom(next.zoom)).build();
        if (durationMs <= 0) {
            step(to, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            settle();
            if (callback != null) { callback.onFinish(); }
            return;
        }
        final ValueAnimator running = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMs);
        animator = running;
        animationCallback = callback;
        running.addUpdateListener(a -> step(interpolate(from, to, a.getAnimatedFraction()),
                OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION));
        running.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator ended) {
                if (animator != running) {
                    return; // cancelled
                }
                GoogleMap.CancelableCallback finished = animationCallback;
                animator = null;
                animationCallback = null;
                camera = to;
                invalidate();
                settle();
                if (finished != null) { finished.onFinish(); }
            }
        });
        running.start();
    }

    private void stopAnimation() {
        ValueAnimator running = animator;
        if (running == null) { return; }
        GoogleMap.CancelableCallback cancelled = animationCallback;
        animator = null;
        animationCallback = null;
        running.cancel();
        if (cancelled != null) { cancelled.onCancel(); }
    }

    private static CameraPosition interpolate(CameraPosition a, CameraPosition b, float f) {
        double[] u = unit(a.target), v = unit(b.target);
        double dx = v[0] - u[0] - Math.floor(v[0] - u[0] + 0.5); // the short way round
        float turn = ((b.bearing - a.bearing) % 360f + 540f) % 360f - 180f;
        return CameraPosition.builder()
                .target(fromUnit(u[0] + dx * f, u[1] + (v[1] - u[1]) * f))
                .zoom(a.zoom + (b.zoom - a.zoom) * f)
                .tilt(a.tilt + (b.tilt - a.tilt) * f)
                .bearing(a.bearing + turn * f)
                .build();
    }

    /** A camera change: move-started once per movement, then move; idle follows once it settles. */
    private void step(CameraPosition next, int reason) {
        camera = next;
        MAIN.removeCallbacks(idle);
        if (!moving) {
            moving = true;
            if (onCameraMoveStarted != null) { onCameraMoveStarted.onCameraMoveStarted(reason); }
        }
        if (onCameraMove != null) { onCameraMove.onCameraMove(); }
        invalidate();
    }

    private void settle() { MAIN.removeCallbacks(idle); MAIN.post(idle); }

    private void dispatchIdle() {
        moving = false;
        for (Layer layer : layers) {
            if (layer instanceof TileOverlay) { ((TileOverlay) layer).unavailable.clear(); }
        }
        invalidate();
        if (onCameraIdle != null) { onCameraIdle.onCameraIdle(); }
    }

    /** The map's view is gone: no animation or idle call is left pending. */
    public void release() {
        stopAnimation();
        MAIN.removeCallbacks(idle);
    }

    /** World position in [0, 1) x [0, 1], x east from the antimeridian and y south from the top. */
    static double[] unit(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, p.latitude))));
        return new double[] {p.longitude / 360.0 + 0.5, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    private static LatLng fromUnit(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360.0 - 180.0);
    }

    /** Like the real map, the world is 256 dp wide at zoom 0. */
    double worldSize(float zoom) { return 256.0 * getResources().getDisplayMetrics().density * Math.pow(2, zoom); }

    double metersPerPixel(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * EARTH_CIRCUMFERENCE / worldSize(camera.zoom);
    }

    private float focusX() { return padLeft + (getWidth() - padLeft - padRight) / 2f; }
    private float focusY() { return padTop + (getHeight() - padTop - padBottom) / 2f; }

    /** World pixels from the camera target to the point, north up, on the nearer side of the antimeridian. */
    PointF worldPoint(CameraPosition cam, LatLng p) {
        double[] c = unit(cam.target), u = unit(p);
        double size = worldSize(cam.zoom);
        double dx = u[0] - c[0] - Math.floor(u[0] - c[0] + 0.5);
        return new PointF((float) (dx * size), (float) ((u[1] - c[1]) * size));
    }

    /** After this, canvas units are world pixels (as worldPoint) turned by the bearing. */
    void applyWorldTransform(Canvas canvas) { canvas.translate(focusX(), focusY()); canvas.rotate(-camera.bearing); }

    public PointF toScreen(CameraPosition cam, LatLng p) {
        PointF w = worldPoint(cam, p);
        double b = Math.toRadians(cam.bearing);
        return new PointF((float) (focusX() + w.x * Math.cos(b) + w.y * Math.sin(b)),
                (float) (focusY() - w.x * Math.sin(b) + w.y * Math.cos(b)));
    }

    /** Unit world point under a screen point; x may leave [0, 1) across the antimeridian. */
    private double[] unitAt(CameraPosition cam, float x, float y) {
        double[] c = unit(cam.target);
        double size = worldSize(cam.zoom), b = Math.toRadians(cam.bearing);
        double sx = x - focusX(), sy = y - focusY();
        return new double[] {c[0] + (sx * Math.cos(b) - sy * Math.sin(b)) / size,
                c[1] + (sx * Math.sin(b) + sy * Math.cos(b)) / size};
    }

    public LatLng fromScreen(CameraPosition cam, float x, float y) {
        double[] u = unitAt(cam, x, y);
        return fromUnit(u[0], Math.max(0.0, Math.min(1.0, u[1])));
    }

    /** The area inside the padding. */
    public VisibleRegion visibleRegion(CameraPosition cam) {
        float right = getWidth() - padRight, bottom = getHeight() - padBottom;
        return new VisibleRegion(new LatLngBounds.Builder()
                .include(fromScreen(cam, padLeft, padTop))
                .include(fromScreen(cam, right, padTop))
                .include(fromScreen(cam, padLeft, bottom))
                .include(fromScreen(cam, right, bottom))
                .build());
    }

    /** {minX, minY, maxX, maxY} in unit world coordinates of the whole view. */
    double[] visibleUnitBox() {
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int corner = 0; corner < 4; corner++) {
            double[] u = unitAt(camera, corner % 2 * getWidth(), corner / 2 * getHeight());
            box[0] = Math.min(box[0], u[0]);
            box[1] = Math.min(box[1], u[1]);
            box[2] = Math.max(box[2], u[0]);
            box[3] = Math.max(box[3], u[1]);
        }
        return box;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + markerCount++, options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) { return add(new Polyline(this, options)); }
    public Circle addCircle(CircleOptions options) { return add(new Circle(this, options)); }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return add(new GroundOverlay(this, options));
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) { return add(new TileOverlay(this, options)); }
    private <T extends Layer> T add(T layer) { layers.add(layer); invalidate(); return layer; }

    void remove(Layer layer) {
        layers.remove(layer);
        markers.remove(layer);
        if (infoMarker == layer) { infoMarker = null; infoBitmap = null; }
        invalidate();
    }

    private static List<Layer> byZIndex(List<Layer> list) {
        List<Layer> sorted = new ArrayList<>(list);
        sorted.sort(BY_Z_INDEX); // stable: equal zIndex keeps the adding order
        return sorted;
    }

    void showInfoWindow(Marker marker) {
        if (infoMarker != null && infoMarker != marker) { hideInfoWindow(infoMarker); }
        if (infoWindowAdapter == null) {
            return; // the default window shows the marker's title, which is never set here
        }
        View view = infoWindowAdapter.getInfoWindow(marker);
        boolean framed = view == null;
        if (framed) { view = infoWindowAdapter.getInfoContents(marker); }
        if (view == null) { return; }
        // Like the real map, the window is a picture of the view taken now, not a live view.
        view.measure(getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST)
                : MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        float density = getResources().getDisplayMetrics().density;
        int pad = framed ? Math.round(8 * density) : 0, tip = framed ? Math.round(10 * density) : 0;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth() + 2 * pad),
                Math.max(1, view.getMeasuredHeight() + 2 * pad + tip), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (framed) {
            // Contents get a plain white frame with a tip pointing at the marker.
            Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
            frame.setColor(Color.WHITE);
            float w = bitmap.getWidth(), h = bitmap.getHeight() - tip;
            canvas.drawRoundRect(new RectF(0, 0, w, h), 2 * density, 2 * density, frame);
            Path path = new Path();
            path.moveTo(w / 2 - tip, h);
            path.lineTo(w / 2, h + tip);
            path.lineTo(w / 2 + tip, h);
            path.close();
            canvas.drawPath(path, frame);
            canvas.translate(pad, pad);
        }
        view.draw(canvas);
        infoMarker = marker;
        infoBitmap = bitmap;
        invalidate();
    }

    void hideInfoWindow(Marker marker) {
        if (infoMarker != marker) { return; }
        infoMarker = null;
        infoBitmap = null;
        invalidate();
        if (onInfoWindowClose != null) { onInfoWindowClose.onInfoWindowClose(marker); }
    }

    /** Bottom centre on the marker's info window anchor. */
    private RectF infoRect() {
        PointF anchor = infoMarker.infoWindowAnchor();
        float half = infoBitmap.getWidth() / 2f;
        return new RectF(anchor.x - half, anchor.y - infoBitmap.getHeight(), anchor.x + half, anchor.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xffebe8e2);
        for (Layer layer : byZIndex(layers)) {
            if (layer.visible) { layer.draw(canvas); }
        }
        for (Layer marker : byZIndex(markers)) {
            if (marker.visible) { marker.draw(canvas); }
        }
        if (infoMarker != null) {
            RectF rect = infoRect();
            canvas.drawBitmap(infoBitmap, rect.left, rect.top, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) { stopAnimation(); }
        scales.onTouchEvent(event);
        gestures.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && moving && animator == null) {
            settle();
        }
        return true;
    }

    /** The info window first, then the top marker under the tap, else the map itself. */
    private void tap(float x, float y) {
        if (infoMarker != null && infoRect().contains(x, y)) {
            if (onInfoWindowClick != null) { onInfoWindowClick.onInfoWindowClick(infoMarker); }
            return;
        }
        List<Layer> sorted = byZIndex(markers);
        for (int i = sorted.size() - 1; i >= 0; i--) {
            Marker marker = (Marker) sorted.get(i);
            if (marker.hit(x, y)) {
                // When the listener is absent or returns false, this stub only opens the info
                // window, unlike the real map, whose default also moves the camera to the marker.
                if (onMarkerClick == null || !onMarkerClick.onMarkerClick(marker)) { marker.showInfoWindow(); }
                return;
            }
        }
        if (infoMarker != null) { hideInfoWindow(infoMarker); }
        if (onMapClick != null) { onMapClick.onMapClick(fromScreen(camera, x, y)); }
    }

    /** A shape on the map. */
    abstract static class Layer {
        final MapRenderer map;
        final float zIndex;
        boolean visible;

        Layer(MapRenderer map, float zIndex, boolean visible) {
            this.map = map;
            this.zIndex = zIndex;
            this.visible = visible;
        }

        abstract void draw(Canvas canvas);

        final void changed() { map.invalidate(); }
    }
}

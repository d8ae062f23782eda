package pl.meltadex.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.location.LocationTracker;
import pl.meltadex.app.map.MapFragment;

/** Starts MapActivity the way the launcher hands on to it and runs the main looper while background work lands. */
public final class MapScreen {

    private MapScreen() {
    }

    public static ActivityController<MapActivity> start(Intent intent) {
        // Android creates the app's providers at start; this host creates them only when asked.
        Robolectric.setupContentProvider(PicassoProvider.class);
        bindServices();
        intent.setClass(ApplicationProvider.getApplicationContext(), MapActivity.class);
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        pumpUntil(() -> controller.get().getMapFragment().map != null);
        return controller;
    }

    /** The map's fragments bind the app's services (those the manifest names in the app's package). */
    public static void bindServices() {
        Application app = ApplicationProvider.getApplicationContext();
        try {
            for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_SERVICES).services) {
                if (info.name.startsWith(app.getPackageName())) {
                    bind(Class.forName(info.name).asSubclass(Service.class));
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Binding reaches the service the way Android does it: it creates the service and hands its binder over. */
    public static <T extends Service> T bind(Class<T> type) {
        Application app = ApplicationProvider.getApplicationContext();
        Intent intent = new Intent(app, type);
        T service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        return service;
    }

    /** Where the map opens: the camera MapFragment saved when it last stopped. */
    public static void lookAt(double latitude, double longitude, float zoom) {
        ApplicationProvider.getApplicationContext().getSharedPreferences("MapActivity", Context.MODE_PRIVATE).edit()
                .putFloat("preference:camera_position_latitude", (float) latitude)
                .putFloat("preference:camera_position_longitude", (float) longitude)
                .putFloat("preference:camera_zoom", zoom)
                .commit();
    }

    /** A GPS that the host reports from: location and notification permissions granted, the provider on. */
    public static LocationManager gps() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The tracker is a process-wide singleton; each test gets one on its own application.
        LocationTracker.instance = null;
        return locationManager;
    }

    /** A GPS fix as the host's LocationManager reports it, millisAfter now on the elapsed clock. */
    public static void fix(LocationManager locationManager, double lat, double lng, float accuracy, long millisAfter) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos((SystemClock.elapsedRealtime() + millisAfter) * 1_000_000L);
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void pumpUntil(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A touch at (x, y) in the view, sent through its window as the host's input would send it. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** The map view (the maps stand-in's renderer) of the screen. */
    public static View mapView(MapFragment map) {
        return map.getChildFragmentManager().findFragmentById(R.id.map).getView();
    }

    /** The colour the map draws at a point, as fractions of its width and height. */
    public static int pixel(MapFragment map, float fx, float fy) {
        View view = mapView(map);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (fx * view.getWidth()), (int) (fy * view.getHeight()));
    }
}

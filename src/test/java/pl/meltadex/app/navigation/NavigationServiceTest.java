/*
 * Drives NavigationService under Robolectric as a bound client would, feeding GPS fixes through
 * MapScreen.fix and checking the navigation state, the progress segment index, the on-track flag
 * and the foreground notification with id 103. Each test calls start(), which creates and binds
 * the service, starts navigation of the current route and delivers the start command by hand.
 * Fixes carry rising timestamps from the shared counter fixes. The restore tests clear
 * LocationTracker.instance before creating a second service, which must then come back with the
 * saved navigation.
 */
package pl.meltadex.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.location.LocationTracker;
import pl.meltadex.app.MapScreen;
import pl.meltadex.app.R;
import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.Resource;
import pl.meltadex.app.map.GeoUtils;
import pl.meltadex.app.routes.RouteEntity;
import pl.meltadex.app.routes.RouteRepository;
import pl.meltadex.stub.BackendRule;

/**
 * Navigation as RouteFragment runs it once the premium check has passed: the service is bound
 * (created) and asked to start navigating the stand-in's route; GPS fixes walk the route.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationServiceTest {

    @Rule
    public final BackendRule backend = new BackendRule();
    /**
     * Location manager from MapScreen.gps(); fix() pushes every simulated location through it.
     */
    private LocationManager locationManager;
    /**
     * Route that start() navigates; setUp loads one by name, and
     * aRestoredOutAndBackNavigationGoesOnPastItsTurn replaces it before calling start().
     */
    private RouteEntity route;
    /**
     * Fixes sent so far in this test; fix() pre-increments it, so the first fix is stamped 2000
     * ms, the second 4000 ms and so on.
     */
    private int fixes;

    @Before
    public void setUp() {
        locationManager = MapScreen.gps();
        route = new RouteEntity(ApiService.Factory.createApiService().getRoute("granite-ridge-traverse"));
    }

    /** What RouteFragment does: bind (BIND_AUTO_CREATE creates the service), then startNavigation. */
    private NavigationService start() {
        // setupService creates the service and runs onCreate, which is what the BIND_AUTO_CREATE
        // bind would trigger.
        NavigationService bound = Robolectric.setupService(NavigationService.class);
        // The tests drive the instance that the LocalBinder from onBind returns.
        NavigationService service = ((NavigationService.LocalBinder) bound.onBind(new Intent(bound, NavigationService.class))).getService();
        service.startNavigation(route);
        // startNavigation asks for a foreground start; the platform then delivers onStartCommand.
        Intent started = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedService();
        // Robolectric only records the start request, so onStartCommand is called here with flags
        // 0 and start id 1.
        service.onStartCommand(started, 0, 1);
        return service;
    }

    @Test
    public void walkingTheRouteStartsAdvancesLegsAndCompletes() {
        NavigationService service = start();
        // Before any fix the state is PENDING; only the first fix below moves it to STARTED.
        assertEquals(NavigationService.NavigationState.PENDING, service.getState());
        assertEquals(103, shadowOf(service).getLastForegroundNotificationId());

        // Decodes the route's encoded polyline, so the fixes walk its exact points.
        List<LatLng> points = GeoUtils.decodeLatLngs(route.getEncodedCoordinates());
        fix(points.get(0));
        assertEquals(NavigationService.NavigationState.STARTED, service.getState());
        assertEquals(0, service.getProgress().getSegmentIndex());
        // At index 0 the notification names the node of segment 1, the entry after the current
        // one.
        assertEquals(service.getString(R.string.navigation_to_node_name, service.segments.get(1).getNodeName()), notificationText());

        int legs = 0;
        // Sends points 1 to size - 3 and holds back the last two; with 6 points, i runs 1, 2 and
        // 3. Each rise of the segment index counts as a leg, and the notification must then name
        // the entry after the new index.
        for (int i = 1; i < points.size() - 2; i++) {
            int before = service.getProgress().getSegmentIndex();
            fix(points.get(i));
            if (service.getProgress().getSegmentIndex() > before) {
                legs++;
                assertEquals(service.getString(R.string.navigation_to_node_name,
                        service.segments.get(service.getProgress().getSegmentIndex() + 1).getNodeName()), notificationText());
            }
        }
        // From index 0 the index can rise until segments.size() - 2, the last index whose next
        // entry the notification can still name, so exactly that many advances are expected.
        assertEquals(service.segments.size() - 2, legs);
        assertEquals(NavigationService.NavigationState.STARTED, service.getState());

        // Only the final point completes the route; the notification title then switches to the
        // success string.
        fix(points.get(points.size() - 1));
        assertEquals(NavigationService.NavigationState.COMPLETED, service.getState());
        assertEquals(service.getString(R.string.navigation_success_title), notificationTitle());
    }

    @Test
    public void leavingTheRouteIsNoticedAndRestartRestoresTheNavigation() {
        NavigationService service = start();
        // Another route loaded meanwhile, e.g. in the saved routes, is not the one navigated.
        RouteRepository.getInstance(service).result.setValue(Resource.success(
                new RouteEntity(ApiService.Factory.createApiService().getRoute("blue-tarn-loop"))));
        List<LatLng> points = GeoUtils.decodeLatLngs(route.getEncodedCoordinates());
        // Length of segment 0 in points; fixes run through index firstLeg + 1, just past the first
        // leg, e.g. points 0 to 5 for a length of 4.
        int firstLeg = service.segments.get(0).getLength();
        for (int i = 0; i <= firstLeg + 1; i++) {
            fix(points.get(i));
        }
        assertEquals(1, service.getProgress().getSegmentIndex());
        assertTrue(service.getProgress().isOnTrack());

        // About 300 m north of the route.
        LatLng on = points.get(firstLeg + 1);
        fix(new LatLng(on.latitude + 0.0027, on.longitude));
        assertFalse(service.getProgress().isOnTrack());
        assertTrue(service.getProgress().getDistanceFromTrack() > 0.25);

        // The process dies; a new service restores the saved navigation from its preferences.
        LocationTracker.instance = null;
        // Created after the tracker was cleared, this instance can only take its STARTED state,
        // segment 1 and route from the saved navigation.
        NavigationService restored = Robolectric.setupService(NavigationService.class);
        assertEquals(NavigationService.NavigationState.STARTED, restored.getState());
        assertEquals(1, restored.getProgress().getSegmentIndex());
        assertEquals(route.getName(), restored.getRoute().getName());
        // The off-track flag is saved as well; the default true makes this fail if the key was
        // never written.
        assertFalse(service.getSharedPreferences("navigation_preferences", Context.MODE_PRIVATE).getBoolean("is_on_track", true));

        // Stopping must clear the saved navigation, so the next fresh instance starts STOPPED
        // instead of restoring.
        restored.stopNavigation();
        LocationTracker.instance = null;
        assertEquals(NavigationService.NavigationState.STOPPED, Robolectric.setupService(NavigationService.class).getState());
    }

    @Test
    public void aRestoredOutAndBackNavigationGoesOnPastItsTurn() {
        // Set before start(), so this route replaces the one loaded in setUp.
        route = new RouteEntity(ApiService.Factory.createApiService().getRoutes("4n,6n,4n").get(0));
        NavigationService service = start();
        List<LatLng> points = GeoUtils.decodeLatLngs(route.getEncodedCoordinates());
        // First checkpoint, compared with the segment index; fixes continue until progress is
        // beyond it.
        int turn = service.checkpoints.get(0);
        int i = 0;
        // Leaves i at the first point not yet sent, where the restored service picks up.
        while (service.getProgress().getSegmentIndex() <= turn) {
            fix(points.get(i++));
        }

        LocationTracker.instance = null;
        // The remaining points from i onward must still bring this restored service to COMPLETED.
        NavigationService restored = Robolectric.setupService(NavigationService.class);
        while (i < points.size()) {
            fix(points.get(i++));
        }
        assertEquals(NavigationService.NavigationState.COMPLETED, restored.getState());
    }

    private void fix(LatLng point) {
        // Fixes 2 s apart: the GPS request asks for one a second at most.
        MapScreen.fix(locationManager, point.latitude, point.longitude, 5f, 2000L * ++fixes);
    }

    private static Notification notification() {
        Context app = ApplicationProvider.getApplicationContext();
        // Reads notification 103, the id the service put in the foreground, from the shadow
        // NotificationManager.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(103);
    }

    private static String notificationText() {
        // String.valueOf turns missing text into "null" instead of throwing, so a mismatch shows
        // up as a failed assertEquals.
        return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String notificationTitle() {
        // Same as notificationText, for the title extra.
        return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}

/*
 * Opens the map while a navigation runs. The route is fetched from the backend, the navigation and
 * recorder services are bound with MapScreen.bind so that MapActivity's binding reaches those
 * instances, and navigation starts before the activity is built. Fixes are then fed through the
 * shared LocationManager, each two seconds later than the previous one. The tests check the
 * service state, the start-now button and the leg pager, and what happens when another intent
 * arrives or the stop button is touched. Later steps depend on the order used here: services are
 * bound, then navigation starts, then the activity is built.
 */
package pl.meltadex.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.route.StopNavigationDialogFragment;
import pl.meltadex.app.MapActivity;
import pl.meltadex.app.MapScreen;
import pl.meltadex.app.R;
import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.map.GeoUtils;
import pl.meltadex.app.routes.RouteEntity;
import pl.meltadex.app.routes.RouteRepository;
import pl.meltadex.app.tracks.TrackRecorderService;
import pl.meltadex.stub.BackendRule;

/**
 * The map opened while a navigation runs (started as RouteFragment starts it, past the premium
 * check): RouteFragment picks it up and shows NavigationFragment; "start now" and the leg pager.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationFragmentTest {

    @Rule
    public final BackendRule backend = new BackendRule();
    private LocationManager locationManager;
    /**
     * Counts the fixes sent, so each one gets a later elapsed time than the one before.
     */
    private int fixes;
    private NavigationService service;
    private RouteEntity route;

    @Before
    public void setUp() {
        // RouteRepository is a process-wide singleton, so clearing it gives each test a fresh one
        // on its own application.
        RouteRepository.instance = null;
        locationManager = MapScreen.gps();
        // Needed because the activity is built directly here rather than through MapScreen.start.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** A navigation started as RouteFragment starts it, then the map opened. */
    private ActivityController<MapActivity> navigateAndOpenMap() {
        route = new RouteEntity(ApiService.Factory.createApiService().getRoute("granite-ridge-traverse"));
        // The returned instance is the one whose binder MapActivity receives, so its state is what
        // the tests assert.
        service = MapScreen.bind(NavigationService.class);
        // MapActivity's track panel binds the recorder as well.
        MapScreen.bind(TrackRecorderService.class);
        // Started before the activity exists, so the map opens on a navigation that is already
        // running.
        service.startNavigation(route);

        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        idle();
        return controller;
    }

    @Test
    public void startNowOnTheRouteShowsTheLegPagerWhichFollowsTheLegs() {
        MapActivity activity = navigateAndOpenMap().get();
        NavigationFragment fragment = (NavigationFragment) activity.getSupportFragmentManager().findFragmentByTag("NavigationFragment");

        // On the route but past its start: still pending, "start now" is offered.
        List<LatLng> points = GeoUtils.decodeLatLngs(route.getEncodedCoordinates());
        // Points are decoded from the route's polyline. With a first segment 10 points long, index
        // 11 lies on the route past its start.
        int secondLeg = service.segments.get(0).getLength() + 1;
        fix(points.get(secondLeg));
        // A fix on the route but away from its start leaves the navigation pending.
        assertEquals(NavigationService.NavigationState.PENDING, service.getState());
        assertEquals(View.VISIBLE, fragment.binding.startNowButton.getVisibility());

        fragment.binding.startNowButton.performClick();
        idle();
        assertEquals(NavigationService.NavigationState.STARTED, service.getState());
        ViewPager pager = fragment.binding.segmentsViewPager;
        assertEquals(View.VISIBLE, fragment.binding.segmentsWrapper.getVisibility());
        // The pager has one page fewer than the service has segments, and it opens on page 1.
        assertEquals(service.segments.size() - 1, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // With segment lengths of 10 and 6, secondLeg is 11 and thirdLeg is 16, so fixes at points
        // 12 through 16 walk the second leg and move the pager to page 2.
        int thirdLeg = secondLeg + service.segments.get(1).getLength() - 1;
        for (int i = secondLeg + 1; i <= thirdLeg; i++) {
            fix(points.get(i));
        }
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void anotherIntentWhileNavigatingAsksToStopFirst() {
        ActivityController<MapActivity> controller = navigateAndOpenMap();
        MapActivity activity = controller.get();
        // A new intent arrives while navigation is pending, and it is held behind
        // StopNavigationDialogFragment.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tracks-search://premium")));
        idle();

        StopNavigationDialogFragment dialog = (StopNavigationDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("StopNavigationDialogFragment");
        assertEquals(NavigationService.NavigationState.PENDING, service.getState());
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Confirming stops the navigation and removes NavigationFragment.
        assertEquals(NavigationService.NavigationState.STOPPED, service.getState());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("NavigationFragment"));
        // The held intent is sent again, marked so that it is not held a second time.
        Intent resent = shadowOf(activity).getNextStartedActivity();
        assertEquals("tracks-search://premium", resent.getDataString());
        // The default here is true, so false proves that the extra was set to false.
        assertFalse(resent.getBooleanExtra("intent:show_stop_navigation_dialog", true));
    }

    @Test
    public void thePanelsStopButtonTakesATouchThroughTheWindow() {
        MapActivity activity = navigateAndOpenMap().get();
        View stop = activity.findViewById(R.id.route_navigation_stop_button);
        // Touches go through the window, so a view lying over the button would take them first.
        MapScreen.touch(stop, MotionEvent.ACTION_DOWN, stop.getWidth() / 2f, stop.getHeight() / 2f);
        MapScreen.touch(stop, MotionEvent.ACTION_UP, stop.getWidth() / 2f, stop.getHeight() / 2f);
        idle();

        // The dialog appears only if the touch reached the stop button.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("StopNavigationDialogFragment"));
    }

    private void fix(LatLng point) {
        // The counter is incremented before use, so the first fix comes 2000 ms after now and the
        // second 4000 ms, each with 5 m accuracy.
        MapScreen.fix(locationManager, point.latitude, point.longitude, 5f, 2000L * ++fixes);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

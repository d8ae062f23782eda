/*
 * Drives MapActivity's toolbar route builder with a start and an end node, then checks what the
 * route screen shows against the RouteEntity that RouteViewModel loaded. setUp clears the static
 * RouteRepository, registers the Picasso provider, binds two services through MapScreen and builds
 * a fully set-up MapActivity. The route load finishes off the test thread, so each test polls,
 * draining the main looper and then sleeping 10 ms, until a result or a toast appears. The first
 * test then checks distance, time, segment rows, the elevation profile sheet, notices, the GOT
 * dialog and saving. The second test checks that a route that cannot be found yields the not-found
 * toast.
 */
package pl.meltadex.app.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.permission.FormatUtils;
import pl.meltadex.app.MapActivity;
import pl.meltadex.app.MapScreen;
import pl.meltadex.app.R;
import pl.meltadex.app.ToolbarFragment;
import pl.meltadex.app.api.Node;
import pl.meltadex.app.map.GeoUtils;
import pl.meltadex.app.navigation.NavigationService;
import pl.meltadex.app.tracks.TrackRecorderService;
import pl.meltadex.stub.BackendRule;

/** Two nodes in the toolbar's route builder: RouteFragment shows the stand-in's route; it can be saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RouteOnMapTest {

    /**
     * Gives every test a fresh backend server for the app's requests, started and stopped around
     * each test by JUnit.
     */
    @Rule
    public final BackendRule backend = new BackendRule();
    private MapActivity activity;

    @Before
    public void setUp() {
        // The repository lives in a static field, so without this reset a test could reuse the
        // instance, and any state in it, that an earlier test created.
        RouteRepository.instance = null;
        // Started by the platform on a device; Robolectric creates providers only on first use.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Both bindings come before the activity is built, so they are in place when MapActivity's
        // setup runs.
        MapScreen.bind(TrackRecorderService.class);
        MapScreen.bind(NavigationService.class);
        // setup() takes the activity through create, start, resume and making it visible, so views
        // can be found and clicked at once.
        activity = Robolectric.buildActivity(MapActivity.class).setup().get();
    }

    @Test
    public void routeIsShownWithDistanceTimeSegmentsAndProfileAndCanBeSaved() throws InterruptedException {
        // Eagle Crag to Frostgate Pass walks the trail with the stand-in's notice on chains.
        chooseNodes(new Node(8, "Eagle Crag", "node", 49.23, 19.95, 2310f),
                new Node(13, "Frostgate Pass", "node", 49.228, 19.98, 1950f));
        // Taken from the activity's own ViewModelStore, so this is the activity-scoped instance
        // that the activity holds, not a new one.
        RouteViewModel viewModel = new ViewModelProvider(activity).get(RouteViewModel.class);
        // Waits at most 500 rounds of 10 ms plus idling; if the resource never reaches SUCCESS the
        // loop simply ends, and the lines below then fail on an unloaded or null resource.
        for (int i = 0; i < 500 && !loaded(viewModel); i++) {
            idle();
            Thread.sleep(10);
        }
        // One more drain, so views bound from the last LiveData value are up to date before they
        // are read.
        idle();
        RouteEntity route = viewModel.getResource().getValue().data;
        View routeView = activity.findViewById(R.id.route_fragment);

        assertEquals(View.VISIBLE, routeView.getVisibility());
        // The expected text is built with the same FormatUtils calls as the screen, so the check
        // follows locale and units instead of hard-coding a string.
        assertEquals(FormatUtils.formatDistance(activity, route.getDistance()), text(R.id.route_distance));
        assertEquals(FormatUtils.formatTime(activity, route.getTime()), text(R.id.route_time));
        // The header row, one row per segment, and the notice row under the segment it concerns.
        assertEquals(route.getSegments().size() + 2,
                ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.route_segments)).getAdapter().getItemCount());
        ElevationProfileView profile = activity.findViewById(R.id.elevation_profile);
        // The chart must hold exactly the points decoded from the route's encoded coordinates, in
        // the same order.
        assertEquals(GeoUtils.decodeLatLngs(route.getEncodedCoordinates()), profile.points);
        assertNotNull(profile.elevations);
        // The profile sheet stays folded away until "Profile" raises its chart above the route sheet.
        View profileSheet = activity.findViewById(R.id.route_profile);
        // A top equal to the parent's height places the sheet just below the parent's bottom edge,
        // so it is not visible yet.
        assertEquals(((View) profileSheet.getParent()).getHeight(), profileSheet.getTop());
        activity.findViewById(R.id.route_show_profile_button).performClick();
        // idleFor advances the main looper clock by one second, which lets delayed and animated
        // work from the click run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Window coordinates are used because the chart and the route details sit in different
        // parents; the chart's bottom must not pass the top of the details.
        assertTrue(topInWindow(profile) + profile.getHeight() <= topInWindow(activity.findViewById(R.id.route_details)));
        assertFalse(profile.labels.isEmpty());
        LinearLayout notices = activity.findViewById(R.id.route_communiques_summaries_view);
        assertEquals(1, notices.getChildCount());
        // The summary row (item_route_communique_summary): its text is the row's last view.
        ViewGroup row = (ViewGroup) ((ViewGroup) notices.getChildAt(0)).getChildAt(0);
        // The notice text is read from the row's last child.
        String notice = ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString();
        assertTrue(notice, notice.contains("Exposed section with chains."));

        // The GOT dialog lists the route's GOT segments between its header and footer.
        activity.findViewById(R.id.route_params_got_points_details).performClick();
        idle();
        // The dialog is found by its fragment tag after idling, since showing a DialogFragment
        // commits a transaction that only runs on the looper.
        GotDetailsDialogFragment got = (GotDetailsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GotDetailsDialogFragment");
        // Two rows beyond the GOT segments, for the header and the footer.
        assertEquals(route.getRoute().getGotSegments().size() + 2, got.segmentsList.getAdapter().getItemCount());
        got.dismiss();

        activity.findViewById(R.id.route_save_button).performClick();
        // The click saves and toasts synchronously enough that no idling is needed before reading
        // the latest toast.
        assertEquals(activity.getString(R.string.toast_route_saved), ShadowToast.getTextOfLatestToast());
        // loadInBackground is called directly on the test thread to read storage at once;
        // try-with-resources closes the cursor even if the count check fails.
        try (Cursor saved = RouteOperations.createLoader(activity).loadInBackground()) {
            assertEquals(1, saved.getCount());
        }
    }

    @Test
    public void routeTheStandInCannotFindShowsRouteNotFound() throws InterruptedException {
        // A pair of nodes for which the backend finds no route.
        chooseNodes(new Node(1, "Brannock", "place", 49.295, 19.83, 820f),
                new Node(30, "Hermit's Lake", "node", 49.16, 19.82, 1050f));
        // Waits on any toast rather than on the view model, since the failure shows up only as a
        // toast.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(activity.getString(R.string.toast_route_error_route_not_found), ShadowToast.getTextOfLatestToast());
        // On failure the route fragment stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.route_fragment).getVisibility());

        // A saved route that is no longer stored on this device.
        ShadowToast.reset();
        // ShadowToast.reset just before this clears the first toast, so the loop below waits for
        // the toast of this second load instead of stopping at the old one.
        new ViewModelProvider(activity).get(RouteViewModel.class).loadRoute(new RouteQuery("4n,5n", null, 999));
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(activity.getString(R.string.toast_route_error_route_not_found), ShadowToast.getTextOfLatestToast());
    }

    /** Start and end, as the route builder takes them from the map and from search. */
    private void chooseNodes(Node start, Node end) {
        ToolbarFragment toolbar = activity.getToolbarFragment();
        // The start goes in through the map-style entry and the end through the search callback,
        // in that order.
        toolbar.addFirstRouteNode(start, "map");
        toolbar.onNodeSelected(end);
    }

    private static boolean loaded(RouteViewModel viewModel) {
        // The LiveData holds null until the first emission, so that is checked before reading its
        // state.
        return viewModel.getResource().getValue() != null
                && viewModel.getResource().getValue().state == pl.meltadex.app.api.Resource.State.SUCCESS;
    }

    private static int topInWindow(View view) {
        int[] at = new int[2];
        // getLocationInWindow fills x at index 0 and y at index 1; only the top edge is needed.
        view.getLocationInWindow(at);
        return at[1];
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock forward, unlike
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Runs MapActivity through MapScreen.start against the backend that BackendRule serves, with the
 * camera preset before each test. Map tiles, nodes, route results and location fixes arrive
 * asynchronously, so each test waits with pumpUntil and only then asserts. pumpUntil stops quietly
 * after its rounds, so a timeout shows up as the assertion that follows it failing. The tests read
 * what the map draws as pixel colours and reach the map through touches sent to the window, as the
 * app's user would.
 */
package pl.meltadex.app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.location.LocationManager;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Hashtable;


import pl.meltadex.app.MapActivity;
import pl.meltadex.app.MapScreen;
import pl.meltadex.app.R;
import pl.meltadex.app.api.Node;
import pl.meltadex.app.routes.RouteViewModel;
import pl.meltadex.stub.BackendRule;

/**
 * NATIVE graphics makes view.draw fill a real bitmap for MapScreen.pixel to read. The qualifiers
 * fix the screen size that the quarter-of-view touch points are taken from.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class MapScreenTest {

    /** The colours of the backend stand-in's tiles: the app's own map, and the layer of the other map types. */
    private static final int OWN_TILE = 0xFFE8E0C8, LAYER_TILE = 0xFF8FA876;

    /**
     * Serves the backend for each test, so tile images, nodes and routes come from known data.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void lookAtTheTrails() {
        // Stored before the activity starts, because the map opens at the saved camera. The 12
        // here is the zoom key that tileCache is read with below.
        MapScreen.lookAt(49.25, 19.93, 12);
    }

    @Test
    public void theMapShowsItsOwnTilesAndTheNodesOfTheTilesInView() {
        MapFragment map = MapScreen.start(new Intent(Intent.ACTION_MAIN)).get().getMapFragment();
        // The Hashtable is read while pumping, so it fills as tiles for zoom 12 arrive.
        Hashtable<?, ?> shown = (Hashtable<?, ?>) map.tileCache.get(12);
        // Waits for both conditions, because tiles can be in the cache before the map has drawn
        // them at 10% of the width and height.
        MapScreen.pumpUntil(() -> !shown.isEmpty() && MapScreen.pixel(map, 0.1f, 0.1f) == OWN_TILE);

        assertEquals(OWN_TILE, MapScreen.pixel(map, 0.1f, 0.1f));
        // Each marker's tag is a Node, and the loop searches every shown tile's overlays for one
        // named Tarn Hut.
        boolean tarnHut = false;
        for (Object tile : shown.values()) {
            for (Object marker : ((MapTile) tile).getOverlays()) {
                tarnHut |= "Tarn Hut".equals(((Node) ((Marker) marker).getTag()).getName());
            }
        }
        assertTrue("no marker for Tarn Hut", tarnHut);
    }

    @Test
    public void theLayerPickerSwitchesToTheSatelliteLayer() {
        MapActivity activity = MapScreen.start(new Intent(Intent.ACTION_MAIN)).get();
        MapFragment map = activity.getMapFragment();
        map.binding.layersButton.performClick();
        // The layers button shows LayerPickerDialog through the parent fragment manager under the
        // tag "LayersDialogFragment".
        MapScreen.pumpUntil(() -> map.getParentFragmentManager().findFragmentByTag("LayersDialogFragment") != null);
        LayerPickerDialog dialog = (LayerPickerDialog) map.getParentFragmentManager().findFragmentByTag("LayersDialogFragment");
        RadioButton satellite = dialog.getDialog().findViewById(R.id.layer_satellite);
        satellite.setPressed(true);
        satellite.performClick();
        MapScreen.pumpUntil(() -> MapScreen.pixel(map, 0.1f, 0.1f) == LAYER_TILE);

        // 2 is the id that MapLayer.fromId maps to SATELLITE in MapRulesTest.
        assertEquals(2, map.map.getMapType());
        assertEquals(LAYER_TILE, MapScreen.pixel(map, 0.1f, 0.1f));
    }

    @Test
    public void aLongPressedPointAndASearchedNodeMakeARoute() {
        ActivityController<MapActivity> controller = MapScreen.start(new Intent(Intent.ACTION_MAIN));
        MapActivity activity = controller.get();
        MapFragment map = activity.getMapFragment();
        // Points are taken in the MapLayout around the map fragment's views; touch() lands them on the window there.
        View view = (View) map.binding.getRoot().getParent();
        int x = view.getWidth() / 4, y = view.getHeight() / 4;
        // The pressed coordinates are read from the projection before the touch, so the new node's
        // position can be compared with them to 1e-4 degrees.
        LatLng pressed = map.map.getProjection().fromScreenLocation(new Point(x, y));
        // ACTION_UP is sent only after a marker is selected, so the press is held across pumped
        // time and acts as a long press.
        MapScreen.touch(view, MotionEvent.ACTION_DOWN, x, y);
        MapScreen.pumpUntil(map::hasSelectedMarker);
        MapScreen.touch(view, MotionEvent.ACTION_UP, x, y);

        // The selected marker's tag is the Node created at the pressed point.
        Node node = (Node) map.selectedMarker.getTag();
        assertEquals(pressed.latitude, node.getLatitude(), 1e-4);
        assertEquals(pressed.longitude, node.getLongitude(), 1e-4);

        // The route button is the left end of the info window's contents, which sit above the marker
        // in the map's frame (8 dp padding, a 10 dp tip).
        View contents = map.infoWindowBinding.getRoot();
        float density = view.getResources().getDisplayMetrics().density;
        // Half the contents' width left of the marker, plus 5 px, lands just inside the left end,
        // where the route button is.
        float left = x - contents.getMeasuredWidth() / 2f + 5;
        // 18 dp is the 8 dp padding plus the 10 dp tip; at a density of 2 that is 36 px.
        // Subtracting half the contents' height as well puts the touch at the contents' vertical
        // middle.
        float above = y - 1 - 18 * density - contents.getMeasuredHeight() / 2f;
        MapScreen.touch(view, MotionEvent.ACTION_DOWN, left, above);
        MapScreen.touch(view, MotionEvent.ACTION_UP, left, above);
        // One node in the route builder shows that the touch reached the route button.
        MapScreen.pumpUntil(() -> activity.getToolbarFragment().routeView.getRouteNodesCount() == 1);

        assertEquals(1, activity.getToolbarFragment().routeView.getRouteNodesCount());

        // A searched node joins the route, and two nodes ask RouteViewModel for the route between them.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "tarn hut"));
        RouteViewModel routes = new ViewModelProvider(activity).get(RouteViewModel.class);
        // Waits until RouteViewModel has a resource, which shows that the two-node route was
        // requested.
        MapScreen.pumpUntil(() -> routes.getResource().getValue() != null);
        assertEquals(2, activity.getToolbarFragment().routeView.getRouteNodesCount());
        // The path ends with the searched node's coordinates, each written with seven decimals.
        assertTrue(activity.getToolbarFragment().routeView.getRoutePath().endsWith(";49.2500000,19.9350000"));

        // The collapse button sits in the builder's lower corner, and a touch on it folds the builder.
        View collapse = activity.findViewById(R.id.collapse_route_nodes_button);
        MapScreen.pumpUntil(collapse::isShown);
        assertTrue(collapse.getTop() < activity.findViewById(R.id.main_toolbar).getBottom());
        MapScreen.touch(collapse, MotionEvent.ACTION_DOWN, collapse.getWidth() / 2f, collapse.getHeight() / 2f);
        MapScreen.touch(collapse, MotionEvent.ACTION_UP, collapse.getWidth() / 2f, collapse.getHeight() / 2f);
        // Waits for the fold to finish before checking that the route name is shown in place of
        // the node list.
        MapScreen.pumpUntil(() -> !collapse.isShown());
        assertTrue(activity.getToolbarFragment().routeView.isRouteNameVisible());
    }

    @Test
    public void myLocationShowsWithItsAccuracyAndTheButtonFollowsIt() {
        // Called before the activity starts, so permissions, the provider and a fresh
        // LocationTracker are ready when the map asks for location.
        LocationManager locationManager = MapScreen.gps();
        MapFragment map = MapScreen.start(new Intent(Intent.ACTION_MAIN)).get().getMapFragment();

        // A fix with 25 m accuracy at the current elapsed time.
        MapScreen.fix(locationManager, 49.245, 19.9, 25f, 0);
        // The location button becomes enabled once the map has a fix.
        MapScreen.pumpUntil(() -> map.binding.locationButton.isEnabled());
        assertEquals(49.245, map.myLocationMarker.getPosition().latitude, 1e-6);

        map.binding.locationButton.performClick();
        // The click switches to FOLLOW mode, and the camera moves to the fix at zoom 16 or closer.
        MapScreen.pumpUntil(() -> map.map.getCameraPosition().zoom >= 16f);
        assertEquals(MapFragment.MapMode.FOLLOW, map.getMapMode());
        assertEquals(49.245, map.map.getCameraPosition().target.latitude, 1e-6);
    }

    /** A finger at (x, y) of the view: the activity's window (its decor view) gets it, so a view over the map takes it. */}

/*
 * Runs MapActivity through MapScreen.start against BackendRule's server and checks where each
 * entry point leads. The entry points are a search query, the search action view, coordinate,
 * node, route and premium links, the drawer items and the first-start notification. Later intents
 * reach the same activity through the controller's newIntent, and MapScreen.pumpUntil waits for
 * results that arrive asynchronously. One test asks PackageManager which web links resolve to the
 * app. near compares map positions within a small tolerance.
 */
package pl.meltadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.Menu;

import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.meltadex.app.api.Node;
import pl.meltadex.app.api.Resource;
import pl.meltadex.app.map.MapFragment;
import pl.meltadex.app.premium.PremiumActivity;
import pl.meltadex.app.routes.RouteViewModel;
import pl.meltadex.app.routes.RoutesActivity;
import pl.meltadex.app.settings.SettingsActivity;
import pl.meltadex.app.tracks.TracksActivity;
import pl.meltadex.stub.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void aSearchFindsTheNodeCentresItAndKeepsItInTheHistory() {
        ActivityController<MapActivity> controller = MapScreen.start(new Intent(Intent.ACTION_MAIN));
        // What the toolbar's SearchView sends on submit.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "tarn hut"));
        MapFragment map = controller.get().getMapFragment();
        // Waits for the selection and the camera move together, so the assertions below read
        // settled state.
        MapScreen.pumpUntil(() -> map.hasSelectedMarker() && near(map.map.getCameraPosition().target, 49.25, 19.935));

        // The selected marker's tag carries the Node it shows.
        assertEquals("Tarn Hut", ((Node) map.selectedMarker.getTag()).getName());
        assertTrue(near(map.map.getCameraPosition().target, 49.25, 19.935));
        // The chosen result is kept in the search history, which the empty-query suggestions list.
        Cursor history = SQLiteDatabase.openDatabase(ApplicationProvider.getApplicationContext().getDatabasePath("tracks_search").getPath(),
                null, SQLiteDatabase.OPEN_READONLY).rawQuery("SELECT name FROM suggestions", null);
        // moveToFirst returns false on an empty cursor, so this fails if nothing was saved.
        assertTrue(history.moveToFirst());
        assertEquals("Tarn Hut", history.getString(0));
        // While typing, the suggestions come from the API search.
        Cursor typed = ApplicationProvider.getApplicationContext().getContentResolver().query(
                Uri.parse("content://pl.meltadex.app.MapDataProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/hermit"),
                null, null, null, null);
        // Two rows are what the server gives for hermit.
        assertEquals(2, typed.getCount());
    }

    @Test
    public void closingTheSearchBringsTheRouteButtonBack() {
        Menu menu = MapScreen.start(new Intent(Intent.ACTION_MAIN)).get().getToolbarFragment().binding.mainToolbar.getMenu();
        menu.findItem(R.id.action_search).expandActionView();
        // While the search view is expanded the route item is hidden, and collapsing must show it
        // again.
        assertFalse(menu.findItem(R.id.action_route).isVisible());

        menu.findItem(R.id.action_search).collapseActionView();
        assertTrue(menu.findItem(R.id.action_route).isVisible());
    }

    @Test
    public void coordinateAndNodeLinksOpenWhereTheyPoint() {
        ActivityController<MapActivity> controller = MapScreen.start(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://trailguide.example/coords/49.2,19.94")));
        MapFragment map = controller.get().getMapFragment();
        // A coordinate link is expected to select a marker at those coordinates, checked within
        // near's tolerance.
        MapScreen.pumpUntil(map::hasSelectedMarker);
        assertTrue(near(map.selectedMarker.getPosition(), 49.2, 19.94));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://trailguide.example/node/9-tarn-hut")));
        // A node link is expected to open a dialog fragment, found by its tag.
        MapScreen.pumpUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("NodeDialogFragment") != null);
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("NodeDialogFragment"));
    }

    @Test
    public void routeAndPremiumLinksOpenTheRouteAndThePremiumScreen() {
        ActivityController<MapActivity> controller = MapScreen.start(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://trailguide.example/route/granite-ridge-traverse")));
        // The route link asks RouteViewModel for the route it names, which the stand-in serves.
        RouteViewModel routes = new ViewModelProvider(controller.get()).get(RouteViewModel.class);
        MapScreen.pumpUntil(() -> routes.getResource().getValue() != null && routes.getResource().getValue().data != null
                && "Granite Ridge Traverse".equals(routes.getResource().getValue().data.getName()));
        assertEquals(Resource.State.SUCCESS, routes.getResource().getValue().state);
        assertEquals("Granite Ridge Traverse", routes.getResource().getValue().data.getName());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tracks-search://premium")));
        // Read without pumping: the premium link is expected to start PremiumActivity while the
        // new intent is handled.
        Intent premium = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertTrue(premium.getBooleanExtra("intent:open_from_ad", false));
    }

    @Test
    public void webLinksAreClaimedOnlyForThePagesTheAppOpens() {
        PackageManager packageManager = ApplicationProvider.getApplicationContext().getPackageManager();
        for (String page : new String[] {"/route?q=12n,8n", "/route/granite-ridge-traverse", "/routes-of-the-week"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://trailguide.example" + page))
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            // The page doubles as the failure message. /route?q=… and /route/… must resolve to an
            // activity, while /routes-of-the-week must resolve to none, though it begins with
            // /route.
            assertEquals(page, !page.startsWith("/routes-"), !packageManager.queryIntentActivities(link, 0).isEmpty());
        }
    }

    @Test
    public void coordinatesThatDoNotParseLeaveTheMapAsItIs() {
        MapActivity activity = MapScreen.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://trailguide.example/coords/north-of-here"))).get();
        MapFragment map = activity.getMapFragment();
        // The activity puts a plain main intent in place once it has handled the link.
        MapScreen.pumpUntil(() -> activity.getIntent().getData() == null);
        assertNull(activity.getIntent().getData());
        assertTrue(!map.hasSelectedMarker());
    }

    @Test
    public void theDrawerOpensEachScreen() {
        MapActivity activity = MapScreen.start(new Intent(Intent.ACTION_MAIN)).get();
        Menu menu = activity.binding.navigationView.getMenu();
        // items and screens pair by index; maps offline is expected to open PremiumActivity too.
        int[] items = {R.id.action_settings, R.id.action_saved_routes, R.id.action_recorded_tracks, R.id.action_about,
                R.id.action_premium, R.id.action_maps_offline};
        Class<?>[] screens = {SettingsActivity.class, RoutesActivity.class, TracksActivity.class, AboutActivity.class,
                PremiumActivity.class, PremiumActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            // getNextStartedActivity takes each started intent off the queue, so each pass sees
            // only what its own item started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Send feedback opens a dialog fragment instead of an activity, so it is checked apart.
        menu.performIdentifierAction(R.id.action_send_feedback, 0);
        MapScreen.pumpUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("SendFeedbackDialogFragment") != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SendFeedbackDialogFragment"));
    }

    @Test
    public void theFirstStartTellsWhatIsNewOnce() {
        Application app = ApplicationProvider.getApplicationContext();
        // Granting POST_NOTIFICATIONS lets the app post on Android versions that ask for that
        // permission at run time.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        MapScreen.start(new Intent(Intent.ACTION_MAIN));
        assertNotNull(shadowOf(notifications).getNotification(102));

        // With every notification cleared first, a null below can only mean the second start
        // posted nothing.
        notifications.cancelAll();
        MapScreen.start(new Intent(Intent.ACTION_MAIN));
        assertNull(shadowOf(notifications).getNotification(102));
    }

    private static boolean near(LatLng point, double latitude, double longitude) {
        // Each coordinate must be within 1e-4 degrees, about 11 m of latitude.
        return Math.abs(point.latitude - latitude) < 1e-4 && Math.abs(point.longitude - longitude) < 1e-4;
    }
}

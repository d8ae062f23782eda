/*
 * Exercises RoutesActivity, the list of saved routes. save fetches a route from the backend
 * through ApiService and stores it with RouteOperations before the activity is built, so the list
 * reads it from storage. The tests then drive the sort dialog, the filter callback and the details
 * dialog, which renames, deletes and exports GPX. Filtering runs on a worker thread, so every
 * check goes through waitFor, which polls until the row count and first name match or 300 rounds
 * pass. GPX export is driven by answering the recorded document-picker intent with a temporary
 * file.
 */
package pl.meltadex.app.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pl.meltadex.app.R;
import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.map.GeoUtils;
import pl.meltadex.stub.BackendRule;

/** Saved routes: a saved route is listed; sort and filter change the list; details edit and delete it. */
@RunWith(RobolectricTestRunner.class)
public class RoutesActivityTest {

    /**
     * A fresh backend server per test; the save helper fetches its routes from it.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void savedRoutesAreListedSortedFilteredEditedAndDeleted() throws InterruptedException {
        save("Ridge", "4n,5n");          // short, region 1
        save("Mossvale", "20n,21n,22n"); // longer, region 2
        // Built after both saves, so the first load of the list already sees two rows.
        RoutesActivity activity = Robolectric.buildActivity(RoutesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.routes_list);
        sortBy(activity, 4); // distance, longest first
        waitFor(list, 2, "Mossvale");
        sortBy(activity, 5); // distance, shortest first
        waitFor(list, 2, "Ridge");

        // Called directly rather than through the filter screen; the empty first list and 2 in the
        // second list must leave only Mossvale.
        activity.onFiltersApplied(Collections.emptyList(), Collections.singletonList(2));
        waitFor(list, 1, "Mossvale");

        // Details: rename and save.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        // The details dialog opens from the item click; fragment() idles first so its show
        // transaction has run.
        RouteDetailsFragment details = (RouteDetailsFragment) fragment(activity, "RouteDetailsDialogFragment");
        details.binding.name.setText("Mossvale loop");
        details.binding.saveButton.performClick();
        // The rename is confirmed by the list reloading with the new name as its only row.
        waitFor(list, 1, "Mossvale loop");

        // Delete after confirming.
        details.onMenuItemClick(new RoboMenuItem(R.id.action_delete));
        ((AlertDialog) fragment(activity, "dialog_tag:confirm_delete").requireDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button of the confirm dialog the list must empty, which first()
        // reports as a null name.
        waitFor(list, 0, null);
    }

    @Test
    public void gpxExportWritesTheRoutesPoints() throws Exception {
        // The returned entity supplies the id that the expected file name is built from.
        RouteEntity route = save("Ridge", "4n,5n");
        RoutesActivity activity = Robolectric.buildActivity(RoutesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.routes_list);
        waitFor(list, 1, "Ridge");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        RouteDetailsFragment details = (RouteDetailsFragment) fragment(activity, "RouteDetailsDialogFragment");

        // The document picker answers with a file; the route is written into it.
        File gpx = File.createTempFile("route", ".gpx");
        // The click starts a picker for a result; Robolectric records that intent instead of
        // opening anything.
        details.binding.exportGpxButton.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The suggested file name must be the route id between the fixed prefix and extension,
        // e.g. id 3 gives "mt-route-3.gpx".
        assertEquals("mt-route-" + route.getId() + ".gpx", picker.getStringExtra(Intent.EXTRA_TITLE));
        // Answers as the picker would, with RESULT_OK and the temporary file's Uri, so the export
        // writes into that file.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gpx)));
        // Lets the write triggered by the result run before the file is read back.
        idle();
        String written = new String(Files.readAllBytes(gpx.toPath()), StandardCharsets.UTF_8);
        // It starts at Wolf Pass (4) and has every point of the route but the repeated end node.
        assertTrue(written, written.contains("<trkpt lat=\"49.245\" lon=\"19.825\">"));
        // Splitting on "<trkpt " gives one piece more than there are points, so with 5 decoded
        // coordinates the file must hold 4 trkpt elements.
        assertEquals(GeoUtils.decodeLatLngs(route.getEncodedCoordinates()).size() - 1, written.split("<trkpt ").length - 1);
    }

    /** A route from the stand-in, saved the way RouteFragment's save button does. */
    static RouteEntity save(String name, String query) {
        // The application context, since no activity exists yet when the helper runs.
        Context context = ApplicationProvider.getApplicationContext();
        Map<String, String> params = new HashMap<>();
        params.put("q", query);
        // getRoute's result goes straight into the RouteEntity constructor, so this call waits for
        // the backend on the test thread.
        RouteEntity route = new RouteEntity(ApiService.Factory.createApiService().getRoute(params));
        route.setName(name);
        RouteOperations.saveRoute(context, route);
        return route;
    }

    /** Picks a sort order in the sort dialog and confirms it. */
    private static void sortBy(RoutesActivity activity, int index) {
        activity.findViewById(R.id.routes_sort_button).performClick();
        // The dialog fragment is looked up by tag after idling, so the show transaction has been
        // committed.
        AlertDialog dialog = (AlertDialog) fragment(activity, "SortDialogFragment").requireDialog();
        // Checking the list item alone does not apply the sort; the positive button below does.
        dialog.getListView().setItemChecked(index, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static DialogFragment fragment(RoutesActivity activity, String tag) {
        // Returns null, cast to DialogFragment, when no fragment has the tag.
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The list is filtered on a worker thread: waits until it has count rows, the first named name. */
    private static void waitFor(ListView list, int count, String name) throws InterruptedException {
        // Both the count and the first name must match, since a list can hold the right number of
        // rows in the old order before sorting finishes.
        for (int i = 0; i < 300 && (list.getAdapter().getCount() != count || !java.util.Objects.equals(name, first(list))); i++) {
            idle();
            Thread.sleep(10);
        }
        // After a timeout these asserts report the values actually shown.
        assertEquals(count, list.getAdapter().getCount());
        assertEquals(name, first(list));
    }

    private static String first(ListView list) {
        // An empty list answers null, which is what waitFor(list, 0, null) expects.
        if (list.getAdapter().getCount() == 0) {
            return null;
        }
        // Builds row 0 through the adapter's getView rather than reading a laid-out child, so the
        // name can be read whether or not the ListView has laid out its rows.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.route_item_name)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

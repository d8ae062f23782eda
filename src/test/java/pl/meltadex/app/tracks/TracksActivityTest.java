/*
 * Drives My tracks through its context menu on one stored track. It renames the track through the
 * name dialog, exports it to GPX through the document picker and deletes it after confirmation,
 * waiting each time for the list to show the change. It also holds helpers the other track tests
 * use: saveTrack stores a finished two-point track, and item builds a menu item carrying a track
 * id the way a long-pressed row does.
 */
package pl.meltadex.app.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import pl.meltadex.app.R;

@RunWith(RobolectricTestRunner.class)
public class TracksActivityTest {

    @Test
    public void myTracksListsRenamesExportsAndDeletesTheTrack() throws Exception {
        long id = saveTrack("Morning walk");
        ActivityController<TracksActivity> controller = Robolectric.buildActivity(TracksActivity.class).setup();
        TracksActivity activity = controller.get();
        TracksFragment fragment = (TracksFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tracks_fragment);
        ListView list = activity.findViewById(R.id.tracks_list);
        // Each waitFor polls for about three seconds and then asserts, so a missing update fails
        // at that step rather than later.
        waitFor(list, "Morning walk");

        // Rename from the context menu: the name dialog saves the typed name.
        fragment.onContextItemSelected(item(R.id.action_rename, id));
        AlertDialog rename = dialog(activity, "TrackNameDialogFragment");
        ((EditText) rename.findViewById(R.id.track_name)).setText("Evening walk");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(list, "Evening walk");

        // GPX export: the document picker answers with a file, the track is written into it.
        File gpx = File.createTempFile("track", ".gpx");
        fragment.onContextItemSelected(item(R.id.action_export_gpx, id));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        // The suggested file name is built from the track id.
        assertEquals("mt-track-" + id + ".gpx", picker.getStringExtra(Intent.EXTRA_TITLE));
        // Answering the picker with a file URI makes the fragment write the GPX into the temporary
        // file created above.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gpx)));
        idle();
        String written = new String(Files.readAllBytes(gpx.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("<name>Evening walk</name>"));
        // The second point, 50.0610 and 19.9400, is written without trailing zeros as 50.061 and
        // 19.94.
        assertTrue(written, written.contains("<trkpt lat=\"50.061\" lon=\"19.94\">"));

        // Delete after confirming: the list is empty.
        fragment.onContextItemSelected(item(R.id.action_delete, id));
        dialog(activity, "ConfirmDeleteTrackDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // null waits for an empty adapter, because name returns null when there are no rows.
        waitFor(list, null);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** A finished two-point track, stored the way the recorder stores it. */
    static long saveTrack(String name) {
        Context context = ApplicationProvider.getApplicationContext();
        Track track = new Track();
        // The creation time is kept in seconds; the points below multiply it back to milliseconds.
        track.setCreated(System.currentTimeMillis() / 1000L);
        // The track is inserted before it has a name or points, and everything set after this line
        // is stored by updateTrack.
        TrackDataProviderHelper.insertTrack(context, track);
        track.setName(name);
        track.addLocationTrackPoint(location(50.0600, 19.9400), track.getCreated() * 1000L);
        // The second point is 60 000 ms after the first and about 111 m further north; setTime
        // records the same minute.
        track.addLocationTrackPoint(location(50.0610, 19.9400), track.getCreated() * 1000L + 60_000L);
        track.setTime(60_000L);
        track.setDirty(true);
        TrackDataProviderHelper.updateTrack(context, track);
        return track.getId();
    }

    private static Location location(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5f);
        return location;
    }

    static RoboMenuItem item(int itemId, long trackId) {
        // The list's context menu hands the long-pressed row over as menu info.
        return new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // A null view and position 0; only the id field carries the track the handler acts
                // on.
                return new AdapterView.AdapterContextMenuInfo(null, 0, trackId);
            }
        };
    }

    /**
     * Idles first so that the DialogFragment opened by the last menu action is attached before it
     * is looked up by tag.
     */
    private static AlertDialog dialog(TracksActivity activity, String tag) {
        idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return (AlertDialog) fragment.requireDialog();
    }

    /** The list loads on a loader thread: waits until its first row shows the name (null: no rows). */
    private static void waitFor(ListView list, String name) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about three seconds, stopping once the first row matches;
        // Objects.equals lets a null name stand for an empty list.
        for (int i = 0; i < 300 && !java.util.Objects.equals(name, name(list)); i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(name, name(list));
    }

    private static String name(ListView list) {
        if (list.getAdapter().getCount() == 0) {
            return null;
        }
        // Builds a fresh view for the first row from the adapter and reads its name field.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

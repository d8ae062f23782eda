/*
 * Exercises the recording panel inside the map screen. The first test starts recording from the
 * panel and feeds positions through the location manager from MapScreen. It pauses and resumes,
 * stops and names the track, then checks the stored row and the intent that shows it on the map.
 * The second test pushes a missing-permission error into the recorder and checks that the error
 * dialog's positive button clears the error and requests fine location. Dialogs and state changes
 * are posted to the main looper, so each UI step is followed by idle().
 */
package pl.meltadex.app.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import pl.meltadex.app.MapActivity;
import pl.meltadex.app.MapScreen;
import pl.meltadex.app.R;
import pl.meltadex.app.navigation.NavigationService;
import pl.meltadex.stub.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class TrackPanelFragmentTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void startPicasso() {
        // Picasso takes its context from its provider, which the host creates only when asked.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void recordingFromThePanelPausesResumesAndSavesTheNamedTrack() {
        // Positions pushed into this location manager with MapScreen.fix reach the recording.
        LocationManager locationManager = MapScreen.gps();
        TrackRecorderService service = MapScreen.bind(TrackRecorderService.class);
        MapScreen.bind(NavigationService.class);

        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        TrackPanelFragment panel = (TrackPanelFragment) activity.getMapFragment()
                .getChildFragmentManager().findFragmentById(R.id.track_panel);
        idle();
        panel.binding.startTrackingButton.performClick();
        idle();

        // Two accepted positions: the second lies 0.001 degrees of latitude, about 111 m, further
        // north and ten seconds later.
        MapScreen.fix(locationManager, 50.0600, 19.9400, 5f, 0);
        MapScreen.fix(locationManager, 50.0610, 19.9400, 5f, 10_000);
        panel.binding.pauseTrackingButton.performClick();
        // While paused, fixes are not recorded.
        MapScreen.fix(locationManager, 50.0700, 19.9400, 5f, 20_000);
        panel.binding.pauseTrackingButton.performClick();
        // After resuming, a third accepted point; the position sent while paused is not counted,
        // which gives 3.
        MapScreen.fix(locationManager, 50.0620, 19.9400, 5f, 30_000);
        assertEquals(3, service.getTrackObservable().getValue().getCoordinates().size());

        // Stop-and-save goes through the panel's menu handler, which opens the name dialog found
        // below by its tag.
        panel.onMenuItemClick(new RoboMenuItem(R.id.action_stop_and_save_track));
        idle();
        DialogFragment nameDialog = (DialogFragment) panel.getChildFragmentManager()
                .findFragmentByTag("pl.meltadex.app.tag_track_name_dialog_fragment");
        AlertDialog dialog = (AlertDialog) nameDialog.requireDialog();
        ((EditText) dialog.findViewById(R.id.track_name)).setText("Morning walk");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Cursor cursor = service.getContentResolver().query(TrackDataProvider.CONTENT_URI, null, null, null, null);
        // Exactly one row: stopping saved the recording into the same track and did not add a
        // second one.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        Track saved = Track.fromCursor(cursor, true);
        cursor.close();
        assertEquals("Morning walk", saved.getName());
        assertEquals(3, saved.getCoordinates().size());
        assertEquals(TrackRecorderService.RecordingState.STOPPED, service.getStateObservable().getValue());
        // The map then shows the saved track.
        assertEquals("pl.meltadex.app.show_user_track", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void missingPermissionErrorOpensTheDialogWhoseAllowAsksForLocation() {
        TrackRecorderService service = MapScreen.bind(TrackRecorderService.class);
        MapScreen.bind(NavigationService.class);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        TrackPanelFragment panel = (TrackPanelFragment) activity.getMapFragment()
                .getChildFragmentManager().findFragmentById(R.id.track_panel);
        // The panel is idled before the error is posted, so the dialog is created from a settled
        // fragment.
        idle();

        // The recorder could not enter the foreground without the location permission.
        service.getErrorLiveData().setValue(TrackRecorderService.TrackingError.MISSING_PERMISSIONS_ERROR);
        idle();
        DialogFragment errorDialog = (DialogFragment) panel.getChildFragmentManager()
                .findFragmentByTag("TrackingErrorDialogFragment");
        ((AlertDialog) errorDialog.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(service.getErrorLiveData().getValue());
        assertTrue(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /**
     * Runs the tasks due on the main looper, such as dialog transactions and state updates posted
     * by clicks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

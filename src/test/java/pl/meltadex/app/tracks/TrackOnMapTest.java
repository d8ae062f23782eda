/*
 * Opens the map the way the track list does for a clicked track. It checks that the track fragment
 * draws the stored two-point track and shows its distance and elapsed time. The fragment loads the
 * track asynchronously, so the test turns the main loop until the track is there.
 */
package pl.meltadex.app.tracks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.permission.FormatUtils;
import pl.meltadex.app.MapActivity;
import pl.meltadex.app.MapScreen;
import pl.meltadex.app.R;
import pl.meltadex.app.navigation.NavigationService;
import pl.meltadex.stub.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class TrackOnMapTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Before
    public void startPicasso() {
        // Picasso takes its context from its provider, which the host creates only when asked.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void openingATrackDrawsItWithItsDistanceAndTime() throws Exception {
        // saveTrack stores two points one minute apart, which is why two polyline points and 60
        // 000 ms are expected below.
        long id = TracksActivityTest.saveTrack("Morning walk");
        // What My tracks sends when a track is clicked.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MapActivity.class)
                .setAction("pl.meltadex.app.show_user_track")
                .putExtra("pl.meltadex.app.user_track_id", id)
                .putExtra("pl.meltadex.app.user_track_name", "Morning walk");
        // Both services the map screen uses are set up through MapScreen before the activity is
        // built.
        MapScreen.bind(TrackRecorderService.class);
        MapScreen.bind(NavigationService.class);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        TrackFragment fragment = (TrackFragment) activity.getSupportFragmentManager().findFragmentById(R.id.track_fragment);
        // Polls up to 200 rounds of 10 ms, about two seconds, idling the main looper each round;
        // if the track never loads, the assertions below fail on a null track.
        for (int i = 0; i < 200 && fragment.track == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(2, activity.getMapFragment().getPolylineOptions(fragment.highlightPolylineId).getPoints().size());
        assertEquals(FormatUtils.formatPreciseDistance(activity, fragment.track.getDistance()),
                fragment.binding.trackParams.distance.getText().toString());
        assertEquals(FormatUtils.formatElapsedTime(activity, 60_000L),
                fragment.binding.trackParams.time.getText().toString());
    }
}

/*
 * Tests the track recorder service directly, with the location manager from MapScreen set up fresh
 * before each test. It checks that the location filter drops inaccurate or too-close positions and
 * that the foreground notification's actions pause and resume. It also checks that a newly created
 * service instance takes over an unfinished recording, and that the periodic save stays scheduled
 * after a save fails.
 */
package pl.meltadex.app.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import pl.meltadex.app.MapScreen;

@RunWith(RobolectricTestRunner.class)
public class TrackRecorderServiceTest {

    /**
     * Set anew in setUp for every test and used to push positions into the running service.
     */
    private LocationManager locationManager;

    @Before
    public void setUp() {
        locationManager = MapScreen.gps();
    }

    @Test
    public void fixRejectedByLocationFilterIsNotRecorded() {
        TrackRecorderService service = Robolectric.setupService(TrackRecorderService.class);
        service.startRecording();

        // The first point and the last one, about 111 m further north, are accepted; the two in
        // between are dropped, leaving 2 points with the last at 50.0610.
        MapScreen.fix(locationManager, 50.0600, 19.9400, 5f, 0);
        // 100 m accuracy is above the filter's 50 m threshold.
        MapScreen.fix(locationManager, 50.0700, 19.9400, 100f, 10_000);
        // 1 m from the first fix is below the 4 m distance threshold.
        MapScreen.fix(locationManager, 50.06001, 19.9400, 5f, 20_000);
        MapScreen.fix(locationManager, 50.0610, 19.9400, 5f, 30_000);

        Track track = service.getTrackObservable().getValue();
        assertEquals(2, track.getCoordinates().size());
        assertEquals(50.0610, track.getCoordinates().get(1).latitude, 1e-9);
    }

    @Test
    public void notificationActionsPauseAndResumeTheRecording() {
        TrackRecorderService service = Robolectric.setupService(TrackRecorderService.class);
        service.startRecording();
        // The start the recorder asks for puts it in the foreground with notification 101.
        service.onStartCommand(new Intent(service, TrackRecorderService.class), 0, 1);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        // The first action of notification 101 is pause while recording; after pausing, the first
        // action of the updated notification resumes, so the same slot changes role with the
        // state.
        Intent pause = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("intent:action_pause", pause.getAction());

        service.onStartCommand(pause, 0, 2);
        assertEquals(TrackRecorderService.RecordingState.PAUSED, service.getStateObservable().getValue());
        Notification paused = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(101);
        Intent resume = shadowOf(paused.actions[0].actionIntent).getSavedIntent();
        service.onStartCommand(resume, 0, 3);
        assertEquals(TrackRecorderService.RecordingState.STARTED, service.getStateObservable().getValue());
    }

    @Test
    public void recordingLeftRunningIsRecoveredWhenTheServiceIsRecreated() {
        TrackRecorderService first = Robolectric.setupService(TrackRecorderService.class);
        first.startRecording();
        // The system recreates a killed sticky service: onCreate finds the unfinished recording.
        TrackRecorderService recreated = Robolectric.setupService(TrackRecorderService.class);
        assertEquals(TrackRecorderService.RecordingState.STARTED, recreated.getStateObservable().getValue());
        assertEquals(first.getTrackObservable().getValue().getId(), recreated.getTrackObservable().getValue().getId());
    }

    @Test
    public void periodicSavingGoesOnAfterASaveFails() {
        TrackRecorderService service = Robolectric.setupService(TrackRecorderService.class);
        service.startRecording();
        // Deleting the stored row means the next periodic save cannot find its track.
        Uri stored = ContentUris.withAppendedId(TrackDataProvider.CONTENT_URI, service.getTrackObservable().getValue().getId());
        app().getContentResolver().delete(stored, null, null);

        // Advancing main-looper time by 60 seconds runs any save task due in that span; afterwards
        // the task must still be queued on saveHandler.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(service.saveHandler.hasCallbacks(service.periodicSaveTask));
    }

    /**
     * Application context, used for the notification manager and the content resolver.
     */
    private static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

}

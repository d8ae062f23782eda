/*
 * Records a GPS track as a foreground service, turning location updates into track points and
 * publishing the recording state, current track and errors through LiveData for bound clients.
 * Clients bind through the binder and call startRecording, pauseRecording, resumeRecording,
 * stopRecording or cancelRecording, each of which checks the current state first and throws
 * IllegalStateException on a wrong transition. While STARTED, two handler tasks run: a one-second
 * tick that refreshes the elapsed time and the notification, and a 60 s database save. onCreate
 * restores an unfinished recording from the database, and onStartCommand promotes the service to
 * the foreground or handles pause and resume taps from the notification.
 */
package pl.meltadex.app.tracks;

import android.Manifest;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.tracking.Analytics;

import config.RemoteConfig;

import app.core.DeviceIdentifier;
import app.core.Logger;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.Locale;

import app.location.LocationRequestMode;
import app.location.LocationTracker;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import pl.meltadex.app.BaseApplication;
import pl.meltadex.app.MapActivity;
import pl.meltadex.app.R;
import pl.meltadex.app.api.User;
import pl.meltadex.app.sync.AccountAuthenticator;
import pl.meltadex.app.sync.SyncableEntity;

import app.permission.FormatUtils;
import app.permission.NetworkUtils;
import app.permission.PendingIntents;

public class TrackRecorderService extends Service implements LocationTracker.LocationCallback {

    /**
     * Problems shown to the user through errorLiveData; a null value in that LiveData means no
     * error is pending.
     */
    public enum TrackingError {
        INTERUPTION_ERROR,
        MISSING_PERMISSIONS_ERROR,
        BATTERY_OPTIMIZED_ERROR
    }

    /**
     * The state of recording.
     */
    public enum RecordingState {
        STARTED, PAUSED, STOPPED
    }

    private static final int NOTIFICATION_ID = 101;
    private static final int ERROR_NOTIFICATION_ID = 106;
    private static final String BATTERY_OPTIMIZED_ERROR_KEY = "battery_optimized_error";

    private static final String TRACKING_PREFERENCES_NAME = "tracking_preferences";

    /**
     * Set only after startForeground succeeds in onStartCommand; until then refreshNotification
     * posts nothing.
     */
    public boolean foregroundStarted = false;

    public class LocalBinder extends Binder {
        public TrackRecorderService getService() {
            return TrackRecorderService.this;
        }
    }

    public final LocalBinder binder = new LocalBinder();

    public final Handler saveHandler = new Handler();

    /**
     * Saves the track every 60 s until the state is STOPPED. On SQLiteException the error is
     * logged and the task is still reposted, so saving is retried on the next run.
     */
    public final Runnable periodicSaveTask = new Runnable() {

        @Override
        public void run() {
            if (stateLiveData.getValue() == RecordingState.STOPPED) {
                return;
            }
            try {
                TrackDataProviderHelper.updateTrack(TrackRecorderService.this, trackLiveData.getValue());
            } catch (SQLiteException e) {
                Logger.logThrowableWithMessage(e, "cannot save track");
            }
            saveHandler.postDelayed(this, 60000);
        }
    };

    public final Handler timeHandler = new Handler();

    /**
     * Every second stamps the current time on the track, redraws the notification and republishes
     * the track. It never checks the state, so pause, stop and cancel stop it through
     * cancelScheduledTasks.
     */
    public final Runnable timeTickTask = new Runnable() {

        @Override
        public void run() {
            Track track = trackLiveData.getValue();
            track.setCurrentTimeTick();
            refreshNotification();
            // postValue hands the update to the main thread asynchronously, unlike the setValue
            // calls elsewhere.
            trackLiveData.postValue(track);
            timeHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Recreated for every start or restore, so filtering never carries over between recordings.
     */
    public LocationFilter locationFilter;

    public final MutableLiveData<RecordingState> stateLiveData = new MutableLiveData<>();
    public final MutableLiveData<Track> trackLiveData;

    public final MutableLiveData<TrackingError> errorLiveData;

    /**
     * Reset to true on each start or restore and cleared after the first overflow is reported, so
     * analytics gets at most one overflow event per recording session.
     */
    public boolean overflowPending;

    public TrackRecorderService() {
        stateLiveData.setValue(RecordingState.STOPPED);
        trackLiveData = new MutableLiveData<>();
        errorLiveData = new MutableLiveData<>();
    }

    public final boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public final void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    public final void stopForegroundService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
        stopSelf();
    }

    public final void cancelScheduledTasks() {
        saveHandler.removeCallbacks(periodicSaveTask);
        timeHandler.removeCallbacks(timeTickTask);
    }

    /**
     * Converts the fix's elapsed-realtime nanoseconds to ms, adds the track creation time in ms
     * and subtracts the start tick. Example: 10,000,000,000 ns gives 10,000 ms, created 1,000 s
     * gives 1,000,000 ms, start tick 4,000, so the timestamp is 1,006,000. A result earlier than
     * the creation time is treated as an overflow.
     */
    public final long computeTimestamp(Track track, Location location) {
        // Timestamp based on the elapsed realtime clock, relative to the track start
        long timestamp = location.getElapsedRealtimeNanos() / 1000000L + track.getCreated() * 1000L - track.getStartElapsedTimeTick();
        long created = track.getCreated() * 1000L;
        if (timestamp < created) {
            // Overflow
            if (overflowPending) {
                EventProperties eventProperties = EventProperties.of(
                        "overflow", created - timestamp,
                        "created", track.getCreated() * 1000L,
                        "start_elapsed_realtime", track.getStartElapsedTimeTick(),
                        "location_elapsed_realtime_nanos", location.getElapsedRealtimeNanos(),
                        "system_elapsed_realtime", SystemClock.elapsedRealtime(),
                        "location_time", location.getTime(),
                        "system_time", System.currentTimeMillis()
                );
                Analytics.getInstance(this).trackEvent(AnalyticsEvent.TRACKING_TIMESTAMP_OVERFLOW, eventProperties);
                overflowPending = false;
            }
            // Example: a shortfall of 4,294,967,000 rounds to one whole wrap, so 4,294,967,295 is
            // added to the first result, giving created + 295. Shortfalls of 4,000,000,000 or less
            // are returned uncorrected.
            if (created - timestamp > 4_000_000_000L) {
                // Compensate for whole 4294967295 ms wraparounds.
                timestamp = created - track.getStartElapsedTimeTick() + (location.getElapsedRealtimeNanos() / 1_000_000L + Math.round((created - timestamp) / 4_294_967_295D) * 4_294_967_295L);
            }
        }
        return timestamp;
    }

    /**
     * Keeps the text after the last dot, so "android.permission.ACCESS_FINE_LOCATION" becomes
     * "ACCESS_FINE_LOCATION"; with no dot, lastIndexOf gives -1 and the whole string is returned.
     */
    public static String getShortClassName(String fullName) {
        return fullName.substring(fullName.lastIndexOf('.') + 1);
    }

    public LiveData<RecordingState> getStateObservable() {
        return stateLiveData;
    }

    public LiveData<Track> getTrackObservable() {
        return trackLiveData;
    }

    public MutableLiveData<TrackingError> getErrorLiveData() {
        return errorLiveData;
    }

    public void clearError() {
        errorLiveData.setValue(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A recording restored in onCreate runs without a foreground notification; binding starts
        // the service so that onStartCommand can promote it.
        if (!foregroundStarted && stateLiveData.getValue() != RecordingState.STOPPED) {
            ContextCompat.startForegroundService(this, new Intent(this, TrackRecorderService.class));
        }
        // Binding means the user is back in the app, so the "tracking stopped" notice is
        // withdrawn.
        cancelErrorNotification();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // An unfinished recording left in the database is resumed straight into STARTED with a
        // RECOVER point and fresh filter, tasks and location request. It is not yet in the
        // foreground at this point.
        Track track = TrackDataProviderHelper.findRecentRecording(this);
        if (track != null) {
            logTrackingDebug("tracking service, on create, track != null");
            track.setRecoveryStartTimeTick();
            track.addActionTrackPoint(TrackPoint.Action.RECOVER, LocationTracker.getInstance(this).getLastLocation());
            trackLiveData.setValue(track);
            locationFilter = new LocationFilter();
            overflowPending = true;
            LocationTracker.getInstance(this).addRequest(LocationRequestMode.TRACKING, this);
            scheduleTasks();
            stateLiveData.setValue(RecordingState.STARTED);
            logTrackingDebug("tracking service, tracking restored");
        }
        // Runs whether or not a recording was restored; the count only feeds the debug log.
        int n = TrackDataProviderHelper.deleteOldRecordings(this);
        if (n > 0) {
            logTrackingDebug(String.format(Locale.US, "tracking service, %d outdated track(s) deleted", n));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Pause and resume come from the notification buttons built in buildNotification. If the
        // state no longer allows the transition, the IllegalStateException is swallowed, but the
        // analytics event has already been sent.
        if (intent != null && "intent:action_pause".equals(intent.getAction())) {
            try {
                EventProperties eventProperties = EventProperties.of("source", "notification", "is_foreground", ((BaseApplication) getApplication()).isInForeground());
                Analytics.getInstance(this).trackEvent(AnalyticsEvent.PAUSE_TRACKING, eventProperties);
                pauseRecording();
            } catch (IllegalStateException ignore) {
            }
        } else if (intent != null && "intent:action_resume".equals(intent.getAction())) {
            try {
                EventProperties eventProperties = EventProperties.of("source", "notification", "is_foreground", ((BaseApplication) getApplication()).isInForeground());
                Analytics.getInstance(this).trackEvent(AnalyticsEvent.RESUME_TRACKING, eventProperties);
                resumeRecording();
            } catch (IllegalStateException ignore) {
            }
        } else {
            logTrackingDebug(String.format(Locale.US, "tracking service, on start command, intent=%s, flags=%d, startId=%d", intent, flags, startId));
            // From Android 12 the system may refuse a background start or the required permission
            // may be missing. Either way the service stops and returns START_NOT_STICKY so it is
            // not recreated; only a missing permission is published as an error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    startForeground(NOTIFICATION_ID, buildNotification());
                } catch (ForegroundServiceStartNotAllowedException | SecurityException e) {
                    Logger.logThrowableWithMessage(e, "cannot start foreground service");

                    if (ForegroundServiceChecks.isForegroundServiceStartNotAllowed(e)) {
                        logTrackingDebug("tracking service, cannot start foreground service (start not allowed)");
                    } else {
                        logTrackingDebug("tracking service, cannot start foreground service (missing permissions)");
                        errorLiveData.setValue(TrackingError.MISSING_PERMISSIONS_ERROR);
                    }

                    stopForegroundService();
                    // A null intent means the system restarted the service after it was killed.
                    if (intent == null) {
                        // Restarted by the system without an intent: tell the user that tracking stopped
                        showErrorNotification();
                    }
                    return START_NOT_STICKY;
                }
            } else {
                startForeground(NOTIFICATION_ID, buildNotification());
            }
            foregroundStarted = true;
        }
        // START_STICKY asks the system to recreate the service, which then restores the recording
        // in onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Destruction while recording is only logged; the track stays marked as recording in the
        // database and is picked up again by the next onCreate.
        if (stateLiveData.getValue() != RecordingState.STOPPED) {
            logTrackingDebug("tracking service, service destroyed in not stopped state");
        }
        cancelScheduledTasks();
        cancelNotification();
        LocationTracker.getInstance(this).removeRequest(this);
        Analytics.getInstance(this).release();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes arriving while paused or stopped are ignored, which also covers updates delivered
        // after the location request was removed.
        if (stateLiveData.getValue() != RecordingState.STARTED) {
            return;
        }
        Track track = trackLiveData.getValue();
        LocationFilter.FilterResult filterResult;
        // The filter is told whether the track lacks a real previous location, either because it
        // is empty or its last point is an action point without a location.
        if (track.getTrackPoints().isEmpty() || !track.getTrackPoints().get(track.getTrackPoints().size() - 1).hasLocation()) {
            // No points on the track or the last one is not a real location
            filterResult = locationFilter.accept(location, true);
        } else {
            filterResult = locationFilter.accept(location, false);
        }
        switch (filterResult) {
            case KEEP:
                track.addLocationTrackPoint(location, computeTimestamp(track, location));
                double lastDistanceIncrement = track.getLastDistanceIncrement();
                // A large jump between consecutive kept points, when the point before is not a
                // RESUME marker, is taken as a gap in location updates and reported as an
                // interruption. If the app is battery optimized at that moment, a flag is saved
                // for the next startRecording.
                if (lastDistanceIncrement > 0.5) {
                    TrackPoint lastTrackPoint = track.getTrackPoints().size() > 1 ? track.getTrackPoints().get(track.getTrackPoints().size() - 2) : null;
                    if (lastTrackPoint != null && lastTrackPoint.getAction() != TrackPoint.Action.RESUME) {
                        logTrackingDebug("tracking service, interruption error detected");
                        errorLiveData.setValue(TrackingError.INTERUPTION_ERROR);
                        if (NetworkUtils.getBatteryOptimizationState(this) == NetworkUtils.BatteryOptimizationState.TRUE) {
                            getSharedPreferences(TRACKING_PREFERENCES_NAME, MODE_PRIVATE)
                                    .edit()
                                    .putBoolean(BATTERY_OPTIMIZED_ERROR_KEY, true)
                                    .apply();
                        }
                    }
                }
                break;
            case REPLACE:
                track.replaceLastLocationTrackPoint(location, computeTimestamp(track, location));
                break;
            case DISCARD:
                // Discarded fixes leave the track unchanged, so neither the notification nor
                // observers are updated.
                return;
        }
        refreshNotification();
        trackLiveData.setValue(track);
    }

    public boolean isForeground() {
        return foregroundStarted;
    }

    public void startRecording() {
        if (stateLiveData.getValue() != RecordingState.STOPPED) {
            throw new IllegalStateException();
        }
        // The track is inserted first so it gets a database id, which the default name then uses.
        // A second update saves the name and the START point.
        Track track = new Track();
        track.setCreated(System.currentTimeMillis() / 1000L);
        track.setRecording(true);
        TrackDataProviderHelper.insertTrack(this, track);
        track.setName(getString(R.string.track_default_name_numbered, getString(R.string.track_default_name), track.getId()));
        track.setStartTimeTick();
        String tag = null;
        String deviceId = DeviceIdentifier.getDeviceId();
        if (deviceId != null) {
            // The tag pairs the creation time in seconds with the device id, for example "1000;"
            // followed by the id; with no device id the START point gets a null tag.
            tag = String.format(Locale.US, "%d;%s", track.getCreated(), deviceId);
        }
        track.addActionTrackPoint(TrackPoint.Action.START, LocationTracker.getInstance(this).getLastLocation(), tag);
        TrackDataProviderHelper.updateTrack(this, track);
        trackLiveData.setValue(track);
        // This triggers onStartCommand, which moves the service to the foreground and sets
        // foregroundStarted.
        ContextCompat.startForegroundService(this, new Intent(this, TrackRecorderService.class));
        locationFilter = new LocationFilter();
        overflowPending = true;
        LocationTracker.getInstance(this).addRequest(LocationRequestMode.TRACKING, this);
        scheduleTasks();
        stateLiveData.setValue(RecordingState.STARTED);

        // Report an interruption stored earlier while the app was battery optimized
        if (NetworkUtils.getBatteryOptimizationState(this) == NetworkUtils.BatteryOptimizationState.TRUE) {
            SharedPreferences preferences = getSharedPreferences(TRACKING_PREFERENCES_NAME, MODE_PRIVATE);
            if (errorLiveData.getValue() == null && preferences.getBoolean(BATTERY_OPTIMIZED_ERROR_KEY, false)) {
                errorLiveData.setValue(TrackingError.BATTERY_OPTIMIZED_ERROR);
                preferences.edit().putBoolean(BATTERY_OPTIMIZED_ERROR_KEY, false).apply();
            }
        }
    }

    public void pauseRecording() {
        if (stateLiveData.getValue() != RecordingState.STARTED) {
            throw new IllegalStateException();
        }
        // Tasks are cancelled before the pause tick is recorded, so no pending time tick can run
        // after the PAUSE point is added.
        cancelScheduledTasks();
        Track track = trackLiveData.getValue();
        track.setPauseTimeTick();
        track.addActionTrackPoint(TrackPoint.Action.PAUSE, LocationTracker.getInstance(this).getLastLocation());
        trackLiveData.setValue(track);
        LocationTracker.getInstance(this).removeRequest(this);
        stateLiveData.setValue(RecordingState.PAUSED);
        refreshNotification();
    }

    public void resumeRecording() {
        if (stateLiveData.getValue() != RecordingState.PAUSED) {
            throw new IllegalStateException();
        }
        Track track = trackLiveData.getValue();
        track.setResumeTimeTick();
        track.addActionTrackPoint(TrackPoint.Action.RESUME, LocationTracker.getInstance(this).getLastLocation());
        trackLiveData.setValue(track);
        LocationTracker.getInstance(this).addRequest(LocationRequestMode.TRACKING, this);
        scheduleTasks();
        stateLiveData.setValue(RecordingState.STARTED);
        refreshNotification();
    }

    /**
     * The time tick runs at once and the first save after 60 s. Posting again while the tasks are
     * already queued would run two chains of each, so every caller first ensures they were
     * cancelled.
     */
    public final void scheduleTasks() {
        saveHandler.postDelayed(periodicSaveTask, 60000);
        timeHandler.postDelayed(timeTickTask, 0);
    }

    /**
     * Finalises the track as not recording and dirty, attaches the current user's id or null,
     * saves it and requests a sync before leaving the foreground and dropping location updates.
     */
    public void stopRecording() {
        if (stateLiveData.getValue() == RecordingState.STOPPED) {
            throw new IllegalStateException();
        }
        cancelScheduledTasks();
        Track track = trackLiveData.getValue();
        track.setCurrentTimeTick();
        track.setRecording(false);
        track.addActionTrackPoint(TrackPoint.Action.STOP, LocationTracker.getInstance(this).getLastLocation());
        track.setDirty(true);
        User currentUser = AccountAuthenticator.getCurrentUser(this);
        track.setUserId(currentUser != null ? Long.valueOf(currentUser.getId()) : null);
        TrackDataProviderHelper.updateTrack(this, track);
        TrackDataProviderHelper.requestSync(this);
        stopForegroundService();
        LocationTracker.getInstance(this).removeRequest(this);
        stateLiveData.setValue(RecordingState.STOPPED);
    }

    /**
     * Deletes the track from the database instead of saving it; the LiveData still holds the
     * deleted track object afterwards.
     */
    public void cancelRecording() {
        if (stateLiveData.getValue() == RecordingState.STOPPED) {
            throw new IllegalStateException();
        }
        cancelScheduledTasks();
        SyncableEntity entity = trackLiveData.getValue();
        TrackDataProviderHelper.deleteTrack(this, entity.getId(), false);
        stopForegroundService();
        LocationTracker.getInstance(this).removeRequest(this);
        stateLiveData.setValue(RecordingState.STOPPED);
    }

    public final void refreshNotification() {
        // Before the service is in the foreground there is no ongoing notification to update.
        if (!foregroundStarted) {
            return;
        }
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(NOTIFICATION_ID, buildNotification());
        }
    }

    /**
     * Shows the elapsed time and distance of the current track, so trackLiveData must hold a track
     * when this runs. The single action button is Resume while paused and Pause otherwise, and
     * each sends an intent back to onStartCommand.
     */
    private Notification buildNotification() {
        Intent activityIntent = new Intent(this, MapActivity.class);
        activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        activityIntent.setAction(Intent.ACTION_MAIN);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0, activityIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        Track track = trackLiveData.getValue();
        String messageText = getString(R.string.tracking_notification_time_distance, FormatUtils.formatElapsedTime(this, track.getTime()), FormatUtils.formatPreciseDistance(this, track.getDistance()));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "tracking_no_sound")
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                .setTicker(getResources().getString(R.string.tracking_started))
                .setOnlyAlertOnce(true)
                .setContentTitle(messageText)
                .setContentText(stateLiveData.getValue() == RecordingState.PAUSED ? getString(R.string.tracking_paused) : getString(R.string.tracking_in_progress))
                .setContentIntent(activityPendingIntent)
                .setSmallIcon(R.drawable.ic_tracks_search_white_24dp)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setColor(ContextCompat.getColor(this, R.color.ts_primary))
                .setWhen(0L);

        if (stateLiveData.getValue() == RecordingState.PAUSED) {
            Intent resumeIntent = new Intent(this, TrackRecorderService.class);
            resumeIntent.setAction("intent:action_resume");
            PendingIntent resumePendingIntent = PendingIntents.create(this, resumeIntent);
            builder.addAction(
                    R.drawable.ic_play_arrow_grey600_24dp,
                    getString(R.string.tracking_notification_action_resume),
                    resumePendingIntent
            );
        } else {
            Intent pauseIntent = new Intent(this, TrackRecorderService.class);
            pauseIntent.setAction("intent:action_pause");
            PendingIntent pausePendingIntent = PendingIntents.create(this, pauseIntent);
            builder.addAction(
                    R.drawable.ic_pause_grey600_24dp,
                    getString(R.string.tracking_notification_action_pause),
                    pausePendingIntent
            );
        }

        return builder.build();
    }

    /**
     * Posted under its own id so that stopping the foreground notification does not remove it; it
     * dismisses itself when tapped and is cancelled in onBind.
     */
    public final void showErrorNotification() {
        Intent activityIntent = new Intent(this, MapActivity.class);
        activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        activityIntent.setAction(Intent.ACTION_MAIN);

        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0, activityIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "tracking_no_sound")
                .setTicker(getResources().getString(R.string.tracking_error_notification_ticker))
                .setContentTitle(getResources().getString(R.string.tracking_error_notification_title))
                .setContentText(getResources().getString(R.string.tracking_error_notification_text))
                .setContentIntent(activityPendingIntent)
                .setSmallIcon(R.drawable.ic_tracks_search_white_24dp)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setColor(ContextCompat.getColor(this, R.color.ts_primary))
                .setAutoCancel(true);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(ERROR_NOTIFICATION_ID, builder.build());
        }
    }

    public final void cancelErrorNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(ERROR_NOTIFICATION_ID);
        }
    }

    private void logTrackingDebug(String message) {
        // Sends nothing unless the remote flag is on. Each event carries the message, foreground
        // and battery-optimisation state, and the granted location permissions as short names
        // joined by commas.
        if (RemoteConfig.getInstance().getBoolean("tracking_debug")) {
            String permissions =
                    Stream.of(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                            .filter(this::hasPermission)
                            .map(TrackRecorderService::getShortClassName)
                            .collect(Collectors.joining(","));
            EventProperties eventProperties = EventProperties.of(
                    "message", message,
                    "is_foreground", ((BaseApplication) getApplication()).isInForeground(),
                    "is_battery_optimized", NetworkUtils.getBatteryOptimizationState(this),
                    "permissions", permissions
            );
            Analytics.getInstance(this).trackEvent(AnalyticsEvent.TRACKING_DEBUG, eventProperties);
        }
    }

}

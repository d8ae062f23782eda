/*
 * Drives the map panel that starts, pauses, resumes, stops and discards a track recording held by
 * a bound TrackRecorderService. The nested connection object is added as a lifecycle observer in
 * onCreate. It binds the service on each onStart and unbinds in onDestroy. Once connected, it
 * stores the service and observes its state, track and error LiveData. Those observers swap the
 * panel's buttons, refresh the distance and time labels and the recorded line on the map, and open
 * error dialogs. Button clicks and popup-menu items pass through permission checks and the naming
 * or discard dialogs before they reach the service calls.
 */
package pl.meltadex.app.tracks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import app.permission.NetworkUtils;
import app.permission.FormatUtils;
import app.permission.PermissionsHelper;

import java.util.Objects;

import app.location.LocationPermissionsHelper;
import app.location.LocationTracker;

import app.tracking.Analytics;
import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.binding.TrackPanelBinding;
import app.core.Logger;
import app.domain.TrackStateChangedEvent;

import pl.meltadex.app.BaseApplication;
import pl.meltadex.app.MapActivity;
import pl.meltadex.app.R;
import pl.meltadex.app.map.MapFragment;

/**
 * Listens to its own child naming and discard dialogs and to the stop button's popup menu.
 * onCreateView sets it again as the listener of any such dialog already present in the child
 * fragment manager.
 */
public class TrackPanelFragment
        extends Fragment
        implements TrackNameDialogFragment.OnTrackNameListener, PopupMenu.OnMenuItemClickListener,
        DiscardTrackDialogFragment.DiscardTrackListener {

    /**
     * Created with the fragment so that one instance is passed to bindService, to unbindService
     * and to the lifecycle as observer.
     */
    public final TrackServiceConnection serviceConnection = new TrackServiceConnection();
    public TrackPanelBinding binding;
    /**
     * Last coordinate pushed to the map. updateTrackStats compares the track's final point with
     * it, so the polylines are only re-set when that point changes.
     */
    public LatLng lastPoint;
    /**
     * Map-side ids of the recording line and its wider outline. A value of 0 means no polylines
     * are drawn, which addPolylines and clearPolylines both test.
     */
    public int recordingPolylineId;
    public int outlinePolylineId = 0;
    /**
     * Set from the binder in onServiceConnected and null until the first connection arrives.
     */
    public TrackRecorderService service;
    /**
     * True when the connected service is recording but not in the foreground. startServiceIfNeeded
     * consumes it once permissions allow promoting the service.
     */
    public boolean startOnBind = false;
    /**
     * Built in onCreate with this fragment's retry and start callbacks.
     */
    public LocationPermissionsHelper trackingPermissionsHelper;

    /**
     * Sends the analytics event, cancels the recording, then removes the drawn lines. If
     * cancelRecording throws, clearPolylines is skipped, and the service or database exception is
     * only logged.
     */
    private void discardTracking() {
        try {
            Analytics.from(getActivity()).track(AnalyticsEvent.DISCARD_TRACKING);
            service.cancelRecording();
            clearPolylines();
        } catch (IllegalStateException | SQLiteException | IllegalArgumentException e) {
            Logger.logThrowableWithMessage(e, "cannot discard tracking");
        }
    }

    /**
     * Sends the event, together with whether the application is in the foreground, before asking
     * the service to pause. An IllegalStateException from the service is logged instead of
     * propagating.
     */
    private void pauseTracking() {
        try {
            EventProperties properties = EventProperties.of(
                    "source", "track_panel",
                    "is_foreground", ((BaseApplication) requireActivity().getApplication()).isForeground()
            );
            Analytics.from(getActivity()).track(AnalyticsEvent.PAUSE_TRACKING, properties);
            service.pauseRecording();
        } catch (IllegalStateException e) {
            Logger.logThrowableWithMessage(e, "cannot pause tracking");
        }
    }

    /**
     * Mirrors pauseTracking, with the resume event and the service's resumeRecording.
     */
    private void resumeTracking() {
        try {
            EventProperties properties = EventProperties.of(
                    "source", "track_panel",
                    "is_foreground", ((BaseApplication) requireActivity().getApplication()).isForeground()
            );
            Analytics.from(getActivity()).track(AnalyticsEvent.RESUME_TRACKING, properties);
            service.resumeRecording();
        } catch (IllegalStateException e) {
            Logger.logThrowableWithMessage(e, "cannot resume tracking");
        }
    }

    private void startTracking() {
        try {
            // Returns when a connected service already reports a recording or paused state, so a
            // second start cannot restart an ongoing track.
            if (
                    (service != null) &&
                            (service.getStateObservable().getValue() != TrackRecorderService.RecordingState.STOPPED)
            ) {
                return;
            }
            // Captures background restriction, battery optimization and foreground state as they
            // are at the moment of starting.
            EventProperties properties = EventProperties.of(
                    "is_background_restricted", NetworkUtils.isBackgroundRestricted(getActivity()),
                    "is_battery_optimized", NetworkUtils.getBatteryOptimizationState(getActivity()),
                    "is_foreground", ((BaseApplication) requireActivity().getApplication()).isForeground()
            );
            Analytics.from(getActivity()).track(AnalyticsEvent.START_TRACKING, properties);
            service.startRecording();
            // After starting, the map switches to FOLLOW unless it is in COMPASS mode, which is
            // kept.
            if (((MapActivity) requireActivity()).getMapFragment().getMapMode() !=
                    MapFragment.MapMode.COMPASS) {
                ((MapActivity) requireActivity()).getMapFragment().setMapMode(MapFragment.MapMode.FOLLOW);
            }
        } catch (IllegalStateException | SQLiteException | IllegalArgumentException |
                 NullPointerException e) {
            Logger.logThrowableWithMessage(e, "cannot start tracking");
        }
    }

    private void stopTracking() {
        try {
            // The track is read before stopRecording, so its id and name are at hand for analytics
            // and the intent below.
            Track track = service.getTrackObservable().getValue();
            Objects.requireNonNull(track);
            // Both times are divided by 1000 and the distance is multiplied by 1000 before
            // sending.
            EventProperties properties = EventProperties.of(
                    "overall_duration_time", track.getElapsedTime() / 1000,
                    "distance", track.getDistance() * 1000,
                    "track_name", track.getName(),
                    "duration_time", track.getTime() / 1000,
                    "is_foreground", ((BaseApplication) requireActivity().getApplication()).isForeground()
            );
            Analytics.from(getActivity()).track(AnalyticsEvent.STOP_TRACKING, properties);
            service.stopRecording();
            clearPolylines();
            // When the parent hosts a fragment tagged NavigationFragment, only a toast confirms
            // the save. Otherwise MapActivity opens with the show_user_track action, the track's
            // id and name, and a flag marking the track as new.
            if (
                    (getParentFragment() != null) &&
                            (getParentFragment()
                                    .getChildFragmentManager()
                                    .findFragmentByTag("NavigationFragment") != null)
            ) {
                Toast
                        .makeText(getContext(), R.string.toast_track_saved, Toast.LENGTH_LONG)
                        .show();
            } else {
                Intent intent = new Intent(getActivity(), MapActivity.class);
                intent.setAction("pl.meltadex.app.show_user_track");
                intent.putExtra("pl.meltadex.app.user_track_id", track.getId());
                intent.putExtra("pl.meltadex.app.user_track_name", track.getName());
                intent.putExtra("bundle:is_new_track", true);
                startActivity(intent);
            }

        } catch (IllegalStateException | SQLiteException | IllegalArgumentException e) {
            Logger.logThrowableWithMessage(e, "cannot stop tracking");
        }
    }

    /**
     * Called by the naming dialog. The chosen name is written onto the service's live track before
     * stopTracking reads it, so the stop event and the intent carry the new name.
     */
    @Override
    public void onTrackNamed(String name, long trackId) {
        Track track = service.getTrackObservable().getValue();
        Objects.requireNonNull(track);
        track.setName(name);
        stopTracking();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to the activity, so permission events posted there reach this
        // fragment. The observer is tied to the view lifecycle and stops with the view.
        ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());
        TrackErrorViewModel trackErrorViewModel =
                viewModelProvider.get(TrackErrorViewModel.class);
        trackErrorViewModel.getPermissionEvent().observe(
                getViewLifecycleOwner(),
                unused -> onPermissionRequested(null)
        );
    }

    /**
     * Starts at once when GPS is enabled; otherwise asks the helper for location settings.
     * retryStartTracking, handed to the helper in onCreate, calls this method again.
     */
    public final void startTrackingIfPermitted() {
        LocationTracker locationTracker = LocationTracker.getInstance(getActivity());
        if (locationTracker.isGpsEnabled()) {
            startTracking();
        } else {
            trackingPermissionsHelper.requestLocationSettings();
        }
    }

    /**
     * The Void parameter lets the view-model observer pass null. The boolean from checkPermissions
     * is ignored here.
     */
    public final void onPermissionRequested(Void unused) {
        trackingPermissionsHelper.checkPermissions();
    }

    public final void onPlayPauseClick(View ignoredView) {
        // Any state other than STARTED, including STOPPED, leads to resumeTracking.
        if (service.getStateObservable().getValue() == TrackRecorderService.RecordingState.STARTED) {
            pauseTracking();
        } else {
            resumeTracking();
        }
    }

    public final void onStartClick(View ignoredView) {
        Analytics.from(getActivity()).track(AnalyticsEvent.CLICK_START_TRACKING);
        // Start proceeds only when checkPermissions returns true at the time of the click.
        if (trackingPermissionsHelper.checkPermissions()) {
            startTrackingIfPermitted();
        }
    }

    public final void showTrackMenu(View view) {
        PopupMenu menu = new PopupMenu(view.getContext(), view);
        // Item choices come back to onMenuItemClick on this fragment.
        menu.setOnMenuItemClickListener(this);
        menu.inflate(R.menu.track_panel);
        menu.show();
    }

    public final void retryStartTracking() {
        startTrackingIfPermitted();
    }

    /**
     * Unlike retryStartTracking, this skips the GPS check and calls startTracking directly.
     */
    public final void startTrackingNow() {
        startTracking();
    }

    public final void clearPolylines() {
        // Both ids are reset to 0, so the next addPolylines call creates a fresh pair. The outline
        // is removed together with the recording line because the two are created as a pair.
        if (recordingPolylineId != 0) {
            ((MapActivity) requireActivity()).getMapFragment().hidePolyline(recordingPolylineId);
            ((MapActivity) requireActivity()).getMapFragment().hidePolyline(outlinePolylineId);
            outlinePolylineId = 0;
            recordingPolylineId = 0;
        }
    }

    public final void addPolylines() {
        // Does nothing while a recording line exists, so calling this on every track update adds
        // no extra lines. The recording line sits at z-index 60 above the wider outline at 59, so
        // the outline shows as a border.
        if (recordingPolylineId == 0) {
            recordingPolylineId = ((MapActivity) requireActivity())
                    .getMapFragment()
                    .addPolyline(
                            new PolylineOptions()
                                    .color(ContextCompat.getColor(requireActivity(), R.color.track_recording))
                                    .width(getResources().getDimension(R.dimen.track_highlight_width))
                                    .zIndex(60)
                    );
            outlinePolylineId = ((MapActivity) requireActivity())
                    .getMapFragment()
                    .addPolyline(
                            new PolylineOptions()
                                    .color(
                                            ContextCompat.getColor(
                                                    requireActivity(),
                                                    R.color.track_recording_outline
                                            )
                                    )
                                    .width(
                                            getResources()
                                                    .getDimension(R.dimen.track_highlight_background_width)
                                    )
                                    .zIndex(59)
                    );
        }
    }

    public final void showErrorDialog(TrackRecorderService.TrackingError trackingError) {
        // Returns while a dialog under this tag is showing, so repeated errors do not stack
        // dialogs.
        if (getChildFragmentManager().findFragmentByTag("TrackingErrorDialogFragment") != null) {
            return;
        }
        boolean batteryOptimized =
                (NetworkUtils.getBatteryOptimizationState(requireContext()) ==
                        NetworkUtils.BatteryOptimizationState.TRUE);

        // Only three cases open the dialog. An interruption opens it only when battery
        // optimization is on. A battery-optimization error always opens it. Missing permissions
        // open it only while the helper still lacks them. For example, a MISSING_PERMISSIONS_ERROR
        // that arrives after the user has granted access shows nothing.
        if (
                (
                        (trackingError == TrackRecorderService.TrackingError.INTERUPTION_ERROR) &&
                                batteryOptimized
                ) ||
                        (trackingError == TrackRecorderService.TrackingError.BATTERY_OPTIMIZED_ERROR) ||
                        (
                                (trackingError == TrackRecorderService.TrackingError.MISSING_PERMISSIONS_ERROR) &&
                                        !trackingPermissionsHelper.hasPermissions()
                        )
        ) {
            Analytics
                    .from(getActivity())
                    .track(
                            AnalyticsEvent.OPEN_TRACKING_ERROR_DIALOG,
                            EventProperties.of("error", trackingError)
                    );

            TrackErrorDialogFragment dialogFragment = TrackErrorDialogFragment.newInstance(trackingError);
            dialogFragment.show(getChildFragmentManager(), "TrackingErrorDialogFragment");
        }
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        Track track = service.getTrackObservable().getValue();
        Objects.requireNonNull(track);
        // Stop-and-save on a valid track opens the naming dialog, whose callback ends in
        // stopTracking. Stop-and-save on an invalid track, and the discard item, open the discard
        // dialog, with the flag true only for stop-and-save. Any other item returns false.
        if ((item.getItemId() == R.id.action_stop_and_save_track) && track.isValid()) {
            TrackNameDialogFragment trackNameDialogFragment =
                    TrackNameDialogFragment
                            .newInstance(track.getName(), track.getId(), TrackNameDialogFragment.TrackNameMode.STOP_TRACKING);
            trackNameDialogFragment.setOnTrackNameListener(this);
            trackNameDialogFragment.show(
                    getChildFragmentManager(),
                    "pl.meltadex.app.tag_track_name_dialog_fragment"
            );
            return true;

        } else if (
                (item.getItemId() == R.id.action_stop_and_save_track) ||
                        (item.getItemId() == R.id.action_discard_track)
        ) {
            DiscardTrackDialogFragment discardTrackDialogFragment = DiscardTrackDialogFragment
                    .newInstance(item.getItemId() == R.id.action_stop_and_save_track);
            discardTrackDialogFragment.setListener(this);
            discardTrackDialogFragment.show(getChildFragmentManager(), "DiscardTrackDialog");
            return true;
        }
        return false;
    }

    @Override
    public void onDiscard() {
        discardTracking();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is built before any view exists. Its "tracking" callback runs
        // startServiceIfNeeded and is removed again in onDestroy.
        trackingPermissionsHelper = new LocationPermissionsHelper(
                PermissionsHelper.PermissionType.TRACKING,
                this,
                this::retryStartTracking,
                this::startTrackingNow
        );
        trackingPermissionsHelper.putCallback(
                "tracking",
                this::startServiceIfNeeded
        );
        // Registering the connection here makes binding follow the fragment's onStart and
        // onDestroy.
        getLifecycle().addObserver(serviceConnection);
    }

    // Moves an already running recording into a foreground service once permissions are granted.
    public final void startServiceIfNeeded() {
        // The flag is cleared only when the foreground start actually happens, so a failed check
        // leaves it set for the next callback.
        if (startOnBind) {
            if (
                    (service != null) &&
                            (service.getStateObservable().getValue() != TrackRecorderService.RecordingState.STOPPED) &&
                            !service.isForeground() &&
                            trackingPermissionsHelper.hasPermissions()
            ) {
                startOnBind = false;
                ContextCompat.startForegroundService(
                        requireContext(),
                        new Intent(requireContext(), TrackRecorderService.class)
                );
            }
        }
    }

    /**
     * Runs for each emission of the service's track LiveData. Both labels are formatted with the
     * distance label's context.
     */
    public final void updateTrackStats(final Track track) {
        binding.trackDistanceLabel.setText(
                FormatUtils.formatPreciseDistance(
                        binding.trackDistanceLabel.getContext(),
                        track.getDistance()
                )
        );
        binding.trackTimeLabel.setText(
                FormatUtils.formatElapsedTime(
                        binding.trackDistanceLabel.getContext(),
                        track.getTime()
                )
        );
        addPolylines();
        // Points are re-set only when the line exists, the track has more than one coordinate, and
        // the last coordinate differs from lastPoint. For example, an update where only the time
        // changed leaves the map untouched.
        if (
                (recordingPolylineId != 0) &&
                        (track.getCoordinates().size() > 1) &&
                        !track.getCoordinates().get(track.getCoordinates().size() - 1).equals(lastPoint)
        ) {
            // The whole coordinate list is passed each time, to both the recording line and the
            // outline.
            lastPoint = track.getCoordinates().get(track.getCoordinates().size() - 1);
            ((MapActivity) requireActivity())
                    .getMapFragment()
                    .setPolylinePoints(recordingPolylineId, track.getCoordinates());
            ((MapActivity) requireActivity())
                    .getMapFragment()
                    .setPolylinePoints(outlinePolylineId, track.getCoordinates());
        }
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = TrackPanelBinding.inflate(inflater, container, false);

        binding.startTrackingButton.setOnClickListener(view -> onStartClick(view));
        binding.stopTrackingButton.setOnClickListener(view -> showTrackMenu(view));
        binding.pauseTrackingButton.setOnClickListener(view -> onPlayPauseClick(view));

        // A naming dialog still present in the child fragment manager is linked to this fragment
        // again, so its result reaches onTrackNamed.
        TrackNameDialogFragment trackNameDialog =
                (TrackNameDialogFragment)
                        getChildFragmentManager()
                                .findFragmentByTag("pl.meltadex.app.tag_track_name_dialog_fragment");
        if (trackNameDialog != null) {
            trackNameDialog.setOnTrackNameListener(this);
        }

        // A discard dialog found under its tag is linked in the same way, so a confirmation
        // reaches onDiscard.
        DiscardTrackDialogFragment discardTrackFragment =
                (DiscardTrackDialogFragment)
                        getChildFragmentManager().findFragmentByTag("DiscardTrackDialog");
        if (discardTrackFragment != null) {
            discardTrackFragment.setListener(this);
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the callback registered under "tracking" in onCreate.
        trackingPermissionsHelper.removeCallback("tracking");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is dropped with the view.
        binding = null;
    }

    /**
     * Ties the service binding to the fragment's lifecycle. bound holds bindService's result until
     * a connection arrives; connected is set once onServiceConnected runs.
     */
    public class TrackServiceConnection implements ServiceConnection, DefaultLifecycleObserver {

        public boolean bound = false;
        public boolean connected = false;

        public final void updateServiceState(TrackRecorderService.RecordingState state) {
            // The panel and the start button are swapped only on a transition between stopped and
            // not stopped, detected from the panel's visibility, so TrackStateChangedEvent is
            // posted once per transition. The icon is set on every call: pause while STARTED, play
            // otherwise.
            if (
                    (state == TrackRecorderService.RecordingState.STOPPED) &&
                            (binding.trackPanelWrapper.getVisibility() != View.GONE)
            ) {
                binding.trackPanelWrapper.setVisibility(View.GONE);
                binding.startTrackingButtonWrapper.setVisibility(View.VISIBLE);
                de.greenrobot.event.EventBus.getDefault().post(new TrackStateChangedEvent());

            } else if (
                    (state != TrackRecorderService.RecordingState.STOPPED) &&
                            (binding.trackPanelWrapper.getVisibility() == View.GONE)
            ) {
                binding.trackPanelWrapper.setVisibility(View.VISIBLE);
                binding.startTrackingButtonWrapper.setVisibility(View.GONE);
                de.greenrobot.event.EventBus.getDefault().post(new TrackStateChangedEvent());
            }
            binding.pauseTrackingButton.setImageResource(
                    (state == TrackRecorderService.RecordingState.STARTED) ?
                            R.drawable.ic_pause_grey600_24dp :
                            R.drawable.ic_play_arrow_grey600_24dp
            );
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            // Unbinds if bindService succeeded or a connection arrived. Here removeServiceObservers
            // removes this fragment's observers from the service LiveData.
            if (bound || connected) {
                requireContext().unbindService(serviceConnection);
                removeServiceObservers();
                // Both flags are reset, so a later onDestroy does not unbind again.
                bound = false;
                connected = false;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // From here on, connected rather than bound tells onDestroy to unbind.
            bound = false;
            connected = true;
            // If the fragment is already destroyed when the connection arrives, the service field
            // stays unchanged and nothing is observed.
            if (
                    !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)
            ) {
                return;
            }
            TrackPanelFragment.this.service =
                    ((TrackRecorderService.LocalBinder) service).getService();
            // For example, a PAUSED service that is not in the foreground sets startOnBind to
            // true.
            startOnBind =
                    (TrackPanelFragment.this.service.getStateObservable().getValue() !=
                            TrackRecorderService.RecordingState.STOPPED) &&
                            !TrackPanelFragment.this.service.isForeground();
            // Removes observers this fragment already holds on the service, so a repeated
            // connection does not stack them. The new observers are owned by the fragment, not by
            // its view.
            removeServiceObservers();
            TrackPanelFragment.this.service
                    .getStateObservable()
                    .observe(
                            TrackPanelFragment.this,
                            state -> updateServiceState(state)
                    );
            TrackPanelFragment.this.service
                    .getTrackObservable()
                    .observe(
                            TrackPanelFragment.this,
                            track -> updateTrackStats(track)
                    );
            TrackPanelFragment.this.service
                    .getErrorLiveData()
                    .observe(
                            TrackPanelFragment.this,
                            error -> onErrorChanged(error)
                    );
        }

        public final void removeServiceObservers() {
            // Nothing is removed while no service has been connected.
            if (service == null) {
                return;
            }
            service.getStateObservable().removeObservers(TrackPanelFragment.this);
            service.getTrackObservable().removeObservers(TrackPanelFragment.this);
            service.getErrorLiveData().removeObservers(TrackPanelFragment.this);
        }

        /**
         * Kept empty: the service field and its observers remain as they were.
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }

        @Override
        public void onStart(@NonNull LifecycleOwner owner) {
            // Binds on every start. BIND_AUTO_CREATE creates the service if it is not running, and
            // bound records whether the bind was accepted.
            Intent intent = new Intent(getActivity(), TrackRecorderService.class);
            bound = requireContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        public final void onErrorChanged(TrackRecorderService.TrackingError error) {
            // Null values are ignored. Each non-null error is cleared on the service after it is
            // handled.
            if (error != null) {
                showErrorDialog(error);
                service.clearError();
            }
        }
    }
}

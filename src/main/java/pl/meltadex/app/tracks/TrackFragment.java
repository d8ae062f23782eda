/*
 * Shows one saved track as a map overlay, with a bottom sheet of its time and distance and a
 * toolbar for share, rename, GPX export and delete. A TimestampFlag event, or an id restored from
 * saved state, sets trackId and restarts loader 1. The finished cursor becomes a Track whose
 * coordinates are drawn as two stacked polylines, and the camera moves to its first point. The
 * fragment listens on the EventBus from onCreate to onDestroy and reattaches itself to dialogs
 * that survive recreation. When a sync ends OK within five seconds of an enabled flag, it offers a
 * share dialog.
 */
package pl.meltadex.app.tracks;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import app.tracking.Analytics;
import app.binding.TrackFragmentBinding;
import app.domain.AccountsChangedEvent;
import app.domain.TimestampFlag;
import app.core.Logger;
import helpers.ListenerRegistry;
import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.permission.FormatUtils;
import app.permission.GpxExporter;

import java.util.List;

import pl.meltadex.app.MapActivity;
import pl.meltadex.app.R;
import pl.meltadex.app.sync.SyncResponse;
import pl.meltadex.app.widget.BottomSheetBehavior;

public class TrackFragment extends Fragment implements LoaderManager.LoaderCallbacks, ListenerRegistry.Listener,
        Toolbar.OnMenuItemClickListener, TrackNameDialogFragment.OnTrackNameListener,
        DeleteTrackDialogFragment.DeleteTrackListener, ShareTrackDialogFragment.ShareTrackListener {

    /**
     * Id of the track being shown; 0 means none, and loads that finish while it is 0 are ignored.
     */
    public long trackId;
    public Track track;
    /**
     * Set by an enabled TimestampFlag; maybeShowShareDialog offers sharing only within 5 s of it
     * and clears it once shown.
     */
    public long recordedAtMillis;
    public BottomSheetBehavior bottomSheetBehavior;
    /**
     * Ids returned by the map fragment for the coloured line and its outline; 0 means nothing is
     * drawn.
     */
    public int highlightPolylineId, highlightBackgroundPolylineId = 0;
    public GpxExporter gpxExporter;

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    public TrackFragmentBinding binding;

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The loader id and args come from requestTrackLoader.
        return TrackLoaders.createTrackLoader(requireContext(), id, args);
    }

    public void onTrackLoaded(Loader loader, Cursor data) {
        // Results that arrive after onTrackReset has cleared trackId are dropped.
        if (trackId == 0) {
            return;
        }
        // An empty cursor, for instance after the track was deleted, collapses the route action
        // instead of showing anything.
        if (!data.moveToFirst()) {
            ((MapActivity) requireActivity()).getToolbarFragment().collapseRouteAction();
            return;
        }
        ((MapActivity) requireActivity()).getMainMenuHelper().setListener(this);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // The track is built without its points; the first getCoordinates call below parses them.
        track = Track.fromCursor(data);
        binding.trackParams.time.setText(FormatUtils.formatElapsedTime(requireContext(), track.getTime()));
        binding.trackParams.distance.setText(FormatUtils.formatPreciseDistance(requireContext(), track.getDistance()));
        // Ascent and descent are not computed here, so both always show the no-data text.
        binding.trackParams.ascentDescent.ascent.setText(R.string.no_data);
        binding.trackParams.ascentDescent.descent.setText(R.string.no_data);
        drawTrack(track.getCoordinates());
        // The camera moves only when there is a first coordinate to move to.
        if (!track.getCoordinates().isEmpty()) {
            ((MapActivity) requireActivity()).getMapFragment().moveCameraTo(track.getCoordinates().get(0));
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        track = null;
    }

    @Override
    public void onTrackReset() {
        // The overlay is cleared while the polyline ids still refer to drawn lines, then the track
        // is forgotten and the sheet collapsed.
        clearHighlightPolylines();
        track = null;
        trackId = 0;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void onTrackDeleted() {
        ((MapActivity) requireActivity()).getToolbarFragment().collapseRouteAction();
    }

    @Override
    public void onTrackNamed(String name, long trackId) {
        try {
            // The database is renamed first; if it throws SQLiteException, the in-memory name, the
            // toolbar and analytics are left untouched.
            TrackDataProviderHelper.renameTrack(requireContext(), name, trackId);
            track.setName(name);
            ((MapActivity) requireActivity()).getToolbarFragment().setPendingTrackName(TextUtils.isEmpty(name) ? getString(R.string.track_empty_name) : name);
            Analytics.getInstance(requireContext()).logEvent(AnalyticsEvent.CLICK_CHANGE_TRACK_NAME, EventProperties.of("view", "TrackFragment"));
        } catch (SQLiteException e) {
            Logger.logThrowableWithMessage(e, "cannot change track name");
        }
    }

    @Override
    public void onShare() {
        TrackShareHelper.shareTrack(getActivity(), track, getView());
    }

    @Override
    public void onLoadFinished(Loader loader, Object object) {
        // The loader callbacks are raw-typed, so the result is cast to Cursor here.
        onTrackLoaded(loader, (Cursor) object);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TrackFragmentBinding.inflate(inflater, container, false);
        bottomSheetBehavior = BottomSheetBehavior.from(binding.trackBottomView);
        // The sheet is opened and closed only from code, through setState.
        bottomSheetBehavior.setSwipeEnabled(false);
        // The no-op listener makes the sheet clickable, so taps on it are consumed instead of
        // reaching views underneath.
        binding.trackBottomView.setOnClickListener(TrackFragment::onViewClicked);
        binding.trackToolbar.inflateMenu(R.menu.tracks_context);
        binding.trackToolbar.setOnMenuItemClickListener(this);

        // Sync status changes feed maybeShowShareDialog for as long as the view exists.
        TrackSyncAdapter.getSyncer(requireContext()).getStatusLiveData().observe(getViewLifecycleOwner(), this::maybeShowShareDialog);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored id is reloaded with a non-enabled flag, so recordedAtMillis is not
            // touched and no share prompt follows.
            long savedTrackId = savedInstanceState.getLong("state:track_id");
            if (savedTrackId != 0) {
                onEvent(new TimestampFlag(savedTrackId, false));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (track != null) {
            // Only the id is saved; the track itself is reloaded through the loader on restore.
            outState.putLong("state:track_id", track.getId());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialogs found again by their tags get this instance as listener, so their callbacks
        // reach the current fragment.
        TrackNameDialogFragment trackNameDialogFragment = (TrackNameDialogFragment) getParentFragmentManager().findFragmentByTag("TrackNameDialogFragment");
        if (trackNameDialogFragment != null) {
            trackNameDialogFragment.setOnTrackNameListener(this);
        }
        DeleteTrackDialogFragment deleteTrackDialogFragment = (DeleteTrackDialogFragment) getParentFragmentManager().findFragmentByTag("ConfirmDeleteTrackDialog");
        if (deleteTrackDialogFragment != null) {
            deleteTrackDialogFragment.setListener(this);
        }
        ShareTrackDialogFragment shareTrackDialogFragment = (ShareTrackDialogFragment) getParentFragmentManager().findFragmentByTag("ShareTrackDialogFragment");
        if (shareTrackDialogFragment != null) {
            shareTrackDialogFragment.setListener(this);
        }
        // The exporter fetches its data through createTrackSource when exporting, which yields
        // null while no track is loaded.
        gpxExporter = new GpxExporter(this, this::createTrackSource);

        // Pairs with unregister in onDestroy; the onEvent methods receive bus events in between.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //region Private methods

    public final void drawTrack(List<LatLng> coordinates) {
        // After clearing, highlightPolylineId is 0, so the block below draws fresh lines on every
        // call.
        clearHighlightPolylines();
        if (highlightPolylineId == 0) {
            highlightPolylineId = ((MapActivity) requireActivity()).getMapFragment().addPolyline(new PolylineOptions()
                    .color(ContextCompat.getColor(requireContext(), R.color.track_recorded))
                    .width(getResources().getDimension(R.dimen.track_highlight_width))
                    .zIndex(50.0F)
                    .addAll(coordinates));
            // The outline uses its own colour and width at zIndex 49, beneath the coloured line at
            // 50, so it shows as a border.
            highlightBackgroundPolylineId = ((MapActivity) requireActivity()).getMapFragment().addPolyline(new PolylineOptions()
                    .color(ContextCompat.getColor(requireContext(), R.color.track_recorded_outline))
                    .width(getResources().getDimension(R.dimen.track_highlight_background_width))
                    .zIndex(49.0F)
                    .addAll(coordinates));
        }
    }

    public final void clearHighlightPolylines() {
        if (highlightPolylineId != 0) {
            ((MapActivity) requireActivity()).getMapFragment().hidePolyline(highlightPolylineId);
            ((MapActivity) requireActivity()).getMapFragment().hidePolyline(highlightBackgroundPolylineId);
            // Both ids are reset together, so the check above also guards the outline.
            highlightBackgroundPolylineId = highlightPolylineId = 0;
        }
    }

    /**
     * {@link TrackFragment#trackId} variable is reset in {@link TrackFragment#onTrackReset()}.
     */
    public final void requestTrackLoader(long trackId) {
        Bundle bundle = new Bundle();
        bundle.putLong("pl.meltadex.app.user_track_id", trackId);
        // restartLoader replaces any earlier load for id 1, so only the most recently requested
        // track reaches onLoadFinished.
        LoaderManager.getInstance(this).restartLoader(1, bundle, this);
    }

    private static void onViewClicked(View view) {
        // Intentionally does nothing.
    }

    private GpxExporter.ExportWriter createTrackSource() {
        return track != null ? new GpxExportTask(track) : null;
    }
    //endregion

    //region Events

    public void onEvent(TimestampFlag timestampFlag) {
        // An enabled flag opens the 5 s window in which a finished sync offers sharing.
        if (timestampFlag.enabled) {
            recordedAtMillis = System.currentTimeMillis();
        }
        // The flag's timestamp field is used as the track id to load.
        trackId = timestampFlag.timestamp;
        requestTrackLoader(trackId);
    }

    public void onEvent(AccountsChangedEvent event) {
        // After an account change the shown track, if any, is reloaded by its id.
        if (track != null) {
            trackId = track.getId();
            requestTrackLoader(track.getId());
        }
    }
    //endregion

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int menuEntryId = item.getItemId();
        // Each handled action returns true; any other item returns false so other handlers can
        // take it.
        if (menuEntryId == R.id.action_share) {
            TrackShareHelper.shareTrack(getActivity(), track, getView());
            EventProperties properties = EventProperties.of("view", "TrackFragment");
            Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.CLICK_SHARE_TRACK, properties);
            return true;
        } else if (menuEntryId == R.id.action_rename) {
            TrackNameDialogFragment trackNameDialogFragment = TrackNameDialogFragment.newInstance(track.getName(), track.getId(), TrackNameDialogFragment.TrackNameMode.RENAME);
            trackNameDialogFragment.setOnTrackNameListener(this);
            trackNameDialogFragment.show(getParentFragmentManager(), "TrackNameDialogFragment");
            Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.CLICK_CHANGE_TRACK_NAME, EventProperties.of("view", "TrackFragment"));
            return true;
        } else if (menuEntryId == R.id.action_export_gpx) {
            // The file name is derived from the track; the exporter then asks createTrackSource
            // for the content.
            gpxExporter.export(GpxExportTask.createFileName(track));
            Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.EXPORT_TRACK, EventProperties.of("view", "TrackFragment"));
            return true;
        } else if (menuEntryId == R.id.action_delete) {
            // The dialog reports a confirmed deletion back through onTrackDeleted.
            DeleteTrackDialogFragment deleteTrackDialogFragment = DeleteTrackDialogFragment.newInstance(track.getId(), "TrackFragment");
            deleteTrackDialogFragment.setListener(this);
            deleteTrackDialogFragment.show(getParentFragmentManager(), "ConfirmDeleteTrackDialog");
            return true;
        }
        return false;
    }

    public final void maybeShowShareDialog(Object trackSyncState) {
        // The dialog is shown only when a track is loaded, the status is false, the last sync
        // result is OK and the enabled flag came less than 5000 ms ago; resetting recordedAtMillis
        // to 0 keeps later syncs from showing it again.
        if (track != null && !(Boolean) trackSyncState) {
            SyncResponse.Status response = TrackSyncAdapter.getSyncer(requireContext()).getStatus();
            if (response == SyncResponse.Status.OK && System.currentTimeMillis() - recordedAtMillis < 5000L) {
                ShareTrackDialogFragment shareTrackDialogFragment = new ShareTrackDialogFragment();
                shareTrackDialogFragment.setListener(this);
                shareTrackDialogFragment.show(getParentFragmentManager(), "ShareTrackDialogFragment");
                recordedAtMillis = 0;
                Analytics.getInstance(getActivity()).logEvent(AnalyticsEvent.SHOW_SHARE_TRACK_DIALOG);
            }
        }
    }
}

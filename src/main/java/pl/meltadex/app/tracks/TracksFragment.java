/*
 * Lists tracks from a cursor loaded under TRACKS_LOADER_ID and offers pull-to-refresh and a
 * refresh menu item, both of which start a sync in TrackSyncViewModel. The view model's syncing,
 * error and account-missing data drive the spinner, the toasts and a login snackbar. A long press
 * opens a context menu for sharing, renaming, deleting or exporting one track as GPX, and a tap
 * opens the track in MapActivity. Account changes restart the loader and refresh the empty-list
 * note; the binding and the accounts listener live from onCreateView to onDestroyView.
 */
package pl.meltadex.app.tracks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.Snackbar;

import app.tracking.Analytics;

import app.core.Logger;

import app.binding.TracksBinding;

import androidx.core.app.NavUtils;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;

import app.permission.FormatUtils;
import app.permission.GpxExporter;

import pl.meltadex.app.MapActivity;
import pl.meltadex.app.R;
import pl.meltadex.app.sync.AccountAuthenticator;

public class TracksFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        TrackNameDialogFragment.OnTrackNameListener,
        AbsListView.OnScrollListener,
        OnAccountsUpdateListener {

    /**
     * Identifies the track list loader in initLoader, restartLoader and the loader callbacks,
     * which ignore any other id.
     */
    private static final int TRACKS_LOADER_ID = 2;

    /**
     * Codes emitted by the view model's sync error data and matched in showSyncToast.
     */
    private static final int EVENT_SYNC_ERROR = 1;
    private static final int EVENT_NO_INTERNET_CONNECTION = 2;

    /**
     * Set in onCreateView and cleared in onDestroyView, so any code that uses it must run only
     * while the view exists.
     */
    public TracksBinding binding;
    public TrackListAdapter adapter;
    public GpxExporter gpxExporter;
    /**
     * Holds the track chosen for GPX export; it is set just before gpxExporter.export and consumed
     * once by createGpxExportTask.
     */
    public Track pendingTrack = null;
    public TrackSyncViewModel viewModel;

    private void showRefreshing(Boolean refreshing) {
        binding.swipeRefreshLayout.setRefreshing(refreshing);
    }

    private void setupList() {
        // The adapter starts empty and receives rows through onLoadFinished after initLoader,
        // which reuses an existing loader with the same id rather than creating a new one.
        adapter = new TrackListAdapter(requireContext());

        binding.tracksList.setAdapter(adapter);
        // The empty view shows whenever the adapter has no rows, and updateEmptyNote sets its
        // label.
        binding.tracksList.setEmptyView(binding.tracksListEmptyView);
        binding.tracksList.setOnScrollListener(this);
        binding.tracksList.setOnItemClickListener(this::onTrackClicked);
        registerForContextMenu(binding.tracksList);

        updateEmptyNote();

        LoaderManager.getInstance(this).initLoader(TRACKS_LOADER_ID, null, this);
    }

    private void updateEmptyNote() {
        Context context = requireContext();
        // Signed-in users see a note about syncing and everyone else a note about signing in; both
        // strings are rendered as HTML.
        if (AccountAuthenticator.getCurrentUser(context) != null) {
            binding.tracksListEmptyLabel.setText(FormatUtils.fromHtml(getString(R.string.tracks_empty_note_sync)));
        } else {
            binding.tracksListEmptyLabel.setText(FormatUtils.fromHtml(getString(R.string.tracks_empty_note_login)));
        }
    }

    private GpxExporter.ExportWriter createGpxExportTask() {
        // Returns a task for the pending track at most once and clears the field, so a second call
        // without a new selection yields null.
        Track track = pendingTrack;
        if(track != null) {
            GpxExporter.ExportWriter task = new GpxExportTask(track);
            pendingTrack = null;
            return task;
        }
        return null;
    }

    @Override
    public void onTrackNamed(String name, long trackId) {
        // renameTrack throws SQLiteException unless exactly one row changes. A failure is only
        // logged, with no message to the user, and the analytics event is skipped.
        try {
            TrackDataProviderHelper.renameTrack(requireContext(), name, trackId);

            Analytics.getInstance(requireContext())
                     .logEventWithParams(AnalyticsEvent.CLICK_CHANGE_TRACK_NAME,
                                         EventProperties.of("view", "TracksActivity"));
        } catch(SQLiteException e) {
            Logger.logThrowableWithMessage(e, "cannot change track name");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up navigation goes to the parent activity declared for this one. The refresh item starts
        // a sync like pull-to-refresh but logs a different event.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(requireActivity());
            return true;
        }

        if (id == R.id.action_tracks_refresh) {
            viewModel.startSync();

            Analytics.getInstance(requireContext())
                     .logEvent(AnalyticsEvent.CLICK_TRACKS_REFRESH);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Dropping the cursor here keeps the adapter from reading data the loader no longer
        // provides.
        if(loader.getId() == TRACKS_LOADER_ID) {
            adapter.swapCursor(null);
        }
    }

    /**
     * Called by the swipe-refresh gesture; the spinner itself is driven by the view model's
     * syncing data, not from here.
     */
    public final void refreshTracks() {
        viewModel.startSync();

        Analytics.getInstance(requireContext())
                 .logEvent(AnalyticsEvent.PULL_TO_TRACKS_REFRESH);
    }

    public final void showSyncToast(Integer integer) {
        // Codes other than the two constants match no case and show nothing.
        switch (integer) {
            case EVENT_SYNC_ERROR:
                Toast.makeText(
                        requireContext(), R.string.toast_tracks_sync_error, Toast.LENGTH_LONG
                ).show();
                break;
            case EVENT_NO_INTERNET_CONNECTION:
                Toast.makeText(
                        requireContext(), R.string.toast_no_internet_connection, Toast.LENGTH_LONG
                ).show();
                break;
        }
    }

    public final void onLoginSnackbarClicked(View v) {
        AccountAuthenticator.startAddAccount(requireActivity());

        Analytics.getInstance(requireContext())
                 .logEvent(AnalyticsEvent.CLICK_TRACKS_SNACKBAR_LOGIN);
    }

    /**
     * The emitted value is ignored, so every emission of the account-missing data shows the login
     * snackbar on the swipe-refresh layout.
     */
    public final void showLoginSnackbar(Object ignored) {
        Snackbar.make(
                binding.swipeRefreshLayout, R.string.snackbar_login_to_sync_tracks_message,
                Snackbar.LENGTH_LONG
        ).setAction(R.string.action_sign_in_short, this::onLoginSnackbarClicked)
         .show();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if(loader.getId() == TRACKS_LOADER_ID) {
            adapter.swapCursor(data);
        }
    }

    public void onTrackClicked(AdapterView parent, View view, int position, long id) {
        // The adapter item at the tapped position is cast to a Cursor and read as a Track, whose
        // id and name go to MapActivity as extras under the show_user_track action.
        Track track = Track.fromCursor((Cursor) adapter.getItem(position));

        Intent intent = new Intent(requireContext(), MapActivity.class);
        intent.setAction("pl.meltadex.app.show_user_track");
        intent.putExtra("pl.meltadex.app.user_track_id", track.getId());
        intent.putExtra("pl.meltadex.app.user_track_name", track.getName());
        startActivity(intent);

        Analytics.getInstance(requireContext())
                 .logEvent(AnalyticsEvent.CLICK_MY_TRACK);
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem menuItem) {
        // The menu info gives the list position that was long-pressed, and each action reads that
        // row as a Track in the same way.
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();

        int id = menuItem.getItemId();
        if (id == R.id.action_share) {
            Track track = Track.fromCursor((Cursor) adapter.getItem(info.position));

            // CLICK_SHARE_TRACK is logged whatever shareTrack decides, while SHARE_TRACK is logged
            // inside shareTrack only when the chooser opens.
            TrackShareHelper.shareTrack(getActivity(), track, binding.swipeRefreshLayout);

            EventProperties params = EventProperties.of("view", "TrackActivity");
            Analytics.getInstance(requireContext())
                     .logEventWithParams(AnalyticsEvent.CLICK_SHARE_TRACK, params);

            return true;
        }

        if (id == R.id.action_rename) {
            Track track = Track.fromCursor((Cursor) adapter.getItem(info.position));

            TrackNameDialogFragment dialogFragment = TrackNameDialogFragment.newInstance(
                    track.getName(), track.getId(), TrackNameDialogFragment.TrackNameMode.RENAME
            );
            // The dialog reports back through onTrackNamed, and its tag matches the lookup in
            // onCreateView that reconnects it after recreation.
            dialogFragment.setOnTrackNameListener(this);
            dialogFragment.show(getParentFragmentManager(), "TrackNameDialogFragment");

            Analytics.getInstance(requireContext())
                     .logEventWithParams(AnalyticsEvent.CLICK_CHANGE_TRACK_NAME,
                                         EventProperties.of("view", "TracksActivity"));

            return true;
        }

        if (id == R.id.action_delete) {
            Track track = Track.fromCursor((Cursor) adapter.getItem(info.position));

            // No listener is set on the delete dialog; the view name passed here ends up in that
            // dialog's analytics event.
            DeleteTrackDialogFragment dlg =
                    DeleteTrackDialogFragment.newInstance(track.getId(), "TracksActivity");
            dlg.show(getParentFragmentManager(), "ConfirmDeleteTrackDialog");

            return true;
        }

        if (id == R.id.action_export_gpx) {
            Track track = Track.fromCursor((Cursor) adapter.getItem(info.position));

            // pendingTrack is set before export so that createGpxExportTask, the factory given to
            // GpxExporter, has a track to build the task from.
            pendingTrack = track;
            gpxExporter.export(GpxExportTask.createFileName(track));

            EventProperties params = EventProperties.of("view", "TracksActivity");
            Analytics.getInstance(requireContext())
                     .logEventWithParams(AnalyticsEvent.EXPORT_TRACK, params);

            return true;
        }

        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // On any account change the loader is restarted with a fresh query, and the empty-list
        // note is chosen again for the new sign-in state.
        LoaderManager.getInstance(this).restartLoader(TRACKS_LOADER_ID, null, this);
        updateEmptyNote();
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View view, ContextMenu.ContextMenuInfo menuInfo) {
        requireActivity().getMenuInflater().inflate(R.menu.tracks_context_no_icons, menu);

        Analytics.getInstance(requireContext())
                 .logEvent(AnalyticsEvent.DISPLAY_TRACK_CONTEXT_MENU);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // do nothing
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // canScrollVertically(-1) is false only at the top of the list, so pull-to-refresh is
        // enabled there and disabled while the list can still scroll up.
        binding.swipeRefreshLayout.setEnabled(!view.canScrollVertically(-1));
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader construction is left to TrackLoaders, which receives the id and arguments
        // unchanged.
        return TrackLoaders.createTrackLoader(requireContext(), id, args);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.tracks, menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TracksBinding.inflate(getLayoutInflater());
        binding.swipeRefreshLayout.setOnRefreshListener(this::refreshTracks);
        binding.swipeRefreshLayout.setColorSchemeResources(R.color.ts_primary);

        // Options menu
        setHasOptionsMenu(true);

        // List of tracks
        setupList();

        // Refresh list if user signed in or out
        AccountManager.get(requireContext()).addOnAccountsUpdatedListener(this, null, true);

        // Rename track
        FragmentManager fm = getParentFragmentManager();
        // A rename dialog still showing from before recreation is found by the tag used in
        // onContextItemSelected and pointed at this fragment again.
        TrackNameDialogFragment dlg =
                (TrackNameDialogFragment) fm.findFragmentByTag("TrackNameDialogFragment");
        if (dlg != null) {
            dlg.setOnTrackNameListener(this);
        }

        // Export GPX
        gpxExporter = new GpxExporter(this, this::createGpxExportTask);

        // Sync view model
        viewModel = new ViewModelProvider(this).get(TrackSyncViewModel.class);
        // The observers are bound to the view lifecycle, so they stop receiving updates once the
        // view is destroyed and the binding is null.
        viewModel.getSyncing().observe(getViewLifecycleOwner(), this::showRefreshing);
        viewModel.getSyncError().observe(getViewLifecycleOwner(), this::showSyncToast);
        viewModel.getAccountMissing().observe(getViewLifecycleOwner(), this::showLoginSnackbar);


        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener was registered with immediate delivery in onCreateView and must be removed
        // here, because onAccountsUpdated calls updateEmptyNote, which would use the binding after
        // it becomes null.
        AccountManager.get(requireContext()).removeOnAccountsUpdatedListener(this);
        binding = null;
    }

}

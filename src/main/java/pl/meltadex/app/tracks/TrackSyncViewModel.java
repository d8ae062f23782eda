/*
 * Exposes track-sync progress and errors to the UI. syncing mirrors the shared syncer's running
 * flag, and startSync checks for a signed-in user and a network before asking the syncer for an
 * immediate sync. When a sync started here ends, the syncer's final status is read, and an ERROR
 * becomes a one-time syncError event.
 */
package pl.meltadex.app.tracks;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.livedata.MutableEvent;
import app.permission.NetworkUtils;

import pl.meltadex.app.sync.AccountAuthenticator;
import pl.meltadex.app.sync.SyncResponse;

public class TrackSyncViewModel extends AndroidViewModel {

    public MediatorLiveData<Boolean> syncing;
    public MutableEvent<Integer> syncError = new MutableEvent<>();
    public MutableEvent accountMissing = new MutableEvent();

    /**
     * Set only by startSync, so syncs started elsewhere update syncing but never raise syncError.
     */
    public boolean syncPending = false;

    public TrackSyncViewModel(Application app) {

        super(app);

        syncing = new MediatorLiveData<>();

        syncing.addSource(TrackSyncAdapter.getSyncer(getApplication()).getStatusLiveData(), this::onSyncStateChanged);
    }

    private void onSyncStateChanged(Boolean aBoolean) {

        syncing.setValue(aBoolean);

        // Cleared once the started sync reports false, whatever its status, so each request yields
        // at most one error event.
        if (syncPending && !aBoolean) {

            SyncResponse.Status status = TrackSyncAdapter.getSyncer(getApplication()).getStatus();

            if (status == SyncResponse.Status.ERROR) {
                syncError.setValue(ERR_SYNC_ERROR);
            }

            syncPending = false;
        }
    }

    public LiveData<Boolean> getSyncing() {
        return syncing;
    }

    public LiveData<Object> getAccountMissing() {
        return accountMissing;
    }

    public LiveData<Integer> getSyncError() {
        return syncError;
    }

    public void startSync() {

        if (AccountAuthenticator.getCurrentUser(getApplication()) == null) {
            // Each early exit resets syncing and emits a one-shot event: accountMissing with a
            // null payload, or syncError with ERR_NO_NETWORK.
            syncing.setValue(false);
            accountMissing.setValue(null);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getApplication())) {
            syncing.setValue(false);
            syncError.setValue(ERR_NO_NETWORK);
            return;
        }

        // Set to true before the request, so the UI shows progress before the syncer's own status
        // arrives.
        syncing.setValue(true);
        syncPending = true;
        TrackSyncAdapter.getSyncer(getApplication()).requestImmediateSync();
    }

    private static final int ERR_NO_NETWORK = 2;
    private static final int ERR_SYNC_ERROR = 1;

}

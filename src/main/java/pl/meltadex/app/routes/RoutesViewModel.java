/*
 * Keeps the routes screen's sync indicator in step with the shared route syncer. syncingState
 * mirrors the syncer's status LiveData. refresh either raises an event straight away or starts an
 * immediate sync and sets syncPending. When a pending sync stops, the syncer's status is checked,
 * and an ERROR status emits error code 1.
 */
package pl.meltadex.app.routes;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.LiveData;

import app.livedata.MutableEvent;
import app.permission.NetworkUtils;

import pl.meltadex.app.sync.AccountAuthenticator;
import pl.meltadex.app.sync.SyncResponse;

/**
 * Exposes route sync progress and one-off login-required and error events to the routes screen.
 */
public class RoutesViewModel extends AndroidViewModel {

    public MutableEvent<Integer> errorEvents = new MutableEvent<>();
    public MutableEvent<Object> loginRequiredEvents = new MutableEvent<>();
    /**
     * Set both by the syncer's LiveData source and directly by refresh.
     */
    public MediatorLiveData<Boolean> syncingState;
    /**
     * Set when refresh starts a sync and cleared on the next not-syncing update, so a failed sync
     * emits one error event.
     */
    public boolean syncPending = false;

    public RoutesViewModel(Application application) {
        super(application);

        syncingState = new MediatorLiveData<>();
        syncingState.addSource(
                RouteSyncAdapter.getSyncer(getApplication()).getStatusLiveData(),
                syncing -> onSyncStateChanged((Boolean) syncing));
    }

    public LiveData<Boolean> getSyncingState() {
        return syncingState;
    }

    public LiveData<Object> getLoginRequiredEvents() {
        return loginRequiredEvents;
    }

    public LiveData<Integer> getErrorEvents() {
        return errorEvents;
    }

    /**
     * Example: refresh sets syncPending; the syncer then reports true, then false with status
     * ERROR. errorEvents gets 1 and syncPending resets. A not-syncing update with nothing pending
     * only updates the indicator.
     */
    public final void onSyncStateChanged(Boolean syncing) {
        syncingState.setValue(syncing);
        if (syncPending && !syncing) {
            if (RouteSyncAdapter.getSyncer(getApplication()).getStatus() == SyncResponse.Status.ERROR) {
                errorEvents.setValue(1);
            }
            syncPending = false;
        }
    }

    /**
     * No user raises the login-required event. No network raises error code 2 without starting a sync.
     */
    public void refresh() {
        if (AccountAuthenticator.getCurrentUser(getApplication()) == null) {
            // The indicator is forced off here and in the no-network branch because no sync is
            // started that would report a state.
            syncingState.setValue(false);
            loginRequiredEvents.setValue(null);
        } else if (!NetworkUtils.isNetworkAvailable(getApplication())) {
            syncingState.setValue(false);
            errorEvents.setValue(2);
        } else {
            // true is shown at once, ahead of the syncer's own update. syncPending is set before
            // the request so the completion callback sees it.
            syncingState.setValue(true);
            syncPending = true;
            RouteSyncAdapter.getSyncer(getApplication()).requestImmediateSync();
        }
    }
}

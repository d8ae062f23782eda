package pl.meltadex.app.routes;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.b0_2;

import app.livedata.MutableEvent;
import app.permission.NetworkUtils;

import pl.meltadex.app.sync.AccountAuthenticator;
import pl.meltadex.app.sync.SyncResponse;

/**
 * Exposes route sync progress and one-off clear and error events to the routes screen.
 */
public class RoutesViewModel extends AndroidViewModel {

    public MutableEvent<Integer> errorEvents = new MutableEvent<>();
    public MutableEvent<Object> clearEvents = new MutableEvent<>();
    public MediatorLiveData<Boolean> syncingState;
    /**
     * Set only by refresh, so a failure is reported only for a sync this model asked for.
     */
    public boolean syncPending = false;

    public RoutesViewModel(Application application) {
        super(application);

        syncingState = new MediatorLiveData<>();
        syncingState.addSource(
                RouteSyncAdapter.getSyncer(getApplication()).getStatusLiveData(),
                syncing -> onSyncStateChanged((Boolean) syncing));
    }

    public b0_2<Boolean> getSyncingState() {
        return syncingState;
    }

    public b0_2<Object> getClearEvents() {
        return clearEvents;
    }

    public b0_2<Integer> getErrorEvents() {
        return errorEvents;
    }

    /**
     * When a requested sync finishes, error code 1 is raised if it ended in ERROR. The pending
     * flag is cleared either way.
     */
    public final void onSyncStateChanged(Boolean syncing) {
        syncingState.q(syncing);
        if (syncPending && !syncing) {
            if (RouteSyncAdapter.getSyncer(getApplication()).getLastStatus() == SyncResponse.Status.ERROR) {
                errorEvents.q(1);
            }
            syncPending = false;
        }
    }

    /**
     * No user clears the list. No network raises error code 2 without starting a sync.
     */
    public void refresh() {
        if (AccountAuthenticator.getCurrentUser(getApplication()) == null) {
            syncingState.q(false);
            clearEvents.q(null);
        } else if (!NetworkUtils.isNetworkAvailable(getApplication())) {
            syncingState.q(false);
            errorEvents.q(2);
        } else {
            syncingState.q(true);
            syncPending = true;
            RouteSyncAdapter.getSyncer(getApplication()).requestImmediateSync();
        }
    }
}

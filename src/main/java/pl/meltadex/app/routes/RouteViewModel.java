/*
 * Connects the shared RouteRepository to the route screen. It forwards load and search requests,
 * republishes repository results through its own resource LiveData, and derives a status message
 * for not-found and offline states. requestPending is the gate: results that arrive while no
 * request from this view model is pending are replaced with null. It also watches connectivity for
 * its whole lifetime and retries a failed or offline load one second after the network returns.
 * summary and gotDetailsRequest carry one-shot events.
 */
package pl.meltadex.app.routes;

import android.app.Application;
import android.os.Handler;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import app.livedata.MutableEvent;
import app.livedata.ResettableLiveData;
import app.permission.ConnectivityMonitor;
import app.permission.NetworkUtils;

import java.util.Map;

import pl.meltadex.app.api.Communique;
import pl.meltadex.app.api.Resource;

public class RouteViewModel extends AndroidViewModel implements Observer<Boolean> {

    public final RouteRepository repository;
    public final ResettableLiveData forceRefresh = new ResettableLiveData();
    public final ResettableLiveData statusMessage = new ResettableLiveData();
    public final MutableEvent summary;
    public final MediatorLiveData<Resource<RouteEntity>> resource = new MediatorLiveData<>();
    public final MutableEvent gotDetailsRequest;
    public boolean requestPending = false;

    public RouteViewModel(final Application application) {
        super(application);
        repository = RouteRepository.getInstance(getApplication());
        // Every repository result is routed through onResourceChanged before it reaches observers
        // of resource.
        resource.addSource(repository.getResult(), value -> onResourceChanged(value));
        gotDetailsRequest = new MutableEvent();
        summary = new MutableEvent();
        // observeForever has no lifecycle, so the removeObserver in onCleared is needed, or the
        // monitor keeps calling this view model after it is cleared.
        ConnectivityMonitor.getInstance(getApplication()).observeForever(this);
    }

    public void searchByName(final String keyword) {
        requestPending = true;
        repository.execute(new RouteRepository.RouteRequest(keyword));
    }

    @Override
    public void onChanged(final Boolean value) {
        onNetworkChanged(value);
    }

    public LiveData<Boolean> getGotDetailsRequest() {
        return gotDetailsRequest;
    }

    public LiveData<Boolean> getForceRefresh() {
        return forceRefresh;
    }

    public LiveData<Resource<RouteEntity>> getResource() {
        return resource;
    }

    @Override
    public void onCleared() {
        ConnectivityMonitor.getInstance(getApplication()).removeObserver(this);
    }

    public void clearStatus() {
        statusMessage.setValue(null);
        resource.setValue(null);
        requestPending = false;
    }

    public LiveData<Resource<RouteEntity>> getStatusMessage() {
        return statusMessage;
    }

    public LiveData<Communique.Summary> getSummary() {
        return summary;
    }

    public void loadRoute(final RouteQuery query) {
        fetchRoute(query, null, null);
    }

    public void fetchRoute(final RouteQuery query, final Boolean forceRefresh, final RouteEntity route) {
        // A plain load is skipped when the last successful result already belongs to an equivalent
        // query. Any non-null forceRefresh bypasses this check, even false.
        if (forceRefresh == null && resource != null
                && resource.getValue() != null && resource.getValue().state == Resource.State.SUCCESS
                && resource.getValue().data.getRouteQuery().isSameAs(query)) {
            return;
        }
        if (query == null) return;
        requestPending = true;
        // Observers get the flag before the load starts; it is null for plain loads.
        this.forceRefresh.setValue(forceRefresh);
        repository.load(query, route);
    }

    public void loadRouteEntity(final RouteQuery query, final RouteEntity route) {
        fetchRoute(query, null, route);
    }

    public void loadRouteForced(final RouteQuery query, final boolean forceRefresh) {
        fetchRoute(query, forceRefresh, null);
    }

    public void onResourceChanged(final Resource<RouteEntity> resource) {
        // A null result, or any result with nothing pending, clears both the status and the
        // resource.
        if (resource == null || !requestPending) {
            statusMessage.setValue(null);
            this.resource.setValue(null);
            return;
        }
        switch (resource.state) {
            case SUCCESS:
            case LOADING:
                statusMessage.setValue(null);
                break;
            case ERROR:
                // Only a RouteNotFoundException becomes a status message. Other errors clear the
                // status but are still passed on through resource.
                statusMessage.setValue(resource.error instanceof RouteRepository.RouteNotFoundException ? resource : null);
                break;
            case OFFLINE:
                statusMessage.setValue(resource);
                break;
        }
        this.resource.setValue(resource);
    }

    public void retryLoad() {
        // When online, the repository's current request runs again. When offline, an offline state
        // with no data is published to both outputs, and requestPending is left as it was.
        if (NetworkUtils.isOnline(getApplication())) {
            repository.execute(repository.getCurrentRequest());
        } else {
            statusMessage.setValue(Resource.offline(null));
            resource.setValue(Resource.offline(null));
        }
    }

    public void searchByParams(final Map<String, Object> params) {
        requestPending = true;
        forceRefresh.setValue(true);
        repository.execute(new RouteRepository.RouteRequest(params));
    }

    public void searchByKeyword(final String keyword) {
        requestPending = true;
        forceRefresh.setValue(true);
        repository.execute(new RouteRepository.RouteRequest(keyword));
    }

    public void onNetworkChanged(final Boolean online) {
        if (online) retryIfFailed();
    }

    public void requestGotDetails() {
        // postValue lets these events be raised from any thread.
        gotDetailsRequest.postValue(true);
    }

    public void publishSummary(final Communique.Summary summary) {
        this.summary.postValue(summary);
    }

    public void retryIfFailed() {
        // A retry is scheduled only when the last result was an error or offline and the
        // repository still has a request to repeat.
        if (resource != null && resource.getValue() != null && repository.getCurrentRequest() != null &&
                (resource.getValue().state == Resource.State.ERROR ||
                        resource.getValue().state == Resource.State.OFFLINE)) {
            resource.setValue(Resource.loading());
            // Loading is shown at once, and retryLoad runs a second later. new Handler() binds to
            // the calling thread's Looper, and here that is the main thread, where LiveData
            // observer callbacks run.
            new Handler().postDelayed(this::retryLoad, 1000L);
        }
    }
}

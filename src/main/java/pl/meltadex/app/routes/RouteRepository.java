/*
 * Loads a route for display and publishes the outcome as Resource values on a single LiveData.
 * load picks one of three paths: republish an entity it already holds, read a stored route on the
 * disk executor, or start a network request. execute records the request as current, emits offline
 * or loading, and runs fetchRoute on the network executor. fetchRoute calls the API for the
 * request type and passes the result to onRouteLoaded or onRouteError, which drop any result whose
 * request no longer equals currentRequest. Routes from the network, local storage and
 * publishEntity get communiques from CommuniqueCache attached before being posted.
 */
package pl.meltadex.app.routes;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.tracking.Analytics;
import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.core.Logger;
import threading.AppExecutors;
import app.permission.NetworkUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.Resource;
import pl.meltadex.app.api.Route;

import retrofit.RetrofitError;

public class RouteRepository {

    public final Context context;
    public final ApiService api;

    /**
     * volatile is what lets double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    public static volatile RouteRepository instance;

    public static RouteRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (RouteRepository.class) {
                if (instance == null) {
                    // The application context is kept instead of the caller's, since the instance
                    // lives for the whole process.
                    instance = new RouteRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * One stream serves every load path, so observers see only the latest outcome.
     */
    public final MutableLiveData<Resource<RouteEntity>> result;
    /**
     * Written through load and execute and read on the network executor, hence volatile.
     */
    public volatile RouteRequest currentRequest;

    public RouteRepository(Context context) {
        this.context = context;
        this.api = ApiService.Factory.createApiService();
        this.result = new MutableLiveData<>();
    }

    public LiveData<Resource<RouteEntity>> getResult() {
        return result;
    }

    public RouteRequest getCurrentRequest() {
        return currentRequest;
    }

    /**
     * Only the first route is used; fetchRoute guarantees the list is non-empty with a non-null
     * head. Communiques are attached before the staleness check, so even a result that will be
     * dropped gets them.
     */
    public final void onRouteLoaded(RouteRequest request, List<Route> routes) {
        final RouteEntity entity = new RouteEntity(routes.get(0));
        attachCommuniques(entity.getRoute());

        // equals compares type and payload, so an identical repeated request still counts as
        // current. When load takes a local path, currentRequest is null and every network result
        // is dropped.
        if (!request.equals(currentRequest)) {
            return;
        }

        // postValue because this runs on the network executor.
        result.postValue(Resource.success(entity));

        final EventProperties params = EventProperties.of("request_type", String.valueOf(request.getType()));
        Analytics.getInstance(context).track(AnalyticsEvent.ROUTE_SEARCH, params);
    }

    public final void onRouteError(RouteRequest request, RetrofitError e) {
        // Logged before the staleness check, so even dropped failures are recorded.
        Logger.logThrowableWithMessage(e, "cannot load route");

        if (!request.equals(currentRequest)) {
            return;
        }

        // 404 and 410 become RouteNotFoundException. Other failures, including those with no HTTP
        // response, pass the RetrofitError through unchanged.
        if (e.getResponse() != null && (e.getResponse().getStatus() == 404 || e.getResponse().getStatus() == 410)) {
            result.postValue(Resource.error(new RouteNotFoundException(e), null));
        } else {
            result.postValue(Resource.error(e, null));
        }

        final EventProperties params = EventProperties.of(
                "request_type", String.valueOf(request.getType()),
                "error_message", e.getMessage()
        );
        Analytics.getInstance(context).track(AnalyticsEvent.ROUTE_SEARCH_ERROR, params);
    }

    public final void attachCommuniques(final Route route) {
        final CommuniqueCache cache = CommuniqueCache.getInstance(context);
        route.initCommuniques(cache.fetchCommuniques(route.getLatestCommuniqueId()));
    }

    public final void publishEntity(final RouteEntity entity) {
        attachCommuniques(entity.getRoute());
        result.postValue(Resource.success(entity));
    }

    public final void loadLocal(final RouteQuery query) {
        // findRoute yields null when nothing is stored for the query, which is reported as not
        // found with no cause.
        final RouteEntity entity = RouteOperations.findRoute(context, query);
        if (entity != null) {
            attachCommuniques(entity.getRoute());
            result.postValue(Resource.success(entity));
        } else {
            result.postValue(Resource.error(new RouteNotFoundException(null), null));
        }
    }

    public final void fetchRoute(final RouteRequest request) {
        try {
            List<Route> routes = null;

            switch (request.getType()) {
                case SLUG:
                    routes = Collections.singletonList(api.getRoute(RouteRequest.slugOf(request)));
                    break;
                case QUERY:
                    routes = Collections.singletonList(api.getRoute(RouteRequest.queryParamsOf(request)));
                    break;
                case SEARCH:
                    routes = api.getRoutes(RouteRequest.searchQueryOf(request));
                    break;
            }

            // A null or empty response is turned into a RetrofitError so it follows the same error
            // path. Having no response, it is reported as a plain error, not as not found.
            if (routes == null || routes.isEmpty() || routes.get(0) == null) {
                throw RetrofitError.unexpectedError("response with invalid data",
                        new RuntimeException("response with invalid data"));
            }

            onRouteLoaded(request, routes);
        } catch (RetrofitError err) {
            onRouteError(request, err);
        }
    }

    public void load(final RouteQuery query, final RouteEntity entity) {
        // A held entity whose query isSameAs the new one is republished without I/O. A nonzero
        // route id means a locally stored route.
        if (entity != null && entity.getRouteQuery().isSameAs(query)) {
            // Clearing the current request makes any network response still in flight stale.
            currentRequest = null;
            AppExecutors.disk.execute(() -> publishEntity(entity));
        } else if (query.getRouteId() != 0) {
            currentRequest = null;
            AppExecutors.disk.execute(() -> loadLocal(query));
        } else {
            execute(new RouteRequest(query));
        }
    }

    public void execute(final RouteRequest request) {
        // Set before the offline check, so responses to an earlier request are dropped even when
        // this one never starts.
        currentRequest = request;

        if (!NetworkUtils.isOnline(context)) {
            // setValue must run on the main thread, so execute has to be called from it.
            result.setValue(Resource.offline(null));
            return;
        }

        // Do not update result if already in progress, as
        // loading status is already emitted.
        if (result.getValue() == null || result.getValue().state != Resource.State.LOADING) {
            result.setValue(Resource.loading());
        }

        // Posting LOADING before queuing the fetch means observers never see a result come before
        // its loading state.
        AppExecutors.network.execute(() -> fetchRoute(request));
    }

    /**
     * Re-emits the entity only when the current result is a success holding an equal entity, which
     * prompts observers to redraw it. Unlike the other success paths, it does not attach
     * communiques again.
     */
    public void refresh(final RouteEntity entity) {
        if (result.getValue() == null || result.getValue().state != Resource.State.SUCCESS
                || !entity.equals(result.getValue().data)) {
            return;
        }
        result.setValue(Resource.success(entity));
    }

    /**
     * Describes one network lookup; exactly one of slug, queryParams or searchQuery is set,
     * matching type.
     */
    public static class RouteRequest {

        public enum RequestType {

            SLUG("slug"),
            QUERY("query_params"),
            SEARCH("search");

            public static RequestType[] all() {
                return new RequestType[] { SLUG, QUERY, SEARCH };
            }

            public final String label;

            RequestType(String label) {
                this.label = label;
            }

            @Override
            public String toString() {
                return label;
            }

        }

        public final RequestType type;

        public String slug;
        public Map queryParams;
        public String searchQuery;

        /**
         * A semicolon marks a multi-part search: "a;b" becomes SEARCH and "abc" becomes SLUG.
         */
        public RouteRequest(String slug) {
            if (slug.contains(";")) {
                this.type = RequestType.SEARCH;
                this.searchQuery = slug;
            } else {
                this.type = RequestType.SLUG;
                this.slug = slug;
            }
        }

        public RouteRequest(Map queryParams) {
            this.type = RequestType.QUERY;
            this.queryParams = queryParams;
        }

        /**
         * A RouteQuery is converted to request parameters through toParams.
         */
        public RouteRequest(RouteQuery query) {
            this.type = RequestType.QUERY;
            this.queryParams = query.toParams();
        }

        public RequestType getType() {
            return type;
        }

        /**
         * Each getter fails on a type mismatch, so fetchRoute's switch must read only the field
         * that matches the type.
         */
        public final String getSlug() {
            if (type != RequestType.SLUG) {
                throw new IllegalArgumentException("invalid request type");
            }
            return slug;
        }

        public final Map getQueryParams() {
            if (type != RequestType.QUERY) {
                throw new IllegalArgumentException("invalid request type");
            }
            return queryParams;
        }

        public final String getSearchQuery() {
            if (type != RequestType.SEARCH) {
                throw new IllegalArgumentException("invalid request type");
            }
            return searchQuery;
        }

        @Override
        public boolean equals(Object obj) {
            // Unset fields are null on both sides and compare equal through ObjectsCompat.equals.
            if (obj instanceof RouteRequest) {
                final RouteRequest request = (RouteRequest) obj;
                return type == request.type &&
                    androidx.core.util.ObjectsCompat.equals(slug, request.slug) &&
                    androidx.core.util.ObjectsCompat.equals(searchQuery, request.searchQuery) &&
                    androidx.core.util.ObjectsCompat.equals(queryParams, request.queryParams);
            }
            // obj is not a RouteRequest here, so the Object identity check yields false.
            return super.equals(obj);
        }

        public static String slugOf(RouteRequest request) {
            return request.getSlug();
        }

        public static Map queryParamsOf(RouteRequest request) {
            return request.getQueryParams();
        }

        public static String searchQueryOf(RouteRequest request) {
            return request.getSearchQuery();
        }

    }

    /**
     * Signals a 404 or 410 response, or a route missing from local storage; the RetrofitError,
     * if any, is kept as the cause.
     */
    public static class RouteNotFoundException extends RuntimeException {
        public RouteNotFoundException(Exception cause){
            super(cause);
        }
    }

}

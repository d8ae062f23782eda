/*
 * Holds the editable state of one route for the details dialog: the loaded route, its name,
 * description and completion date in seconds. It also carries one-shot events for opening the date
 * picker, asking to confirm a delete and reporting results. Setters ignore values equal to the
 * current one, which keeps updates coming from the views from echoing back. saveRoute copies the
 * edited values onto the route and writes it through RouteOperations, and save and delete each
 * report one of the MESSAGE_ codes through operationResult.
 */
package pl.meltadex.app.routes;

import android.app.Application;
import android.database.sqlite.SQLiteException;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.core.Logger;
import app.livedata.MutableEvent;
import app.permission.TextEquality;

import androidx.core.util.ObjectsCompat;

import pl.meltadex.app.api.Resource;

public class RouteDetailsViewModel extends AndroidViewModel {

    /**
     * These result codes are sent through operationResult and matched by the fragment's switch.
     */
    static final int MESSAGE_ROUTE_UPDATED = 1;
    static final int MESSAGE_ROUTE_UPDATE_ERROR = 2;
    static final int MESSAGE_ROUTE_DELETED = 3;
    static final int MESSAGE_ROUTE_DELETE_ERROR = 4;

    public final MutableLiveData<Resource<RouteEntity>> routeResource = new MutableLiveData<>();
    public final MutableLiveData<String> name = new MutableLiveData<>();
    public final MutableLiveData<String> description = new MutableLiveData<>();
    public final MutableLiveData<Long> completedAt = new MutableLiveData<>();
    public final MutableEvent datePickerRequest = new MutableEvent();
    public final MutableEvent deleteRequest = new MutableEvent();
    public final MutableEvent operationResult = new MutableEvent();

    public RouteDetailsViewModel(final Application application) {
        super(application);
    }

    /**
     * A SQLiteException is turned into MESSAGE_ROUTE_DELETE_ERROR, so the dialog stays open; on
     * success the fragment closes it.
     */
    public void deleteRoute(final RouteEntity route) {
        try {
            RouteOperations.deleteRoute(getApplication(), route);
            operationResult.setValue(MESSAGE_ROUTE_DELETED);
        } catch (SQLiteException e) {
            Logger.logThrowableWithMessage(e, "cannot delete route");
            operationResult.setValue(MESSAGE_ROUTE_DELETE_ERROR);
        }
    }

    public void setCompletedAt(final Long completedAt) {
        if (ObjectsCompat.equals(this.completedAt.getValue(), completedAt)) return;
        this.completedAt.setValue(completedAt);
    }

    public void setDescription(final String description) {
        if (TextEquality.areEqual(this.description.getValue(), description)) return;
        this.description.setValue(description);
    }

    public LiveData<Long> getCompletedAt() {
        return completedAt;
    }

    public LiveData<String> getDescription() {
        return description;
    }

    public void setName(final String name) {
        if (TextEquality.areEqual(this.name.getValue(), name)) return;
        this.name.setValue(name);
    }

    public LiveData<String> getName() {
        return name;
    }

    public LiveData<Resource<RouteEntity>> getRouteResource() {
        return routeResource;
    }

    public LiveData<Void> getDeleteRequest() {
        return deleteRequest;
    }

    public void requestDatePicker() {
        datePickerRequest.setValue(null);
    }

    public LiveData<Void> getDatePickerRequest() {
        return datePickerRequest;
    }

    public LiveData<Integer> getOperationResult() {
        return operationResult;
    }

    public void loadRoute(final RouteEntity route) {
        // Reloading the same route id keeps the current edits; only a different route resets the
        // fields from the entity.
        if (routeResource.getValue() != null && routeResource.getValue().data != null &&
                routeResource.getValue().data.getId() == route.getId()) {
            return;
        }
        routeResource.setValue(Resource.success(route));
        name.setValue(route.getName());
        description.setValue(route.getDescription());
        completedAt.setValue(route.getCompletedAt());
    }

    public void requestDelete() {
        deleteRequest.setValue(null);
    }

    public void saveRoute(final RouteEntity route) {
        // Returns without writing or reporting anything when all three values match the route.
        if (TextEquality.areEqual(name.getValue(), route.getName()) && TextEquality.areEqual(description.getValue(), route.getDescription()) &&
                ObjectsCompat.equals(completedAt.getValue(), route.getCompletedAt())) return;
        route.setName(name.getValue());
        route.setDescription(description.getValue());
        route.setCompletedAt(completedAt.getValue());
        // The completed flag follows the date, so a null completion date marks the route as not
        // completed.
        route.setCompleted(completedAt.getValue() != null);
        try {
            RouteOperations.updateRoute(getApplication(), route);
            // The updated route is republished so the note and the end icon switch to the saved
            // completion state.
            routeResource.setValue(Resource.success(route));
            operationResult.setValue(MESSAGE_ROUTE_UPDATED);
        } catch (SQLiteException e) {
            Logger.logThrowableWithMessage(e, "cannot save route details");
            operationResult.setValue(MESSAGE_ROUTE_UPDATE_ERROR);
        }
    }
}

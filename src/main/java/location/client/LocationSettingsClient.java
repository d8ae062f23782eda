/*
 * Public settings entry point: checkLocationSettings wraps the request in a
 * LocationSettingsOperation, tags the call with a feature id, and submits it through
 * doWriteSettings, returning its Task.
 */
package location.client;

import android.content.Context;

import com.google.android.gms.location.LocationSettingsRequest;

import api.ApiSettings;
import api.GoogleApi;

import apicalls.ApiCallBuilder;

import locationapi.LocationSettingsApi;

import tasks.Task;

public final class LocationSettingsClient extends GoogleApi implements LocationSettingsApi {
    public LocationSettingsClient(Context context) {
        super(context, ApiConstants.API, ApiSettings.ClientTypes.CLIENT_KEY, Settings.DEFAULT);
    }

    @Override
    public final Task checkLocationSettings(LocationSettingsRequest locationSettingsRequest) {
        // Submission goes through doWriteSettings rather than the doWrite used by
        // GeofencingClient.
        return doWriteSettings(ApiCallBuilder.newBuilder().remoteCall(new LocationSettingsOperation(locationSettingsRequest)).featureId(2426).build());
    }

}

/*
 * Deferred settings check: when invoked with a LocationServiceClient and a TaskCompletionSource,
 * it validates the request, wraps the completion source in a LocationSettingsTaskCallback and
 * calls checkLocationSettings on the client's service binder.
 */
package location.client;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.LocationSettingsRequest;

import apicalls.RemoteCall;

import tasks.TaskCompletionSource;

public final class LocationSettingsOperation implements RemoteCall {
    public final LocationSettingsRequest settingsRequest;

    public LocationSettingsOperation(LocationSettingsRequest locationSettingsRequest) {
        this.settingsRequest = locationSettingsRequest;
    }

    @Override
    public final void invoke(Object obj, Object obj2) {
        try {
            TaskCompletionSource taskCompletionSource = (TaskCompletionSource) obj2;
            LocationServiceClient client = (LocationServiceClient) obj;
            LocationSettingsRequest locationSettingsRequest = this.settingsRequest;
            // A null request fails here with IllegalArgumentException before any remote call is
            // made.
            Preconditions.checkArgument(locationSettingsRequest != null, "locationSettingsRequest can't be null");
            ((LocationManagerService) client.getService()).checkLocationSettings(locationSettingsRequest, new LocationSettingsTaskCallback(taskCompletionSource), null);
        } catch (Throwable thrown) {
            // rethrowUnchecked never returns; the throw keyword only lets the compiler treat the
            // catch block as exiting. Any Throwable, RemoteException included, leaves invoke as it
            // was thrown.
            throw rethrowUnchecked(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Binder interface of the remote location service used by this package's clients. It covers
 * adding, removing and updating geofences, requesting location updates, fetching a current
 * location and checking location settings. Most methods take a callback object, either a
 * ResultCallback or a purpose-specific callback, for their results. The two current-location calls
 * instead return an ICancelToken that can cancel the request, and updateGeofences takes only a
 * zzei. LocationManagerServiceProxy encodes each method as a binder transaction, and
 * LocationSettingsOperation drives the settings check.
 */
package location.client;

import android.app.PendingIntent;
import android.os.IInterface;

import com.google.android.gms.common.internal.ICancelToken;
import com.google.android.gms.internal.location.zzee;
import com.google.android.gms.internal.location.zzei;
import com.google.android.gms.internal.location.zzem;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

import apicalls.ResultCallback;

public interface LocationManagerService extends IInterface {
    void addGeofences(GeofencingRequest geofencingRequest, PendingIntent pendingIntent, ResultCallback resultCallback);

    void addGeofencesWithCallback(GeofencingRequest geofencingRequest, PendingIntent pendingIntent, GeofencerCallback geofencerCallback);

    void checkLocationSettings(LocationSettingsRequest locationSettingsRequest, LocationSettingsCallback locationSettingsCallback, String str);

    ICancelToken getCurrentLocationCancelable(CurrentLocationRequest currentLocationRequest, zzee clientRequest);

    ICancelToken getCurrentLocationWithCallback(CurrentLocationRequest currentLocationRequest, LocationStatusCallback locationStatusCallback);

    void removeGeofences(zzem removalRequest, ResultCallback resultCallback);

    void removeGeofencesWithCallback(zzem removalRequest, GeofencerCallback geofencerCallback);

    void requestLocationUpdates(zzee clientRequest, LocationRequest locationRequest, ResultCallback resultCallback);

    void requestLocationUpdatesInternal(zzee clientRequest, ResultCallback resultCallback);

    void updateGeofences(zzei updateRequest);
}

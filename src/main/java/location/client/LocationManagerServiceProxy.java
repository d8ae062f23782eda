/*
 * Client-side stub for LocationManagerService: each method fills a parcel from obtainParcel with
 * its arguments in a fixed order and sends it under a fixed transaction code through BinderProxy.
 * The write order and the code together form the wire contract with the remote service. Reordering
 * the writes or changing a number makes the remote side decode a different call or misread the
 * fields. The two current-location methods use transactForResult and read a cancel token from the
 * reply; the others use transact and read no reply here.
 */
package location.client;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.internal.ICancelToken;
import com.google.android.gms.internal.location.zzee;
import com.google.android.gms.internal.location.zzei;
import com.google.android.gms.internal.location.zzem;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

import apicalls.ResultCallback;

public final class LocationManagerServiceProxy extends BinderProxy implements LocationManagerService {
    /**
     * The descriptor given here names the interface to the remote service, so it has to stay
     * identical to the service's own.
     */
    public LocationManagerServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
    }

    @Override
    public final void removeGeofencesWithCallback(zzem removalRequest, GeofencerCallback geofencerCallback) {
        Parcel obtainParcel = obtainParcel();
        OrdersSource.writeParcelable(obtainParcel, removalRequest);
        OrdersSource.writeBinder(obtainParcel, geofencerCallback);
        transact(74, obtainParcel);
    }

    @Override
    public final void requestLocationUpdatesInternal(zzee clientRequest, ResultCallback resultCallback) {
        Parcel obtainParcel = obtainParcel();
        OrdersSource.writeParcelable(obtainParcel, clientRequest);
        OrdersSource.writeBinder(obtainParcel, resultCallback);
        // Unlike requestLocationUpdates under code 88, this variant sends only the zzee and the
        // callback, under code 89.
        transact(89, obtainParcel);
    }

    @Override
    public final void addGeofences(GeofencingRequest geofencingRequest, PendingIntent pendingIntent, ResultCallback resultCallback) {
        Parcel obtainParcel = obtainParcel();
        OrdersSource.writeParcelable(obtainParcel, geofencingRequest);
        OrdersSource.writeParcelable(obtainParcel, pendingIntent);
        OrdersSource.writeBinder(obtainParcel, resultCallback);
        // Writes the request, the intent, then the callback. addGeofencesWithCallback under code
        // 57 writes the same first two arguments but takes a GeofencerCallback instead of a
        // ResultCallback.
        transact(97, obtainParcel);
    }

    @Override
    public final ICancelToken getCurrentLocationCancelable(CurrentLocationRequest currentLocationRequest, zzee clientRequest) {
        Parcel obtainParcel = obtainParcel();
        OrdersSource.writeParcelable(obtainParcel, currentLocationRequest);
        OrdersSource.writeParcelable(obtainParcel, clientRequest);
        // transactForResult returns the reply parcel, and the only value read from it is the
        // strong binder for the cancel token.
        Parcel transactForResult = transactForResult(92, obtainParcel);
        // ICancelToken.Stub.asInterface yields null when the reply carries a null binder, so
        // callers may receive null.
        ICancelToken asInterface = ICancelToken.Stub.asInterface(transactForResult.readStrongBinder());
        // The reply is recycled only after the binder has been read from it; reading after recycle
        // would see reused data.
        transactForResult.recycle();
        return asInterface;
    }

    @Override
    public final void addGeofencesWithCallback(GeofencingRequest geofencingRequest, PendingIntent pendingIntent, GeofencerCallback geofencerCallback) {
        Parcel obtainParcel = obtainParcel();
        OrdersSource.writeParcelable(obtainParcel, geofencingRequest);
        OrdersSource.writeParcelable(obtainParcel, pendingIntent);
        OrdersSource.writeBinder(obtainParcel, geofencerCallback);
        transact(57, obtainParcel);
    }

    @Override
    public final void requestLocationUpdates(zzee clientRequest, LocationRequest locationRequest, ResultCallback resultCallback) {
        Parcel obtainParcel = obtainParcel();
        OrdersSource.writeParcelable(obtainParcel, clientRequest);
        OrdersSource.writeParcelable(obtainParcel, locationRequest);
        OrdersSource.writeBinder(obtainParcel, resultCallback);
        transact(88, obtainParcel);
    }

    @Override
    public final void removeGeofences(zzem removalRequest, ResultCallback resultCallback) {
        Parcel obtainParcel = obtainParcel();
        OrdersSource.writeParcelable(obtainParcel, removalRequest);
        OrdersSource.writeBinder(obtainParcel, resultCallback);
        // Removal through a ResultCallback uses code 98, while the GeofencerCallback form above
        // uses 74; both write the same request parcelable first.
        transact(98, obtainParcel);
    }

    @Override
    public final void updateGeofences(zzei updateRequest) {
        Parcel obtainParcel = obtainParcel();
        OrdersSource.writeParcelable(obtainParcel, updateRequest);
        // Sends only the zzei, with no callback binder, under code 59.
        transact(59, obtainParcel);
    }

    @Override
    public final void checkLocationSettings(LocationSettingsRequest locationSettingsRequest, LocationSettingsCallback locationSettingsCallback, String str) {
        Parcel obtainParcel = obtainParcel();
        OrdersSource.writeParcelable(obtainParcel, locationSettingsRequest);
        OrdersSource.writeBinder(obtainParcel, locationSettingsCallback);
        obtainParcel.writeString(null);
        transact(63, obtainParcel);
    }

    @Override
    public final ICancelToken getCurrentLocationWithCallback(CurrentLocationRequest currentLocationRequest, LocationStatusCallback locationStatusCallback) {
        Parcel obtainParcel = obtainParcel();
        OrdersSource.writeParcelable(obtainParcel, currentLocationRequest);
        OrdersSource.writeBinder(obtainParcel, locationStatusCallback);
        // Same reply handling as getCurrentLocationCancelable, but here the request is paired with
        // a LocationStatusCallback binder and sent under code 87.
        Parcel transactForResult = transactForResult(87, obtainParcel);
        ICancelToken asInterface = ICancelToken.Stub.asInterface(transactForResult.readStrongBinder());
        transactForResult.recycle();
        return asInterface;
    }

}

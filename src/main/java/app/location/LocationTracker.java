/*
 * Merges many subscribers into at most one platform GPS registration and one fused registration.
 * Each subscriber's LocationRequestMode uses flags bit 1 for platform GPS and bit 2 for fused
 * updates. updateLocationUpdates recomputes the union of these bits and the smallest interval
 * after every add or remove. Every fix from either source goes through handleLocation, which
 * validates it, has updateProvider pick the preferred provider, dispatches by flags and records
 * lastLocation.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import app.core.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocationTracker {

    public static volatile LocationTracker instance;
    public final Context context;

    public LocationTracker(Context context) {
        this.context = context;
        this.requests = new ConcurrentHashMap<>();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        platformListener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                LocationTracker.this.handleLocation(location);
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(@NonNull String provider) {
            }

            @Override
            public void onStatusChanged(@NonNull String provider, int status,
                                        @NonNull Bundle extras) {
            }
        };
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        fusedCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
                // Availability changes are ignored.
            }

            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                // Fused fixes are dropped unless some request has the fused bit, even though fused
                // updates are also registered for platform-only requests.
                if (hasHighAccuracy) {
                    handleLocation(locationResult.getLastLocation());
                }
            }
        };
    }

    public interface LocationCallback {
        void onLocationChanged(@NonNull Location location);
    }

    /**
     * Only the first call's context matters, and only its application context is kept.
     */
    public static LocationTracker getInstance(final @NonNull Context context) {
        if (LocationTracker.instance == null) {
            synchronized (LocationTracker.class) {
                if (LocationTracker.instance == null) {
                    LocationTracker.instance = new LocationTracker(context.getApplicationContext());
                }
            }
        }
        return LocationTracker.instance;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public boolean isGpsEnabled() {
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public synchronized void addRequest(@NonNull LocationRequestMode mode, @NonNull LocationCallback callback) {
        // Only one request per callback class is kept; an older one of the same class is replaced.
        for (LocationCallback callbackToClean : requests.keySet()) {
            // Instances of one class, such as an anonymous class created repeatedly, replace each
            // other. Re-adding the same callback just updates its mode. ConcurrentHashMap allows
            // the removal during this iteration.
            if (callbackToClean.getClass().equals(callback.getClass())) {
                requests.remove(callbackToClean);
                break;
            }
        }
        requests.put(callback, mode);
        updateLocationUpdates();
    }

    public synchronized void removeRequest(@NonNull LocationCallback callback) {
        requests.remove(callback);
        updateLocationUpdates();
    }

    @Nullable
    public Location lastLocation;

    @NonNull
    public final ConcurrentHashMap<LocationCallback, LocationRequestMode> requests;

    public final LocationManager locationManager;
    public final com.google.android.gms.location.LocationCallback fusedCallback;
    public final FusedLocationProviderClient fusedClient;
    public final LocationListener platformListener;
    public boolean isUpdating;
    public int currentInterval;
    /**
     * True only while fused updates are registered and at least one request has the fused bit; it
     * gates fused fixes and provider arbitration.
     */
    public boolean hasHighAccuracy;
    public boolean isFusedRequested;
    /**
     * Fixes from this provider go to flags-3 subscribers and become lastLocation; null means no
     * choice yet.
     */
    public String bestProvider = null;

    public final void updateProvider(final @NonNull Location location) {
        // Unless both platform GPS and fused-with-bit-2 are active, the preference simply follows
        // each arriving fix.
        if (!isUpdating || !hasHighAccuracy) {
            bestProvider = location.getProvider();
            return;
        }
        // fall back to the newest provider when the last fix is more than 7s old
        if (lastLocation != null) {
            // Elapsed-realtime nanoseconds divided by 1,000,000 give milliseconds; a previous fix
            // at 10 s and this one at 18 s give 8000 ms, above 7000, so this provider takes over.
            final long diff = (location.getElapsedRealtimeNanos() - lastLocation.getElapsedRealtimeNanos()) / 1000000;
            if (diff > 7000.0f) {
                bestProvider = location.getProvider();
                return;
            }
        }
        // A GPS fix of 50 m or worse while GPS is preferred clears the choice, so this fix is
        // neither sent to flags-3 subscribers nor stored.
        if (LocationManager.GPS_PROVIDER.equals(bestProvider) && location.getProvider().equals(LocationManager.GPS_PROVIDER) && location.getAccuracy() >= 50.0f) {
            bestProvider = null;
        } else if (location.getProvider().equals(LocationManager.GPS_PROVIDER) && location.getAccuracy() < 50.0f) {
            bestProvider = LocationManager.GPS_PROVIDER;
            return;
        } else if (!location.getProvider().equals(LocationManager.GPS_PROVIDER) && bestProvider == null) {
            bestProvider = location.getProvider();
            return;
        }
    }

    public final void handleLocation(final @Nullable Location location) {
        // Invalid fixes are discarded silently before any state changes.
        if (location == null) {
            return;
        } else if (location.getProvider() == null) {
            return;
        } else if (Double.isNaN(location.getLatitude()) || Double.isNaN(location.getLongitude())) {
            return;
        } else if (location.getLatitude() > 90.0 || location.getLatitude() < -90.0) {
            return;
        } else if (location.getLongitude() > 180.0 || location.getLongitude() < -180.0) {
            return;
        } else if (!location.hasAccuracy()) {
            return;
        }

        if (Float.isNaN(location.getAccuracy())) {
            Logger.logThrowable(new RuntimeException("invalid location accuracy"));
            return;
        }
        // The preference is updated first so this very fix can already count as coming from
        // bestProvider.
        updateProvider(location);


        for (Map.Entry<LocationCallback, LocationRequestMode> entry : requests.entrySet()) {
            LocationCallback callback = entry.getKey();
            LocationRequestMode mode = entry.getValue();
            // Flags exactly 1 get every GPS fix and flags exactly 3 get only fixes from the
            // preferred provider; any other value, such as 2, gets no callbacks even though it
            // shapes registrations.
            if (mode.flags() == 1 && location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                callback.onLocationChanged(location);
            } else if (mode.flags() == 3 && location.getProvider().equals(bestProvider)) {
                callback.onLocationChanged(location);
            }
        }

        if (location.getProvider().equals(bestProvider)) {
            // last location is always from the "best" provider
            lastLocation = location;
        }

    }


    public final void updateLocationUpdates() {
        boolean wantsPlatform = false;
        boolean wantsFused = false;
        // With no requests the interval stays Integer.MAX_VALUE and both registrations are torn
        // down below.
        int minInterval = Integer.MAX_VALUE;
        // Without fine location permission nothing is registered, removed or recorded, so existing
        // registrations and currentInterval are left as they were.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Modes with flags 1 at 5000 ms and flags 3 at 1000 ms give wantsPlatform and wantsFused
        // true and minInterval 1000.
        for (LocationRequestMode mode : requests.values()) {
            wantsPlatform = wantsPlatform || (mode.flags() & 1) != 0;
            wantsFused = wantsFused || (mode.flags() & 2) != 0;
            minInterval = Math.min(minInterval, mode.interval());
        }
        if (!wantsPlatform && isUpdating) {
            locationManager.removeUpdates(platformListener);
            isUpdating = false;
        } else if ((wantsPlatform && !isUpdating) || (isUpdating && minInterval != currentInterval)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minInterval, 0.0f, platformListener);
            isUpdating = true;
        }
        if ((!wantsFused && !wantsPlatform) && isFusedRequested) {
            fusedClient.removeLocationUpdates(fusedCallback);
            isFusedRequested = false;
            hasHighAccuracy = false;
        } else if ((wantsFused || wantsPlatform) && (!isFusedRequested || minInterval != currentInterval)) {
            LocationRequest request = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, minInterval).build();
            fusedClient.requestLocationUpdates(request, fusedCallback, Looper.getMainLooper());
            isFusedRequested = true;
            hasHighAccuracy = wantsFused;
        } else {
            hasHighAccuracy = wantsFused;
        }
        // Set last because both comparisons above need the previous interval.
        currentInterval = minInterval;
    }
}

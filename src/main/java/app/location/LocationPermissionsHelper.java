/*
 * Adds a location-settings step to the base permission flow for a fragment. onCreate registers an
 * intent-sender launcher with the activity's result registry. requestLocationSettings asks Play
 * services whether high-accuracy settings are met, and startResolution sends a resolvable failure
 * through that launcher. The GPS callback runs only from onSettingsResult; the dialog shown when
 * Play services is unavailable never triggers it.
 */
package app.location;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import app.core.Logger;
import app.permission.NetworkUtils;
import app.permission.PermissionsHelper;

public class LocationPermissionsHelper extends PermissionsHelper {

    public final GpsEnabledCallback callback;

    public interface GpsEnabledCallback {
        void onGpsEnabled();
    }
    public ActivityResultLauncher<IntentSenderRequest> settingsLauncher;

    public LocationPermissionsHelper(final @NonNull PermissionType permissionMode,
                                     final @NonNull Fragment fragment, final @NonNull GrantedCallback grantedCallback,
                                     final @NonNull GpsEnabledCallback callback) {
        super(permissionMode, fragment, grantedCallback);
        this.callback = callback;
    }

    @Override
    public void onCreate(final @NonNull LifecycleOwner owner) {
        super.onCreate(owner);
        // Two helpers with the same mode inside one owner class build identical keys.
        final String key = String.format("LocationPermissionsHelper.%s/%s", permissionMode, owner.getClass().getCanonicalName());
        Logger.info("LocationPermissionsHelper::onCreate(), key=%s", key);
        // A registry registration tied to a LifecycleOwner throws IllegalStateException once the
        // owner is STARTED, so it has to happen in onCreate.
        settingsLauncher = fragment.requireActivity().getActivityResultRegistry().register(key, owner, new ActivityResultContracts.StartIntentSenderForResult(), this::onSettingsResult);
    }

    public final void onSettingsResult(final @NonNull ActivityResult result) {
        // RESULT_OK alone does not prove the GPS provider is on, so the tracker's provider state
        // is checked too; any other result is dropped without notice.
        if (result.getResultCode() == Activity.RESULT_OK && LocationTracker.getInstance(fragment.requireContext()).isGpsEnabled()) {
            this.callback.onGpsEnabled();
        }
    }

    public final void startResolution(final @NonNull Exception exception) {
        // Failures that arrive after the fragment has dropped below STARTED are ignored, so no
        // settings prompt opens over a screen that is not started.
        if (!fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        // Only resolvable failures carry an intent that can open the settings prompt; any other
        // exception ends here with no action.
        if (exception instanceof ResolvableApiException) {
            final ResolvableApiException resolvable = (ResolvableApiException) exception;
            final IntentSenderRequest request = new IntentSenderRequest.Builder(resolvable.getResolution().getIntentSender()).build();
            // settingsLauncher is assigned in onCreate, so reaching here before that throws
            // NullPointerException.
            settingsLauncher.launch(request);
        }
    }

    public void requestLocationSettings() {
        if (NetworkUtils.isPlayServicesAvailable(fragment.requireContext())) {
            // The request is used only for the settings check; no location updates are started
            // here.
            LocationRequest request = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, LocationRequestMode.DEFAULT.interval()).build();
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request).setAlwaysShow(true).setNeedBle(false);
            // Only failures get a listener, so when the settings already satisfy the request
            // nothing further happens.
            LocationServices.getSettingsClient(fragment.requireContext()).checkLocationSettings(builder.build()).addOnFailureListener(this::startResolution);
        } else {
            LocationSettingsDialogFragment fragment = new LocationSettingsDialogFragment();
            fragment.show(this.fragment.getParentFragmentManager(), "LocationSettingsDialogFragment");
        }
    }
}

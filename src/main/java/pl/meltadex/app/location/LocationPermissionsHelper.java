package pl.meltadex.app.location;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

import locationsettings.LocationSettingsDialogFragment;
import locationsettings.LocationStatus;
import locationsettings.LocationUpdateInterval;

import pl.meltadex.app.helpers.PermissionsHelper;

import utils.SystemUtils;

/**
 * Helper class requesting necessary permissions and turning on location.
 * Based on {@link PermissionsHelper}; additionally checks device location settings
 * and, if they are not active, shows a prompt to turn them on.
 */
public class LocationPermissionsHelper extends PermissionsHelper {

    /**
     * Callback on location availability.
     */
    public interface OnLocationEnabledListener {

        /**
         * Called when location becomes available.
         */
        void onLocationEnabled();
    }

    /**
     * Callback on location availability.
     */
    public final OnLocationEnabledListener onEnabledListener;

    /**
     * Launcher for requesting location settings.
     */
    public ActivityResultLauncher<IntentSenderRequest> settingsLauncher;

    /**
     * Main constructor.
     *
     * @param permissionMode    requested permissions type
     * @param fragment          host fragment
     * @param callback          permissions granted callback
     * @param onEnabledListener callback on location availability
     */
    public LocationPermissionsHelper(PermissionType permissionMode,
                                     Fragment fragment,
                                     GrantedCallback callback,
                                     OnLocationEnabledListener onEnabledListener) {
        super(permissionMode, fragment, callback);
        this.onEnabledListener = onEnabledListener;
    }

    /**
     * Handler of location settings request result.
     *
     * @param result result
     */
    private void onSettingsResult(ActivityResult result) {
        // An OK result alone does not call the listener; location status is checked again, so
        // onLocationEnabled runs only when location is actually enabled.
        if (result.b() == Activity.RESULT_OK) {
            if (LocationStatus.of(fragment.u2()).isEnabled()) {
                onEnabledListener.onLocationEnabled();
            }
        }
    }

    /**
     * Handler of location settings request failure.
     *
     * @param e exception
     */
    private void onLocationSettingsFailure(Exception e) {
        // A failure can arrive after the host has stopped. The settings prompt is then skipped
        // rather than launched for a screen that is no longer started.
        if (!fragment.V().b().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        // Only this exception type yields an intent sender to launch. Any other failure is dropped
        // with no callback.
        if (e instanceof t5.f_2) {
            t5.f_2 resolvable = (t5.f_2) e;
            IntentSenderRequest request = new IntentSenderRequest
                    .Builder(resolvable.c().getIntentSender()).build();
            // settingsLauncher is assigned only in b(), so that must have run before a failure
            // reaches this line.
            settingsLauncher.launch(request);
        }
    }

    @Override
    public void b(LifecycleOwner owner) {
        super.b(owner);
        // The key includes the permission mode and the owner's class name. Helpers with different
        // modes or owner classes register under separate keys, and one mode with one owner class
        // always reuses the same key.
        String key = String.format("LocationPermissionsHelper.%s/%s",
                permissionMode, owner.getClass().getCanonicalName());
        df.e_2.a("LocationPermissionsHelper::onCreate(), key=%s", key);
        settingsLauncher = fragment.s2().h().i(key, owner,
                new h.e_2(),
                this::onSettingsResult);
    }

    /**
     * Triggers location settings dialog.
     */
    public void requestLocationSettings() {
        // Without the location API, a dialog fragment is shown instead of the settings check.
        if (SystemUtils.isLocationApiAvailable(fragment.u2())) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(new LocationRequest.Builder(
                            LocationRequest.PRIORITY_HIGH_ACCURACY,
                            LocationUpdateInterval.DEFAULT.getMillis()).build())
                    .c(true)
                    .d(false);
            // Only failure is handled here. A check that succeeds does not call onEnabledListener
            // from this method.
            u6.h_2.c(fragment.u2())
                    .b(builder.build())
                    .d(this::onLocationSettingsFailure);
        } else {
            new LocationSettingsDialogFragment().e3(fragment.B0(),
                    "LocationSettingsDialogFragment");
        }
    }
}

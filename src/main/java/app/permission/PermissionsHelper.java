/*
 * Runs Android runtime permission requests on behalf of a fragment. Each PermissionType constant
 * holds one shared PermissionRule that lists required and optional permissions and picks the
 * rationale and settings texts. The helper observes the fragment's lifecycle and registers a
 * multiple-permission launcher in onCreate. checkPermissions() then either reports that everything
 * is held or launches one combined request, whose result reaches handlePermissionResult. That
 * method calls finish(), which runs this helper's callback and every callback in the static map;
 * or it shows a RationaleDialogFragment whose Allow button requests again; or it shows a Snackbar
 * that links to the app settings.
 */
package app.permission;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.core.Logger;
import app.tracking.Analytics;
import app.ui2.SnackbarUtils;
import pl.meltadex.app.R;

/**
 * Helper class for handling required and optional app runtime permissions.
 * - required permissions are checked each time checkPermissions() is called
 * - {@link GrantedCallback} callback is called after required permissions are granted and the user has granted or cancelled the optional ones
 * - optional permissions are checked when all required permissions are granted.
 * - granting optional permissions is not required
 *
 * Example usage:
 * <pre>
 * Fragment:
 *  class MyLocationService extends Fragment {
 *
 *    private PermissionsHelper permissionsHelper;
 *
 *    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
 *      permissionsHelper = new PermissionsHelper(MY_LOCATION, this, this::onPermissionFinished);
 *    }
 *
 *    public void onMyTask() {
 *      if (permissionsHelper.checkPermissions()) {
 *        // everything is ok, do your stuff
 *      }
 *      // else wait for permissions req result to be called when permissions are granted
 *    }
 *
 *    private void onPermissionFinished() {
 *      // do your stuff, permissions are already granted
 *    }
 *  }
 * </pre>
 */
@SuppressWarnings("rawtypes")
public class PermissionsHelper implements DefaultLifecycleObserver {

    /**
     * Shared by every helper instance of every mode, so any helper's finish() runs all of these.
     * finish() casts each value to GrantedCallback, so only GrantedCallback values may be stored.
     * Putting under an existing key replaces the earlier callback.
     */
    public static final Map callbacks = new ConcurrentHashMap<>();

    /**
     * Run by finish() once the required permissions are granted and the optional ones are granted,
     * have no rationale to show, or their rationale dialog was declined or cancelled.
     */
    public interface GrantedCallback {
        void onGranted();
    }

    /**
     * The enum constant's name, e.g. "TRACKING". It goes into analytics properties and into the
     * result-registry key built in onCreate.
     */
    public final String permissionMode;
    public final Fragment fragment;
    /**
     * Null until onCreate registers it. launchPermissionsRequest dereferences it without a check.
     */
    public ActivityResultLauncher<String[]> launcher;

    public final GrantedCallback finishCallback;
    /**
     * The rule instance owned by the enum constant, so every helper created with the same mode
     * shares it, including its mutable state.
     */
    public final PermissionRule permissions;

    /**
     * Takes a View so it matches the Snackbar action's click-listener signature. It opens the
     * system app-details screen for this app's own package.
     */
    public static void openAppSettings(@NonNull final View view) {
        if (view.getContext() != null) {
            final Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.fromParts("package", view.getContext().getPackageName(), null));
            view.getContext().startActivity(localIntent);
        }
    }

    /**
     * Each constant builds its rule once, when the enum class is initialised. The SDK-level checks
     * in the rule constructors are therefore evaluated once per process.
     */
    public enum PermissionType {
        /**
         * The two-argument constructor passes 0 as the notification message, so this mode never
         * asks for POST_NOTIFICATIONS.
         */
        MY_LOCATION(new LocationPermissionRule(
                R.string.permission_rationale_message_my_location_no_coarse_access,
                R.string.permission_rationale_message_my_location_no_fine_access)),
        /**
         * A non-zero notification message makes POST_NOTIFICATIONS optional on API 33 and above.
         */
        TRACKING(new LocationPermissionRule(
                R.string.permission_rationale_message_tracking_no_coarse_access,
                R.string.permission_rationale_message_tracking_no_fine_access,
                R.string.permission_rationale_message_tracking_no_notification)),
        NAVIGATION(new LocationPermissionRule(
                R.string.permission_rationale_message_navigation_no_coarse_access,
                R.string.permission_rationale_message_navigation_no_fine_access,
                R.string.permission_rationale_message_navigation_no_notification)),
        /**
         * Storage rules need WRITE_EXTERNAL_STORAGE only below API 29. Above that their permission
         * lists are empty.
         */
        EXPORT_GPX(new StoragePermissionRule(
                R.string.permission_rationale_message_export_gpx_storage_no_access)),
        OFFLINE_MAPS_STORAGE(new StoragePermissionRule(
                R.string.permission_rationale_message_offline_maps_storage_no_access)),
        /**
         * This rule has no required permissions, only an optional notification permission on API
         * 33 and above.
         */
        OFFLINE_MAPS_DOWNLOAD(new NotificationPermissionRule(
                R.string.permission_rationale_message_offline_maps_download_no_notification));

        public final PermissionRule rule;

        PermissionType(PermissionRule rule) {
            this.rule = rule;
        }

        /**
         * Because the rule is shared, onSelected reloads per-context state such as the location
         * default-rationale flag. This overwrites that state for any other helper holding the same
         * rule.
         */
        public final PermissionRule prepare(@NonNull Context context) {
            rule.onSelected(context);
            return rule;
        }

        /**
         * Lists the same six constants as values(), in declaration order, in a new array on each
         * call.
         */
        public static PermissionType[] allValues() {
            return new PermissionType[] { MY_LOCATION, TRACKING, NAVIGATION, EXPORT_GPX, OFFLINE_MAPS_STORAGE, OFFLINE_MAPS_DOWNLOAD };
        }

        public static PermissionRule forContext(PermissionType mode, Context context) {
            return mode.prepare(context);
        }
    }

    /**
     * Answers grant questions in two ways: hasAll reads live state through checkSelfPermission,
     * while allGranted reads a launcher result map. An empty permission array counts as fully
     * granted in both.
     */
    public static abstract class PermissionRule {

        public PermissionRule(String[] required, String[] optional) {
            requiredPermissions = required;
            optionalPermissions = optional;
        }

        public boolean isRequiredGranted(@NonNull Context context, @NonNull Map<String, Boolean> permissionResult) {
            return allGranted(requiredPermissions, permissionResult);
        }

        /**
         * A permission absent from the map, or mapped to null or false, counts as denied. Example:
         * {FINE, COARSE} against {FINE=true, COARSE=false} returns false at COARSE. An empty array
         * returns true.
         */
        public final boolean allGranted(String[] permissions, Map<String,Boolean> result) {
            for (String p: permissions) {
                final Boolean granted = result.get(p);
                if (!Boolean.TRUE.equals(granted)) return false;
            }
            return true;
        }

        public boolean isOptionalGranted(@NonNull Context context, @NonNull Map<String, Boolean> permissionResult) {
            return allGranted(optionalPermissions, permissionResult);
        }

        public boolean hasRequiredPermissions(@NonNull Context context) {
            return hasAll(context, requiredPermissions);
        }

        /**
         * Returns at the first permission that is not PERMISSION_GRANTED.
         */
        public final boolean hasAll(Context context, String[] permissions){
            for (String p: permissions)
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED)
                    return false;
            return true;
        }

        public boolean hasOptionalPermissions(@NonNull Context context) {
            return hasAll(context, optionalPermissions);
        }

        /**
         * True if the system wants a rationale for any listed permission. The platform also
         * returns false before the first request and after "don't ask again", so the result is
         * only meaningful after a denial.
         */
        public final boolean shouldShowRationale(@NonNull Fragment fragment, @NonNull String[] permissions) {
            for (String p: permissions)
                if (fragment.shouldShowRequestPermissionRationale(p)) return true;
            return false;
        }

        /**
         * Returns whether a rationale dialog should be shown for the required permissions,
         * i.e. the user denied them but did not check "never ask again".
         */
        public boolean shouldShowRequiredRationale(@NonNull Fragment fragment) {
            return shouldShowRationale(fragment, requiredPermissions);
        }

        public boolean shouldShowOptionalRationale(@NonNull Fragment fragment) {
            return shouldShowRationale(fragment, optionalPermissions);
        }

        /**
         * The list holds the permissions that were not granted in the last result, as built by
         * showPermissionRationale.
         */
        public abstract @StringRes int getTitleRes(Context context, List<String> permissions);

        public abstract @StringRes int getMessageRes(Context context, List<String> permissions);

        /**
         * Text for the Snackbar shown when required permissions are denied and no rationale is
         * due.
         */
        public abstract @StringRes int getSettingsMessageRes(Context context);

        /**
         * Called when a helper is created for this rule, before asking for permissions.
         * This can be used to enable/disable extra rationale messages.
         */
        public void onSelected(Context context) {
        }

        public static String[] getRequiredPermissions(PermissionRule rule) {
            return rule.requiredPermissions;
        }

        public static String[] getOptionalPermissions(PermissionRule rule) {
            return rule.optionalPermissions;
        }

        public final String[] requiredPermissions;
        public final String[] optionalPermissions;
    }
    /**
     * fragment.requireContext() means the fragment must already be attached. The helper must also
     * exist before the fragment reaches STARTED: adding the observer replays onCreate to it, and
     * the activity result registry refuses to register with an owner at STARTED or later.
     */
    public PermissionsHelper(final @NonNull PermissionType mode, @NonNull Fragment fragment, @NonNull GrantedCallback finishCallback) {
        Logger.info("PermissionsHelper()");

        this.permissions = PermissionType.forContext(mode, fragment.requireContext());
        this.permissionMode = mode.name();
        this.fragment = fragment;
        this.finishCallback = finishCallback;

        // observe the fragment's lifecycle
        fragment.getLifecycle().addObserver(this);
    }

    /**
     * Below STARTED it returns false without requesting anything. Otherwise it returns true when
     * both permission sets are held. If not, it launches a request and returns false, and the
     * answer arrives later through handlePermissionResult.
     */
    public boolean checkPermissions() {

        if (!fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            Logger.info("PermissionsHelper::checkPermissions(), fragment not started");
            return false;
        }

        if (hasPermissions()) {
            Logger.info("PermissionsHelper::checkPermissions(), true");
            return true;
        }

        Logger.info("PermissionsHelper::checkPermissions(), false");

        launchPermissionsRequest();
        return false;
    }

    /**
     * Reads live grant state only and never requests. Below STARTED it reports false whatever has
     * been granted.
     */
    public boolean hasPermissions() {

        if (!fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            Logger.info("PermissionsHelper::hasPermissions(), fragment not started");
            return false;
        }

        // Both required and optional permissions must be held to return true. A denied optional
        // permission therefore starts a new request on each checkPermissions() call.
        if (permissions.hasRequiredPermissions(fragment.requireContext())
                && permissions.hasOptionalPermissions(fragment.requireContext())) {
            Logger.info("PermissionsHelper::hasPermissions(), true");
            return true;
        }

        Logger.info("PermissionsHelper::hasPermissions(), false");
        return false;
    }

    public final void launchPermissionsRequest() {
        Logger.info("PermissionsHelper::launchPermissionsRequest()");
        // request required and optional permissions together
        final List<String> all =
                new ArrayList<>(Arrays.asList(PermissionRule.getRequiredPermissions(permissions)));
        // Required permissions come first. Example: TRACKING on API 33 asks for [FINE_LOCATION,
        // COARSE_LOCATION, POST_NOTIFICATIONS], and the result map is keyed by these names.
        all.addAll(Arrays.asList(PermissionRule.getOptionalPermissions(permissions)));
        // The launcher is assigned only in onCreate(), so this must not run before the observed lifecycle
        // has been created.
        launcher.launch(all.toArray(new String[0]));
    }

    /**
     * The entry stays in the static map after this helper is gone and keeps firing on any helper's
     * finish() until removeCallback is called with the same key.
     */
    public void putCallback(String key, GrantedCallback callback) {
        callbacks.put(key, callback);
    }

    public void removeCallback(String key) {
        callbacks.remove(key);
    }

    /**
     * The helper's own callback runs first. The shared callbacks then run in ConcurrentHashMap
     * iteration order, which is unspecified.
     */
    public final void finish() {
        finishCallback.onGranted();

        for (Object i: callbacks.values())
            ((GrantedCallback) i).onGranted();
    }

    /* ================= F R A G M E N T    L I F E C Y C L E ================= */

    // called when the observed lifecycle is created
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {

        // the result launcher is registered under a key unique to the permission mode and the owner
        final String resultKey = "PermissionsHelper." + permissionMode + "/" + owner.getClass().getCanonicalName();
        Logger.info("PermissionsHelper::onCreate(), key=%s", resultKey);
        // The registry unregisters the launcher when the owner is destroyed. A key that stays the
        // same across recreation, "PermissionsHelper.", then the mode name, "/" and the owner's
        // canonical class name, lets a result pending from before recreation reach the new
        // launcher.
        launcher = fragment.requireActivity().getActivityResultRegistry()
                .register(resultKey, owner, new ActivityResultContracts.RequestMultiplePermissions(), this::handlePermissionResult);

        // A dialog restored by the fragment manager keeps its tag and arguments but not its
        // listener fields, so they are attached again here. The tags must match the ones used in
        // showPermissionRationale.
        final RationaleDialogFragment rationaleRequired = (RationaleDialogFragment)fragment.getChildFragmentManager().findFragmentByTag("RequiredRationaleDialogFragment");
        // Only Allow is reattached here: showPermissionRationale sets no negative listener on the
        // required dialog either.
        if (rationaleRequired != null) {
            Logger.info("PermissionsHelper::onCreate(), setOnPositiveButtonListener()");
            rationaleRequired.setOnPositiveListener(this::launchPermissionsRequest);
        }
        final RationaleDialogFragment rationaleOptional = (RationaleDialogFragment)fragment.getChildFragmentManager().findFragmentByTag("OptionalRationaleDialogFragment");
        if (rationaleOptional != null) {
            Logger.info("PermissionsHelper::onCreate(), setOnPositiveButtonListener(), setOnCancelListener()");
            // Allow requests again, and Cancel or dismissal by cancelling ends the flow through
            // finish(), matching the original optional dialog.
            rationaleOptional.setOnPositiveListener(this::launchPermissionsRequest);
            rationaleOptional.setOnNegativeListener(this::finish);
        }
    }

    /* ================= P R I V A T E   H E L P I C S ================= */

    public final void handlePermissionResult(@NonNull Map<String, Boolean> result) {

        // A result that arrives while the fragment is below STARTED is dropped. No dialog,
        // Snackbar or finish() follows, and a later checkPermissions() has to request again.
        if (!fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            Logger.info("PermissionsHelper::onRequestPermissionResult(), fragment not started");
            return;
        }

        Logger.info("PermissionsHelper::onRequestPermissionResult(), result=%s, ", result);

        // For location rules this call also switches off the default rationale when it succeeds.
        if (permissions.isRequiredGranted(fragment.requireContext(), result)) {
            // required permissions have been granted
            Logger.info("PermissionsHelper::onRequestPermissionResult(), permission granted");
            // The whole result map is tracked, optional entries included.
            final EventProperties properties = EventProperties.of("permission_mode", this.permissionMode, "permissions", result);
            Analytics.getInstance(fragment.requireContext()).track(AnalyticsEvent.PERMISSION_GRANTED, properties);
            // check for optional permissions
            if (!permissions.isOptionalGranted(fragment.requireContext(), result) && permissions.shouldShowOptionalRationale(fragment)) {
                // Example: TRACKING with {FINE=true, COARSE=true, POST_NOTIFICATIONS=false} and a
                // rationale due shows the optional dialog instead of finishing.
                showPermissionRationale(result, true);
            } else {
                // Reached when every optional permission was granted, when there are none, or when
                // a denied one has no rationale due (e.g. "don't ask again"). Optional denials do
                // not block completion.
                finish();
            }
        } else {
            // required permissions has not been granted
            if (permissions.shouldShowRequiredRationale(fragment)) {
                // don't show if user clicked "never ask again"
                showPermissionRationale(result, false);
            } else {
                // No rationale is due, so the system will not show its request dialog again, and
                // only the settings screen can grant the permission.
                showSettingsSnackbar();
            }
        }
    }

    /**
     * The missing list is built from every entry in the result not mapped to TRUE, required or
     * optional alike. Example: {FINE=true, COARSE=false} gives [COARSE], so a location rule picks
     * its coarse title and message. The required dialog gets no negative listener, so Cancel just
     * closes it.
     */
    public final void showPermissionRationale(Map<String, Boolean> permissionResult, boolean optional) {

        List<String> missing = new ArrayList<>();
        for (String p : permissionResult.keySet())
            if (!Boolean.TRUE.equals(permissionResult.get(p)))
                missing.add(p);

        Logger.info("PermissionsHelper::showPermissionRationale(), permissions=" + permissionResult + ", missing permissions=" + missing);

        final RationaleDialogFragment dialog = RationaleDialogFragment
                .newInstance(permissions.getTitleRes(fragment.requireContext(), missing), permissions.getMessageRes(fragment.requireContext(), missing));
        dialog.setOnPositiveListener(this::launchPermissionsRequest);
        if (optional)
            dialog.setOnNegativeListener(this::finish);
        // These tags are the ones looked up in onCreate() to reattach listeners after recreation.
        dialog.show(fragment.getChildFragmentManager(), optional ? "OptionalRationaleDialogFragment" : "RequiredRationaleDialogFragment");
    }

    /**
     * requireView() means the fragment must have a view at this point. Analytics uses the anchor's
     * context.
     */
    public final void showSettingsSnackbar() {
        Logger.info("PermissionsHelper::showSettingsSnackbar()");
        final View anchor = SnackbarUtils.findSnackbarAnchor(fragment.requireView());
        Snackbar.make(anchor, permissions.getSettingsMessageRes(fragment.requireContext()), Snackbar.LENGTH_LONG)
                .setAction(R.string.permission_settings, PermissionsHelper::openAppSettings).show();
        final EventProperties properties = EventProperties.of("permission_mode", this.permissionMode);
        Analytics.getInstance(anchor.getContext()).track(AnalyticsEvent.SHOW_PERMISSION_GO_TO_SETTINGS, properties);
    }

    /**
     * Title and message live in the arguments bundle, so they survive recreation. The listener
     * fields do not, which is why PermissionsHelper.onCreate reattaches them by tag.
     */
    public static class RationaleDialogFragment extends DialogFragment {

        public interface ConfirmListener {
            void onConfirmed();
        }

        public interface CancelListener {
            void onCancelled();
        }

        /**
         * Both values are string resource ids, read back in onCreateDialog under the same keys.
         */
        public static RationaleDialogFragment newInstance(@StringRes int title, @StringRes int msg){
            final Bundle arguments = new Bundle();
            arguments.putInt("key:title", title);
            arguments.putInt("key:message", msg);
            final RationaleDialogFragment result = new RationaleDialogFragment();
            result.setArguments(arguments);
            return result;
        }

        /**
         * @param savedInstanceState The last saved instance state of the Fragment,
         *                           or null if this is a freshly created Fragment.
         *
         * @return Return the Dialog to be displayed.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Both buttons route to the listener fields, which are read when clicked, not when the
            // dialog is built, so listeners set after show() still apply.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(requireArguments().getInt("key:title"))
                    .setMessage(requireArguments().getInt("key:message"))
                    .setPositiveButton(R.string.permission_rationale_allow, this::onPositiveClick)
                    .setNegativeButton(R.string.permission_rationale_cancel, this::onNegativeClick);
            return builder.create();
        }

        /**
         * With no listener set, the button only closes the dialog.
         */
        private void onPositiveClick(DialogInterface d, int code) {
            if (onPositive != null) onPositive.onConfirmed();
        }

        private void onNegativeClick(DialogInterface d, int code) {
            if (onNegative != null) {
                Logger.info("PermissionsHelper::onCancel(), negative button");
                onNegative.onCancelled();
            }
        }

        public void setOnNegativeListener(CancelListener listener) {
            onNegative = listener;
        }

        public void setOnPositiveListener(ConfirmListener listener) {
            onPositive = listener;
        }

        /**
         * This method will be invoked when the dialog is canceled.
         *
         * @param dialog The dialog that was canceled will be passed into the
         *               method.
         */
        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            // Runs when the dialog is cancelled rather than closed by a button. It fires the same
            // negative listener, so cancelling the optional rationale also finishes.
            super.onCancel(dialog);
            Logger.info("PermissionsHelper::onCancel(), cancel");
            if (onNegative != null) onNegative.onCancelled();
        }

        public ConfirmListener onPositive;
        public CancelListener onNegative;
    }

    /**
     * Requires both fine and coarse location. Notification permission is optional only on API 33
     * and above and only when a notification message id is given. A persisted flag forces one
     * rationale even when the system reports none.
     */
    public static class LocationPermissionRule extends PermissionRule {

        /**
         * Loaded by onSelected, defaulting to true. Cleared and persisted by
         * disableDefaultRationale.
         */
        public boolean showDefaultRationale;
        public final int coarseMessageRes;
        public final int fineMessageRes;
        public final int notificationMessageRes;

        public LocationPermissionRule(int coarseMessageRes, int fineMessageRes) {
            this(coarseMessageRes, fineMessageRes, 0);
        }

        public LocationPermissionRule(int coarseMessageRes, int fineMessageRes, int notificationMessageRes) {
            super(new String [] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                    notificationMessageRes != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                            new String [] { Manifest.permission.POST_NOTIFICATIONS } : new String[0]);
            this.coarseMessageRes = coarseMessageRes;
            this.fineMessageRes = fineMessageRes;
            this.notificationMessageRes = notificationMessageRes;
        }

        /**
         * Disables the default rationale once the required permissions have been granted.
         */
        @Override
        public boolean isRequiredGranted(@NonNull Context context, @NonNull Map<String, Boolean> permissionResult) {
            // Once the required permissions are granted, the forced default rationale is never
            // shown later.
            final boolean isGranted = super.isRequiredGranted(context, permissionResult);
            if (isGranted) disableDefaultRationale(context);
            return isGranted;
        }

        @Override
        public int getMessageRes(Context context, List<String> permissions) {
            // Priority is coarse, then fine, then notification. An empty list falls back to the
            // coarse message.
            if (permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return coarseMessageRes;
            } else if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                return fineMessageRes;
            } else if (permissions.contains(Manifest.permission.POST_NOTIFICATIONS)) {
                return notificationMessageRes;
            }
            return coarseMessageRes;
        }

        /**
         * Same order as getMessageRes, but when neither location permission is missing, including
         * an empty list, the notification title is returned.
         */
        @Override
        public int getTitleRes(Context context, List<String> permissions) {
            if (permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return R.string.permission_rationale_title_location_no_coarse_access;
            } else if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                return R.string.permission_rationale_title_location_no_fine_access;
            } else {
                return R.string.permission_rationale_title_no_notification;
            }
        }

        @Override
        public @StringRes int getSettingsMessageRes(Context context) {
            // Reads live state: if coarse location is held, the fine-location settings message is
            // chosen.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return R.string.permission_settings_no_coarse_access_message;
            } else {
                return R.string.permission_settings_no_fine_access_message;
            }
        }

        @Override
        public void onSelected(Context context) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Read on every prepare(), so all helpers sharing this rule see the last stored value.
            this.showDefaultRationale = prefs.getBoolean("pref:show_default_location_rationale", true);
        }

        @Override
        public boolean shouldShowRequiredRationale(@NonNull Fragment fragment) {
            // The default rationale shows at most once: any rationale shown switches it off for
            // good.
            final boolean showRequired = super.shouldShowRequiredRationale(fragment);
            // Read before disableDefaultRationale clears the field, so the return value reflects
            // the state at entry.
            final boolean showDefault = showDefaultRationale;
            if (showRequired || showDefault) disableDefaultRationale(fragment.requireContext());
            return showRequired || showDefault;
        }

        public final void disableDefaultRationale(Context context) {
            showDefaultRationale = false;
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // apply() writes to disk asynchronously, while the in-memory field is already false.
            prefs.edit().putBoolean("pref:show_default_location_rationale", showDefaultRationale).apply();
        }
    }

    /**
     * Never has optional permissions. Its title and settings texts are fixed, and only the
     * rationale message varies per mode.
     */
    public static class StoragePermissionRule extends PermissionRule {

        public final int messageRes;

        public StoragePermissionRule(int messageRes) {
            // From API 29 there is nothing required, so hasPermissions() returns true without a
            // request.
            super((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? new String[0] :
                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    new String[0]);
            // Returned by getMessageRes whatever permissions are missing.
            this.messageRes = messageRes;
        }

        @Override
        public @StringRes int getTitleRes(Context context, List<String> permissions) {
            return R.string.permission_rationale_title_storage_no_access;
        }

        @Override
        public int getSettingsMessageRes(Context context) {
            return R.string.permission_settings_no_storage_access_message;
        }

        @Override
        public int getMessageRes(Context context, List<String> permissions) {
            return messageRes;
        }
    }

    /**
     * The required array is always empty, so isRequiredGranted is always true for this rule, and
     * handlePermissionResult either finishes or shows the optional rationale.
     */
    public static class NotificationPermissionRule extends PermissionRule {

        public final int messageRes;

        public NotificationPermissionRule(int messageRes) {
            super(new String[0],
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? new String[]{ Manifest.permission.POST_NOTIFICATIONS } : new String [0]);
            this.messageRes = messageRes;
        }

        @Override
        public @StringRes int getTitleRes(Context context, List<String> permissions) {
            return R.string.permission_rationale_title_no_notification;
        }

        // not used
        @Override
        public int getSettingsMessageRes(Context context) {
            // Not reachable through handlePermissionResult: the empty required set never leads to
            // showSettingsSnackbar.
            throw new UnsupportedOperationException("not used");
        }

        @Override
        public int getMessageRes(Context context, List<String> permissions) {
            // The same message is used for any list of missing permissions.
            return messageRes;
        }
    }
}

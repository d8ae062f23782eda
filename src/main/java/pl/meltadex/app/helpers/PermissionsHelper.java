/*
 * Asks the user for the permissions a feature needs and calls back once they are granted. A
 * PermissionType picks a PermissionRule, which splits permissions into required and optional
 * groups and supplies the rationale and settings texts. The helper registers its result launcher
 * when the fragment reaches onCreate, and launchPermissionsRequest asks for both groups at once.
 * onPermissionResult then chooses between the granted callback, a RationaleDialogFragment whose
 * Allow button asks again, and a snackbar linking to the app settings. Dialog listeners are not
 * saved with the dialog, so onCreate attaches them again to any dialog restored after recreation.
 */
package pl.meltadex.app.helpers;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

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

import app.core.Logger;
import app.tracking.Analytics;
import app.ui2.SnackbarUtils;
import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import pl.meltadex.app.R;

public class PermissionsHelper implements DefaultLifecycleObserver {

    /**
     * Holds the enum constant's name; it keeps the launcher keys of different types apart and
     * labels analytics events.
     */
    public final String permissionMode;

    public final Fragment fragment;

    /**
     * Shared with every helper built for the same PermissionType, since each enum constant holds a
     * single rule instance.
     */
    public final PermissionRule permissionRule;

    public final GrantedCallback grantedCallback;

    /**
     * Null until onCreate runs, and launchPermissionsRequest needs it.
     */
    public ActivityResultLauncher<String[]> permissionLauncher;

    public PermissionsHelper(
        PermissionType permissionType,
        Fragment fragment,
        GrantedCallback grantedCallback
    ) {
        Logger.debug("PermissionsHelper()");
        // onPrepare runs on each construction, so a LocationRule reloads its stored
        // default-rationale flag here; the fragment must already have a context.
        this.permissionRule = permissionType.preparedRule(fragment.requireContext());
        this.permissionMode = permissionType.name();
        this.fragment = fragment;
        this.grantedCallback = grantedCallback;
        fragment.getLifecycle().addObserver(this);
    }

    /**
     * Used as the snackbar action; opens the system details screen for this app's package so the
     * user can grant permissions by hand.
     */
    public static void openAppSettings(View view) {
        if (view.getContext() != null) {
            // Go to app settings.
            final Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", view.getContext().getPackageName(), null));
            view.getContext().startActivity(intent);
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        // For example "PermissionsHelper.EXPORT_GPX/" plus the fragment's class name, so helpers
        // of different types in one fragment get distinct keys, and each key stays the same after
        // recreation.
        final String key = String.format("PermissionsHelper.%s/%s",
            permissionMode, owner.getClass().getCanonicalName());
        Logger.debug("PermissionsHelper::onCreate(), key=%s", key);
        permissionLauncher =
            fragment.requireActivity().getActivityResultRegistry().register(
                key, owner, new ActivityResultContracts.RequestMultiplePermissions(),
                this::onPermissionResult);
        // Re-attach listeners to recreated dialogs if any.
        final RationaleDialogFragment requiredDialog = (RationaleDialogFragment) fragment.getChildFragmentManager()
            .findFragmentByTag(RationaleDialogFragment.REQUIRED_RATIONALE_DIALOG_TAG);
        // A rationale dialog restored by the child fragment manager comes back with null
        // listeners, so its buttons would do nothing until they are set here; the tag tells which
        // kind of dialog it was.
        if (requiredDialog != null) {
            Logger.debug("PermissionsHelper::onCreate(), setOnPositiveButtonListener()");
            requiredDialog.setPositiveListener(this::launchPermissionsRequest);
        }
        final RationaleDialogFragment optionalDialog = (RationaleDialogFragment) fragment.getChildFragmentManager()
            .findFragmentByTag(RationaleDialogFragment.OPTIONAL_RATIONALE_DIALOG_TAG);
        // Only the optional dialog gets a cancel listener, because declining an optional
        // permission still leads to the granted callback, as in showPermissionRationale.
        if (optionalDialog != null) {
            Logger.debug("PermissionsHelper::onCreate(), setOnPositiveButtonListener(), setOnCancelListener()");
            optionalDialog.setPositiveListener(this::launchPermissionsRequest);
            optionalDialog.setCancelListener(grantedCallback::onGranted);
        }
    }

    /**
     * Returns true at once when everything is held. Otherwise it starts the system request and
     * returns false, and the outcome arrives later through onPermissionResult and grantedCallback,
     * so callers act only on true.
     */
    public boolean checkPermissions() {
        if (!fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            Logger.debug("PermissionsHelper::checkPermissions(), fragment not started");
            return false;
        }
        if (hasPermissions()) {
            Logger.debug("PermissionsHelper::checkPermissions(), true");
            return true;
        }
        Logger.debug("PermissionsHelper::checkPermissions(), false");
        launchPermissionsRequest();
        return false;
    }

    public boolean hasPermissions() {
        if (!fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            Logger.debug("PermissionsHelper::hasPermissions(), fragment not started");
            return false;
        }
        // Optional permissions count here too. For example, TRACKING on API 33+ with location
        // granted but notifications missing returns false, so checkPermissions triggers a request.
        if (permissionRule.hasRequiredPermissions(fragment.requireContext()) &&
            permissionRule.hasOptionalPermissions(fragment.requireContext())) {
            Logger.debug("PermissionsHelper::hasPermissions(), true");
            return true;
        }
        Logger.debug("PermissionsHelper::hasPermissions(), false");
        return false;
    }

    public final void launchPermissionsRequest() {
        Logger.debug("PermissionsHelper::launchPermissionsRequest()");
        // Required and optional permissions are asked for in one request; for TRACKING on API 33+
        // the array is [FINE, COARSE, POST_NOTIFICATIONS], and empty groups add nothing.
        final List<String> permissionList =
            new ArrayList<>(Arrays.asList(permissionRule.requiredPermissions));
        permissionList.addAll(
            Arrays.asList(permissionRule.optionalPermissions));
        permissionLauncher.launch(permissionList.toArray(new String[0]));
    }

    /**
     * Handles the permissions request result. Nothing is done unless the fragment is started.
     * @param result Permissions result.
     */
    public final void onPermissionResult(Map<String, Boolean> result) {
        if (!fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            Logger.debug("PermissionsHelper::onRequestPermissionResult(), fragment not started");
            return;
        }
        Logger.debug("PermissionsHelper::onRequestPermissionResult(), result=%s, ", result);
        // Decided from the result map, not from the current state, and a required permission
        // absent from the map counts as denied. If required permissions are denied, a rationale
        // dialog appears when the rule's shouldShowRequiredRationale allows one; otherwise the
        // settings snackbar is shown.
        if (permissionRule.areRequiredGranted(fragment.requireContext(), result)) {
            Logger.debug("PermissionsHelper::onRequestPermissionResult(), permission granted");
            // Send permission granted event to analytics.
            final EventProperties params = EventProperties.of(
                "permission_mode", permissionMode,
                "permissions", result);
            // Tracked only when the required permissions are granted, with the raw result map
            // attached.
            Analytics.getInstance(fragment.requireContext()).track(AnalyticsEvent.PERMISSION_GRANTED, params);
            // Show rationale for optional only when no granted.
            if (!permissionRule.areOptionalGranted(fragment.requireContext(), result) &&
                permissionRule.shouldShowOptionalRationale(fragment)) {
                showPermissionRationale(result, true);
            } else {
                grantedCallback.onGranted();
            }
        } else if (permissionRule.shouldShowRequiredRationale(fragment)) {
            // First permission rejection.
            showPermissionRationale(result, false);
        } else {
            // Permission denied.
            showSettingsSnackbar();
        }
    }

    /**
     * Missing entries are those whose value is not TRUE. For example, {FINE=false, COARSE=true}
     * gives [FINE], which a LocationRule maps to its fine-access title and message. The Allow
     * button repeats the whole request through launchPermissionsRequest, not just the missing
     * permissions.
     */
    public final void showPermissionRationale(Map<String, Boolean> result, boolean isOptional) {
        final List<String> permissionList = new ArrayList<>();
        for (String key : result.keySet()) {
            // Take only not granted permissions.
            if (!Boolean.TRUE.equals(result.get(key))) {
                permissionList.add(key);
            }
        }
        Logger.debug("PermissionsHelper::showPermissionRationale(), permissions=" +
            result + ", missing permissions=" + permissionList);
        final RationaleDialogFragment rationaleDialog =
            RationaleDialogFragment.newInstance(
                permissionRule.getTitleRes(fragment.requireContext(), permissionList),
                permissionRule.getMessageRes(fragment.requireContext(), permissionList));
        rationaleDialog.setPositiveListener(this::launchPermissionsRequest);
        // Optional cancel callback.
        if (isOptional) {
            // With this listener, Cancel or back on an optional rationale still runs the granted
            // callback; on a required rationale they only close the dialog.
            rationaleDialog.setCancelListener(grantedCallback::onGranted);
        }
        // Show rationale without checking fragment state - it's already checked in
        // #onPermissionResult().
        rationaleDialog.show(fragment.getChildFragmentManager(),
            isOptional
                ? RationaleDialogFragment.OPTIONAL_RATIONALE_DIALOG_TAG
                : RationaleDialogFragment.REQUIRED_RATIONALE_DIALOG_TAG);
    }

    /**
     * Reached when required permissions stay denied and no rationale applies. requireView means
     * the fragment must have a view, and the message comes from the rule, e.g. the no-coarse text
     * while approximate location is still missing.
     */
    public final void showSettingsSnackbar() {
        Logger.debug("PermissionsHelper::showSettingsSnackbar()");
        // Show settings snackbar.
        final View snackbarView = SnackbarUtils.findSnackbarAnchor(fragment.requireView());
        Snackbar.make(snackbarView, permissionRule.getSettingsMessageRes(fragment.requireContext()),
                Snackbar.LENGTH_LONG)
            .setAction(R.string.permission_settings, PermissionsHelper::openAppSettings)
            .show();
        // Send to analytics.
        final EventProperties params = EventProperties.of(
            "permission_mode", permissionMode);
        Analytics.getInstance(snackbarView.getContext())
            .track(AnalyticsEvent.SHOW_PERMISSION_GO_TO_SETTINGS, params);
    }

    /**
     * Invoked once the required permissions are granted, including when optional ones were
     * declined.
     */
    public interface GrantedCallback {

        void onGranted();

    }

    /**
     * Each constant builds its rule once, when the enum is loaded, and every helper of that type
     * shares it.
     */
    public enum PermissionType {

        /**
         * Uses the two-argument LocationRule, so it has no notificationRes and no optional
         * permissions.
         */
        MY_LOCATION(new LocationRule(
            R.string.permission_rationale_message_my_location_no_coarse_access,
            R.string.permission_rationale_message_my_location_no_fine_access
        )),

        /**
         * With a notification message, POST_NOTIFICATIONS becomes an optional permission on API
         * 33+.
         */
        TRACKING(new LocationRule(
            R.string.permission_rationale_message_tracking_no_coarse_access,
            R.string.permission_rationale_message_tracking_no_fine_access,
            R.string.permission_rationale_message_tracking_no_notification
        )),

        NAVIGATION(new LocationRule(
            R.string.permission_rationale_message_navigation_no_coarse_access,
            R.string.permission_rationale_message_navigation_no_fine_access,
            R.string.permission_rationale_message_navigation_no_notification
        )),

        /**
         * The storage permission is required only below API 29; see StorageRule.
         */
        EXPORT_GPX(new StorageRule(
            R.string.permission_rationale_message_export_gpx_storage_no_access
        )),

        OFFLINE_MAPS_STORAGE(new StorageRule(
            R.string.permission_rationale_message_offline_maps_storage_no_access
        )),

        /**
         * Requires nothing; notifications are optional on API 33+.
         */
        OFFLINE_MAPS_DOWNLOAD(new NotificationRule(
            R.string.permission_rationale_message_offline_maps_download_no_notification
        ));

        public final PermissionRule rule;

        PermissionType(PermissionRule rule) {
            this.rule = rule;
        }

        /**
         * Runs onPrepare on the shared rule before handing it out, so the state loaded there
         * reflects the latest stored value.
         */
        public final PermissionRule preparedRule(Context context) {
            rule.onPrepare(context);
            return rule;
        }

    }

    /**
     * Title and message are kept as resource ids in the arguments, so they survive recreation; the
     * listener fields do not, which is why PermissionsHelper.onCreate sets them again.
     */
    public static class RationaleDialogFragment extends DialogFragment {

        /**
         * These tags let PermissionsHelper.onCreate tell a restored required dialog from an
         * optional one.
         */
        public static final String REQUIRED_RATIONALE_DIALOG_TAG =
            "RequiredRationaleDialogFragment";

        public static final String OPTIONAL_RATIONALE_DIALOG_TAG =
            "OptionalRationaleDialogFragment";

        public PositiveListener positiveListener;

        public CancelListener cancelListener;

        public interface PositiveListener {

            void onPositive();
        }

        public interface CancelListener {

            void onCancelled();
        }

        public static RationaleDialogFragment newInstance(int titleRes, int messageRes) {
            final Bundle bundle = new Bundle();
            bundle.putInt(InstanceState.TITLE, titleRes);
            bundle.putInt(InstanceState.MESSAGE, messageRes);
            final RationaleDialogFragment dialog = new RationaleDialogFragment();
            dialog.setArguments(bundle);
            return dialog;
        }

        public void setPositiveListener(PositiveListener listener) {
            this.positiveListener = listener;
        }

        public void setCancelListener(CancelListener listener) {
            this.cancelListener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialog.Builder builder =
                new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(requireArguments().getInt(InstanceState.TITLE))
                    .setMessage(requireArguments().getInt(InstanceState.MESSAGE))
                    .setPositiveButton(R.string.permission_rationale_allow, this::onPositiveClicked)
                    .setNegativeButton(R.string.permission_rationale_cancel, this::onNegativeClicked);
            return builder.create();
        }

        private void onPositiveClicked(DialogInterface dialog, int which) {
            if (positiveListener != null) {
                positiveListener.onPositive();
            }
        }

        /**
         * The Cancel button and a dismissal through onCancel reach the same cancelListener, so
         * both decline the rationale in the same way.
         */
        private void onNegativeClicked(DialogInterface dialog, int which) {
            if (cancelListener != null) {
                Logger.debug("PermissionsHelper::onCancel(), negative button");
                cancelListener.onCancelled();
            }
        }

        /**
         * Covers the back press or a touch outside the dialog, which do not go through the
         * negative button.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            Logger.debug("PermissionsHelper::onCancel(), cancel");
            if (cancelListener != null) {
                cancelListener.onCancelled();
            }
        }

    }

    /**
     * Required permissions decide whether the feature may run, while optional ones are asked for
     * alongside but may be declined. The has* methods read the current system state; the
     * are*Granted methods read a request result map.
     */
    public abstract static class PermissionRule {

        public final String[] requiredPermissions;

        public final String[] optionalPermissions;

        public PermissionRule(String[] requiredPermissions, String[] optionalPermissions) {
            this.requiredPermissions = requiredPermissions;
            this.optionalPermissions = optionalPermissions;
        }

        public boolean hasRequiredPermissions(Context context) {
            return hasAllPermissions(context, requiredPermissions);
        }

        public boolean hasOptionalPermissions(Context context) {
            return hasAllPermissions(context, optionalPermissions);
        }

        public boolean areRequiredGranted(Context context, Map<String, Boolean> map) {
            return areAllGranted(requiredPermissions, map);
        }

        public boolean areOptionalGranted(Context context, Map<String, Boolean> map) {
            return areAllGranted(optionalPermissions, map);
        }

        public abstract int getTitleRes(Context context, List<String> permissionList);

        public abstract int getMessageRes(Context context, List<String> permissionList);

        public abstract int getSettingsMessageRes(Context context);

        /**
         * An empty array yields true, so a rule without required permissions always passes this
         * check.
         */
        public final boolean hasAllPermissions(Context context, String[] permissions) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        /**
         * A permission absent from the map or mapped to false fails the check; an empty array
         * gives true.
         */
        public final boolean areAllGranted(String[] permissions, Map<String, Boolean> map) {
            for (String permission : permissions) {
                if (!Boolean.TRUE.equals(map.get(permission))) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Called from PermissionType.preparedRule each time a helper is built.
         */
        public void onPrepare(Context context){
            // Nothing to prepare.
        }

        public boolean shouldShowRequiredRationale(Fragment fragment) {
            return shouldShowRationale(fragment, requiredPermissions);
        }

        public boolean shouldShowOptionalRationale(Fragment fragment) {
            return shouldShowRationale(fragment, optionalPermissions);
        }

        /**
         * True if the system suggests a rationale for at least one of the permissions; false for
         * an empty array.
         */
        public final boolean shouldShowRationale(Fragment fragment, String[] permissions) {
            for (String permission : permissions) {
                if (fragment.shouldShowRequestPermissionRationale(permission)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Both location permissions are required, so approximate-only access counts as denied.
     */
    public static class LocationRule extends PermissionRule {

        public final int coarseRes;

        public final int fineRes;

        public final int notificationRes;

        /**
         * Loaded from default shared preferences in onPrepare, defaulting to true, and cleared by
         * disableDefaultRationale. While it is true, a required denial shows a rationale even when
         * the system would not suggest one.
         */
        public boolean showDefaultRationale;

        public LocationRule(int coarseRes, int fineRes) {
            this(coarseRes, fineRes, 0);
        }

        /**
         * A notificationRes of 0 leaves the optional group empty. The group is also empty below
         * API 33, where POST_NOTIFICATIONS is not a runtime permission.
         */
        public LocationRule(int coarseRes, int fineRes, int notificationRes) {
            super(new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                },
                notificationRes == 0
                    ? new String[]{}
                    : Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? new String[]{ Manifest.permission.POST_NOTIFICATIONS }
                    : new String[]{}
            );
            this.coarseRes = coarseRes;
            this.fineRes = fineRes;
            this.notificationRes = notificationRes;
        }

        @Override
        public boolean areRequiredGranted(Context context, Map<String, Boolean> map) {
            // Called from onPermissionResult. A successful grant also clears the stored flag, so
            // later denials depend only on the system's rationale decision.
            if (super.areRequiredGranted(context, map)) {
                // Don't show default rationale once location permissions are granted.
                disableDefaultRationale(context);
                return true;
            }
            return false;
        }

        @Override
        public int getMessageRes(Context context, List<String> permissionList) {
            // Coarse is checked before fine. For example, if only approximate location is granted,
            // the missing list is [FINE] and fineRes is returned. An empty list falls back to
            // coarseRes.
            if (permissionList.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return coarseRes;
            }
            if (permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                return fineRes;
            }
            if (permissionList.contains(Manifest.permission.POST_NOTIFICATIONS)) {
                return notificationRes;
            }
            return coarseRes;
        }

        @Override
        public int getTitleRes(Context context, List<String> permissionList) {
            // Uses the same order as getMessageRes; when neither location permission is missing,
            // the notification title is used.
            if (permissionList.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return R.string.permission_rationale_title_location_no_coarse_access;
            }
            if (permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                return R.string.permission_rationale_title_location_no_fine_access;
            }
            return R.string.permission_rationale_title_no_notification;
        }

        @Override
        public int getSettingsMessageRes(Context context) {
            // Reads the current state, not a result map: with coarse location held, the missing
            // one is taken to be fine location.
            final boolean noCoarse = ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED;
            return noCoarse
                ? R.string.permission_settings_no_coarse_access_message
                : R.string.permission_settings_no_fine_access_message;
        }

        // Reads whether the default rationale should still be shown.
        @Override
        public void onPrepare(Context context) {
            showDefaultRationale = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref:show_default_location_rationale", true);
        }

        @Override
        public boolean shouldShowRequiredRationale(Fragment fragment) {
            // showOnce forces one rationale even when the system suggests none, e.g. on a first
            // denial. After this call only the system's answer counts.
            final boolean showDefault = super.shouldShowRequiredRationale(fragment);
            final boolean showOnce = showDefaultRationale;
            if (showDefault || showOnce) {
                // Don't show default rationale again once any rationale has been shown.
                disableDefaultRationale(fragment.requireContext());
            }
            return showDefault || showOnce;
        }

        /**
         * Clears the flag in memory and in preferences; apply writes asynchronously, but the field
         * on the shared rule is already false.
         */
        public final void disableDefaultRationale(Context context) {
            showDefaultRationale = false;
            PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("pref:show_default_location_rationale", showDefaultRationale)
                .apply();
        }

    }

    /**
     * On API 29+ both groups are empty, so every check passes. GpxExportUtils does not ask for
     * permissions on those APIs.
     */
    public static class StorageRule extends PermissionRule {

        public final int messageRes;

        public StorageRule(int messageRes){
            super(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? new String[]{}
                    : new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new String[]{});
            this.messageRes = messageRes;
        }

        @Override
        public int getMessageRes(Context context, List<String> permissionList) {
            return messageRes;
        }

        @Override
        public int getTitleRes(Context context, List<String> permissionList) {
            return R.string.permission_rationale_title_storage_no_access;
        }

        @Override
        public int getSettingsMessageRes(Context context) {
            return R.string.permission_settings_no_storage_access_message;
        }

    }

    /**
     * With no required permissions, areRequiredGranted is true for any result. onPermissionResult
     * therefore takes the optional branch and never reaches showSettingsSnackbar, so the throwing
     * getSettingsMessageRes is not reached from there.
     */
    public static class NotificationRule extends PermissionRule {

        public final int messageRes;

        public NotificationRule(int messageRes){
            super(new String[]{},
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? new String[]{ Manifest.permission.POST_NOTIFICATIONS }
                    : new String[]{}
            );
            this.messageRes = messageRes;
        }

        @Override
        public int getMessageRes(Context context, List<String> permissionList) {
            return messageRes;
        }

        @Override
        public int getTitleRes(Context context, List<String> permissionList) {
            return R.string.permission_rationale_title_no_notification;
        }

        @Override
        public int getSettingsMessageRes(Context context) {
            throw new UnsupportedOperationException("not used");
        }

    }

    /**
     * Serves only as a holder for the argument bundle keys of RationaleDialogFragment.
     */
    private @interface InstanceState {

        String TITLE = "key:title";

        String MESSAGE = "key:message";

    }

}

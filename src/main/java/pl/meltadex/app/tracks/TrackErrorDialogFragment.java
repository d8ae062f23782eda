/*
 * Shows an alert for a tracking failure passed in as a TrackRecorderService.TrackingError ordinal,
 * and picks the title, message and buttons for that error. Clicks only emit events on
 * TrackErrorViewModel, which is scoped to the host activity. In onCreate the fragment observes the
 * settings and help events and turns them into activity launches; the permission event is left to
 * other observers. For the interruption and battery-optimization errors the buttons are wired
 * after the dialog shows, so it stays open, and onResume closes it once NetworkUtils reports the
 * state as FALSE.
 */
package pl.meltadex.app.tracks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LiveData;

import app.permission.NetworkUtils;

import java.util.Arrays;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.StringCompanionObject;

import pl.meltadex.app.R;

public final class TrackErrorDialogFragment extends DialogFragment {

    /**
     * Maps a stored ordinal back to its constant. Entries follow declaration order, so reordering
     * the TrackingError constants changes which error a saved argument restores, and an
     * out-of-range ordinal throws on get.
     */
    public abstract static class TrackErrorEntries {
        public static final EnumEntries<TrackRecorderService.TrackingError> entries = EnumEntriesKt.enumEntries(
                TrackRecorderService.TrackingError.values()
        );
    }

    public static final Companion Companion = new Companion(null);

    /**
     * Resolved on the first getViewModel call. The store, extras and factory all come from
     * requireActivity(), so the view model lives in the activity and the fragment must be attached
     * on first access.
     */
    public final Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(TrackErrorViewModel.class), new ViewModelOwnerLambda(this), new CreationExtrasLambda(null, this), new ViewModelFactoryLambda(this));

    public static final Intent settingsIntentFor(TrackErrorDialogFragment fragment) {
        return fragment.buildSettingsIntent();
    }

    public static final TrackErrorDialogFragment newInstance(TrackRecorderService.TrackingError error) {
        return Companion.newInstance(error);
    }

    /**
     * -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. Setting the view's click
     * listener directly replaces the builder's, so AlertDialog no longer dismisses on these
     * clicks.
     */
    public static final void bindDialogButtons(AlertDialog dialog, TrackErrorDialogFragment fragment, DialogInterface dialogInterface) {
        dialog.getButton(-1).setOnClickListener(view -> onPositiveClick(fragment, view));
        dialog.getButton(-2).setOnClickListener(view -> onNegativeClick(fragment, view));
    }

    public static final void onPositiveClick(TrackErrorDialogFragment fragment, View view) {
        fragment.getViewModel().emitSettingsRequest();
    }

    public static final void onNegativeClick(TrackErrorDialogFragment fragment, View view) {
        fragment.getViewModel().emitHelpRequest();
    }

    /**
     * Used only for MISSING_PERMISSIONS_ERROR. That button was set through the builder, so the
     * dialog also dismisses after emitting.
     */
    public static final void onAllowClick(TrackErrorDialogFragment fragment, DialogInterface dialogInterface, int which) {
        fragment.getViewModel().emitPermissionRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the settings screen with the state now FALSE
        // closes the dialog. MISSING_PERMISSIONS_ERROR is never closed here.
        TrackRecorderService.TrackingError trackingError = TrackErrorEntries.entries.get(requireArguments().getInt("key:error"));
        switch (trackingError) {
            case INTERUPTION_ERROR:
            case BATTERY_OPTIMIZED_ERROR:
                if (NetworkUtils.getBatteryOptimizationState(requireContext()) == NetworkUtils.BatteryOptimizationState.FALSE) {
                    requireDialog().dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Both switches must cover the same constants. A TrackingError constant with no case here
        // throws NoWhenBranchMatchedException when the dialog is built.
        TrackRecorderService.TrackingError trackingError = TrackErrorEntries.entries.get(requireArguments().getInt("key:error"));
        Pair<Integer, Integer> texts;
        switch (trackingError) {
            case INTERUPTION_ERROR:
                texts = new Pair<>(R.string.dialog_tracking_error_title_interruption, R.string.dialog_tracking_error_message_interruption);
                break;
            case BATTERY_OPTIMIZED_ERROR:
                texts = new Pair<>(R.string.dialog_tracking_error_title_battery_optimized, R.string.dialog_tracking_error_message_battery_optimized);
                break;
            case MISSING_PERMISSIONS_ERROR:
                texts = new Pair<>(R.string.dialog_tracking_error_title_permissions, R.string.dialog_tracking_error_message_permissions);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        int titleResId = texts.component1().intValue();
        int messageResId = texts.component2().intValue();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle).setTitle(titleResId).setMessage(messageResId);
        switch (trackingError) {
            case INTERUPTION_ERROR:
            case BATTERY_OPTIMIZED_ERROR: {
                // The null listeners only create the buttons; their handling is attached in
                // bindDialogButtons.
                final AlertDialog dialog = builder.setPositiveButton(R.string.dialog_tracking_error_settings_button, null).setNegativeButton(R.string.dialog_tracking_error_see_more_button, null).create();
                // przyciski nie zamykaja okna, wiec obsluga jest podpinana po jego pokazaniu
                dialog.setOnShowListener(dialogInterface -> bindDialogButtons(dialog, this, dialogInterface));
                return dialog;
            }
            case MISSING_PERMISSIONS_ERROR: {
                // Cancel has no listener, so it just closes the dialog without emitting anything.
                AlertDialog dialog = builder.setPositiveButton(R.string.dialog_tracking_error_allow_button, (dialogInterface, which) -> onAllowClick(this, dialogInterface, which))
                        .setNegativeButton(R.string.dialog_tracking_error_cancel_button, null).create();
                return dialog;
            }
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Tries settings screens from the most specific to the most general and returns the first
     * whose action resolves to an activity. On API 26+ that is this app's details page, on 23+ the
     * battery optimization list, and on 22+ battery saver; general settings is the last fallback
     * and is not checked. For example, on API 24 the first block is skipped and the battery
     * optimization list is tried.
     */
    public final Intent buildSettingsIntent() {
        if (Build.VERSION.SDK_INT >= 26) {
            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
            // Builds "package:pl.meltadex.app", the URI form the app details screen
            // expects.
            String packageUri = String.format(Locale.US, "package:%s", Arrays.copyOf(new Object[]{"pl.meltadex.app"}, 1));
            Uri uri = Uri.parse(packageUri);
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
            if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
                return intent;
            }
        }
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent2 = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
            if (intent2.resolveActivity(requireContext().getPackageManager()) != null) {
                return intent2;
            }
        }
        if (Build.VERSION.SDK_INT >= 22) {
            Intent intent3 = new Intent("android.settings.BATTERY_SAVER_SETTINGS");
            if (intent3.resolveActivity(requireContext().getPackageManager()) != null) {
                return intent3;
            }
        }
        return new Intent("android.settings.SETTINGS");
    }

    public final TrackErrorViewModel getViewModel() {
        return (TrackErrorViewModel) this.viewModel.getValue();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both observers use this fragment as lifecycle owner, so events arrive only while it is
        // at least started, and the registrations end when it is destroyed.
        LiveData<Void> settingsEvent = getViewModel().getSettingsEvent();
        final class ErrorObserver extends Lambda implements Function1 {
            public final void onEvent(Void value) {
                TrackErrorDialogFragment.this.startActivity(TrackErrorDialogFragment.settingsIntentFor(TrackErrorDialogFragment.this));
            }

            @Override
            public Object invoke(Object obj) {
                onEvent((Void) obj);
                return Unit.INSTANCE;
            }

            public ErrorObserver() {
                super(1);
            }
        }
        settingsEvent.observe(this, new FunctionObserver(new ErrorObserver()));
        LiveData<Void> helpEvent = getViewModel().getHelpEvent();
        final class SettingsLinkObserver extends Lambda implements Function1 {
            public final void onEvent(Void value) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(TrackErrorDialogFragment.this.getString(R.string.uri_help_battery_optimization)));
                // The help link opens only if some activity handles the VIEW intent; otherwise the
                // event is ignored.
                if (intent.resolveActivity(TrackErrorDialogFragment.this.requireContext().getPackageManager()) != null) {
                    TrackErrorDialogFragment.this.startActivity(intent);
                }
            }

            @Override
            public Object invoke(Object obj) {
                onEvent((Void) obj);
                return Unit.INSTANCE;
            }

            public SettingsLinkObserver() {
                super(1);
            }
        }
        helpEvent.observe(this, new FunctionObserver(new SettingsLinkObserver()));
    }

    /**
     * Holds the factory method; the marker constructor just delegates to the no-argument one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final TrackErrorDialogFragment newInstance(TrackRecorderService.TrackingError error) {
            TrackErrorDialogFragment trackErrorDialogFragment = new TrackErrorDialogFragment();
            Bundle bundle = new Bundle();
            // Stored as the ordinal to match the TrackErrorEntries lookups in onResume and
            // onCreateDialog. A null error throws here.
            bundle.putInt("key:error", error.ordinal());
            trackErrorDialogFragment.setArguments(bundle);
            return trackErrorDialogFragment;
        }

        public Companion() {
        }
    }
}

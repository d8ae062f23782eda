/*
 * Runs the User Messaging Platform consent flow for one activity. The manager watches the activity
 * lifecycle. On create it registers itself as a saved-state provider, and on destroy it
 * unregisters and dismisses its controller. Each show builds a fresh ConsentFormController, which
 * requests a consent info update and, when its required flag is set, loads and shows the consent
 * form. Every SDK callback does nothing once that controller has been marked destroyed. Whether
 * the form was on screen is saved in a Bundle and the form is reopened on recreation, while errors
 * are logged, sent to analytics and optionally toasted.
 */
package pl.meltadex.app.ads;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.core.Logger;
import app.permission.NetworkUtils;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import pl.meltadex.app.R;

import app.tracking.Analytics;

/**
 * Manages the ads consent form shown with the User Messaging Platform
 */
public class AdsConsentManager implements SavedStateRegistry.SavedStateProvider {

    /**
     * Host activity: it supplies the lifecycle, the saved-state registry and the context that each
     * controller shows the form in.
     */
    public final FragmentActivity activity;
    /**
     * Passed unchanged to every new controller, whose onDone call marks the consent flow as
     * settled.
     */
    public final ConsentCallback listener;
    /**
     * Current controller, null before the first show and after dismiss; show replaces it unless a
     * load or a visible form is still in progress.
     */
    public ConsentFormController consentForm;

    /**
     * Uses noOp as the callback, so completion goes unreported.
     */
    public AdsConsentManager(@NonNull FragmentActivity activity) {
        this(activity, AdsConsentManager::noOp);
    }

    @SuppressWarnings("WeakerAccess")
    public AdsConsentManager(@NonNull FragmentActivity activity, @NonNull ConsentCallback listener) {
        this.activity = activity;
        this.listener = listener;
        // The lambda forwards the constructor's activity rather than the event source.
        // LifecycleRegistry replays past events to a new observer, so ON_CREATE still arrives if
        // the manager is built later.
        activity.getLifecycle().addObserver(
                (LifecycleEventObserver) (source, event) -> onLifecycleEvent(activity, source, event));
    }

    public static void noOp() {
        // intentionally blank
    }

    /**
     * Always true, so show never takes its early done path.
     */
    public static boolean isConsentFormEnabled() {
        return true;
    }

    @SuppressWarnings("SameParameterValue")
    public final void onLifecycleEvent(
            @NonNull FragmentActivity activity,
            @SuppressWarnings("unused") @NonNull LifecycleOwner source,
            @NonNull Lifecycle.Event event) {

        // The same key is used to register, to read restored state and to unregister, so all three
        // must stay in step.
        if (event == Lifecycle.Event.ON_CREATE) {
            SavedStateRegistry registry = activity.getSavedStateRegistry();
            registry.registerSavedStateProvider("ads_consent_form_manager", this);
            Bundle state = registry.consumeRestoredStateForKey("ads_consent_form_manager");
            // A form that was visible when state was saved is reopened with forceUpdate true, so
            // the new controller skips the offline check and goes straight to loading the form;
            // errors are toasted only when showErrors is set.
            if (state != null && state.getBoolean("is_visible"))
                show(true, false);

        } else if (event == Lifecycle.Event.ON_DESTROY) {
            // Unregistering stops the registry from calling saveState on a dead activity, and
            // dismiss marks the controller destroyed so late SDK callbacks are ignored.
            activity.getSavedStateRegistry().unregisterSavedStateProvider("ads_consent_form_manager");
            dismiss();
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void dismiss() {
        // Safe to call repeatedly: with no controller it does nothing.
        if (consentForm != null) {
            ConsentFormController.destroy(consentForm);
            consentForm = null;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void show(boolean forceUpdate, boolean alwaysShowErrors) {

        // Never taken while isConsentFormEnabled returns true.
        if (!isConsentFormEnabled()) {
            listener.onDone();
            return;
        }

        // A controller that is loading or showing the form is kept and the call returns, so
        // repeated taps do not stack requests; an idle one is destroyed and replaced below.
        if (consentForm != null) {
            if (ConsentFormController.isLoading(consentForm))
                return;

            if (ConsentFormController.isFormShowing(consentForm))
                return;

            // Marking the old controller destroyed makes any of its pending callbacks return early
            // instead of touching the UI or the listener.
            ConsentFormController.destroy(consentForm);
        }

        // forceUpdate becomes the controller's required flag and alwaysShowErrors its showErrors
        // flag.
        consentForm = new ConsentFormController(activity, forceUpdate, alwaysShowErrors, listener);
        ConsentFormController.start(consentForm);
    }

    @NonNull
    @Override
    public Bundle saveState() {
        Bundle state = new Bundle();
        // Only a form on screen counts; a pending update or load is not saved, so it is not
        // resumed after recreation.
        state.putBoolean("is_visible", consentForm != null && ConsentFormController.isFormShowing(consentForm));
        return state;
    }

    @SuppressWarnings({
            "WeakerAccess",
            "RedundantSuppression"
    })
    public boolean isLoading() {
        // True from the moment an info update or form load is sent until its success or failure
        // callback runs.
        return consentForm != null && ConsentFormController.isLoading(consentForm);
    }

    /**
     * One-shot controller: loading is set before each async request and cleared in each callback,
     * formShowing spans form.show until dismissal, and destroyed is set once and never cleared.
     */
    public static class ConsentFormController {

        @NonNull
        public final FragmentActivity activity;

        /**
         * When true the offline check is skipped and a successful update always goes on to load
         * the form; when false a known consent status ends the flow with onDone.
         */
        public final boolean required;
        public final boolean showErrors;

        @NonNull
        public final ConsentCallback callback;

        /**
         * Fetched once in the constructor and read for every status check and analytics property.
         */
        @NonNull
        public final ConsentInformation consentInfo;

        public boolean loading;
        public boolean formShowing;
        public boolean destroyed;

        public static boolean isLoading(@NonNull ConsentFormController controller) {
            return controller.loading;
        }

        public static boolean isFormShowing(@NonNull ConsentFormController controller) {
            return controller.formShowing;
        }

        public static void destroy(@NonNull ConsentFormController controller) {
            controller.markDestroyed();
        }

        public static void start(@NonNull ConsentFormController controller) {
            controller.requestConsentUpdate();
        }

        public final void markDestroyed() {
            destroyed = true;
        }

        /**
         * Ignored after destroy; otherwise it picks the next step from the required flag and the
         * current consent status.
         */
        public final void onConsentInfoUpdated() {
            if (destroyed)
                return;

            loading = false;

            // In the non-required path UNKNOWN is reported as an error, and any other status,
            // REQUIRED included, ends with onDone without showing a form.
            if (required) {
                requestConsentInfo();

            } else if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
                reportError("unknown consent status", null);

            } else {
                callback.onDone();
            }
        }

        /**
         * A failed update ends the flow: it is only reported, and the callback is not called.
         */
        public final void onUpdateFailed(@NonNull FormError error) {
            if (destroyed)
                return;

            loading = false;

            reportError("cannot update consent info", error);
        }

        public final void requestConsentUpdate() {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            // A non-required request made while offline returns without setting loading or calling
            // back, so the listener hears nothing; a required request is sent anyway and may fail
            // through onUpdateFailed.
            if (!required && !NetworkUtils.isOnline(activity))
                return;

            // Set before the request so that show and isLoading treat this controller as busy.
            loading = true;
            consentInfo.requestConsentInfoUpdate(
                    activity,
                    params,
                    this::onConsentInfoUpdated,
                    this::onUpdateFailed);
        }

        public final void onLoadFailed(@NonNull FormError error) {
            if (destroyed)
                return;

            loading = false;

            reportError("cannot load consent form", error);
        }

        /**
         * Logs the consent status at the moment the form opens, before the user answers.
         */
        public final void onFormLoaded(@NonNull ConsentForm form) {
            if (destroyed)
                return;

            loading = false;

            EventProperties props = EventProperties.of(
                    "consent_status", consentStatusName(consentInfo.getConsentStatus()));
            Analytics.getInstance(activity).logEvent(AnalyticsEvent.OPEN_ADS_CONSENT_FORM, props);
            // Set before form.show so that a saveState during display records is_visible true.
            formShowing = true;
            form.show(activity, this::onFormDismissed);
        }

        /**
         * A dismissal error is reported. Otherwise onDone fires only for NOT_REQUIRED or OBTAINED,
         * so a form closed while still REQUIRED leaves the listener waiting for a later show.
         */
        public final void onFormDismissed(@Nullable FormError error) {
            if (destroyed)
                return;

            formShowing = false;

            if (error != null) {
                reportError("cannot show consent form", error);

            } else if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED ||
                    consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {

                callback.onDone();
            }
        }

        @NonNull
        public final String consentStatusName(int consentStatus) {
            // Maps the SDK status constants to analytics names; any other value falls back to its
            // decimal text, for example 7 becomes "7".
            switch (consentStatus) {
                case ConsentInformation.ConsentStatus.UNKNOWN:
                    return "unknown";

                case ConsentInformation.ConsentStatus.REQUIRED:
                    return "required";

                case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                    return "not_required";

                case ConsentInformation.ConsentStatus.OBTAINED:
                    return "obtained";

                default:
                    return String.valueOf(consentStatus);
            }
        }

        /**
         * Logs a new exception carrying the label, toasts when showErrors is set, and sends an
         * analytics event with the label and status, adding the form error code and message when
         * one is given. It never calls the callback.
         */
        public final void reportError(@NonNull String label, @Nullable FormError error) {
            Throwable throwable = new RuntimeException(label);
            Logger.logThrowable(throwable);

            if (showErrors)
                Toast.makeText(activity, R.string.toast_ads_consent_error, Toast.LENGTH_SHORT)
                        .show();

            EventProperties props = EventProperties.of(
                    "message", label,
                    "consent_status", consentStatusName(consentInfo.getConsentStatus()));

            if (error != null) {
                props.putAll(EventProperties.of(
                        "form_error_code", String.valueOf(error.getErrorCode()),
                        "form_error_message", error.getMessage()
                ));
            }
            Analytics.getInstance(activity).logEvent(AnalyticsEvent.ADS_CONSENT_ERROR, props);
        }

        /**
         * Loads the form only if the SDK reports one available; loading then stays true until
         * onFormLoaded or onLoadFailed runs.
         */
        public final void requestConsentInfo() {
            if (consentInfo.isConsentFormAvailable()) {
                loading = true;
                UserMessagingPlatform.loadConsentForm(activity, this::onFormLoaded, this::onLoadFailed);

            } else {
                reportError("consent form not available", null);
            }
        }

        public ConsentFormController(
                @NonNull FragmentActivity activity,
                boolean required,
                boolean showErrors,
                @NonNull ConsentCallback callback) {

            this.activity = activity;
            this.required = required;
            this.showErrors = showErrors;
            this.callback = callback;
            // Read from the activity at construction, so every controller works on the same SDK
            // consent information.
            consentInfo = UserMessagingPlatform.getConsentInformation(activity);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public interface ConsentCallback {
        void onDone();
    }
}

/*
 * Runs trial activation from button press to result. onStart rewires the positive button to
 * onStartTrialClicked, which either launches account creation or calls startTrialActivation.
 * startTrialActivation shows the progress view and posts activateTrial to a lazily started
 * HandlerThread. activateTrial fetches an auth token, calls the API, syncs PremiumRepository and
 * posts a StatusResult. The fragment registers on the EventBus in onCreate and unregisters in
 * onDestroy.
 */
package app.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import java.io.IOException;

import pl.meltadex.app.R;
import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.Premium;
import pl.meltadex.app.sync.AccountAuthenticator;
import pl.meltadex.shared.premium.data.network.PremiumInfoResource;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.core.DeviceIdentifier;
import app.core.Logger;
import app.domain.StatusResult;
import app.permission.NetworkUtils;
import app.premium.PremiumRepository;
import app.tracking.Analytics;

import org.koin.java.KoinJavaComponent;

import retrofit.RetrofitError;

/**
 * Offers the trial. Without a signed-in user it starts account creation first and resumes
 * activation later in onResume. The network call runs on a HandlerThread, and the outcome arrives as a
 * StatusResult in onEventMainThread.
 */
public class TrialDialogFragment extends DialogFragment {
    /**
     * Created by the first activation and reused by later ones; startBackgroundThread is
     * synchronized so two calls cannot both create it.
     */
    public HandlerThread backgroundThread;
    /**
     * Only showProgressView sets this to true; onCreate reads it back from the saved bundle.
     */
    public boolean isLoading;
    /**
     * Set when the user had to create an account first; onResume consumes it and resets it whether
     * or not a user now exists.
     */
    public boolean startTrialPending;

    /**
     * Does nothing.
     */
    private static void onEmptyDialogClick(DialogInterface dialog, int which) {
    }

    /**
     * Swaps the dialog content for the progress layout, sized to the current content so the dialog
     * keeps its size. Sizing failures are ignored and the swap still happens. isLoading lets onStart
     * show the progress view again after recreation.
     */
    private void showProgressView() {
        View inflate = View.inflate(getContext(), R.layout.view_start_trial_progress, null);
        try {
            Window window = ((Dialog) Objects.requireNonNull(getDialog())).getWindow();
            Objects.requireNonNull(window);
            inflate.setMinimumWidth(((ViewGroup) window.getDecorView()).getChildAt(0).getWidth());
            inflate.setMinimumHeight(((ViewGroup) getDialog().getWindow().getDecorView()).getChildAt(0).getHeight());
        } catch (Exception ignored) {
        }
        ((Dialog) Objects.requireNonNull(getDialog())).setContentView(inflate);
        this.isLoading = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Activation resumes only if account creation actually produced a user by the time the
        // fragment is back in front.
        if (this.startTrialPending && AccountAuthenticator.getCurrentUser(getContext()) != null) {
            startTrialActivation();
        }
        // Clearing the flag unconditionally means a cancelled sign-up does not start activation on
        // a later resume.
        this.startTrialPending = false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Both flags survive recreation; onCreate reads them back under the same keys.
        bundle.putBoolean("bundle:start_trial_pending", this.startTrialPending);
        bundle.putBoolean("bundle:is_loading", this.isLoading);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is already shown here, so getButton(-1), the positive button, exists.
        // Replacing its listener stops AlertDialog's automatic dismiss on click, which keeps the
        // dialog open for the progress view.
        if (getDialog() != null) {
            ((AlertDialog) getDialog()).getButton(-1).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    TrialDialogFragment.this.onStartTrialClicked(view);
                }
            });
            // After recreation the restored isLoading brings the progress view back instead of the
            // buttons.
            if (this.isLoading) {
                showProgressView();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle);
        // This placeholder listener does nothing; the real handling is attached to the button in
        // onStart.
        builder.setTitle(R.string.dialog_start_trial_title).setMessage(R.string.premium_product_note_trial).setPositiveButton(R.string.dialog_start_trial_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                TrialDialogFragment.onEmptyDialogClick(dialog, which);
            }
        }).setNegativeButton(R.string.dialog_start_trial_negative_button, null);
        return builder.create();
    }

    /**
     * Priority 10 is the platform's background thread priority. Each call posts one more
     * activation to the same thread, so activations run one after another.
     */
    public synchronized void startBackgroundThread() {
        if (this.backgroundThread == null) {
            HandlerThread handlerThread = new HandlerThread("TrialBackgroundThread", 10);
            this.backgroundThread = handlerThread;
            handlerThread.start();
        }
        // requireContext runs on the calling thread before posting and throws if the fragment is
        // no longer attached.
        final Context applicationContext = requireContext().getApplicationContext();
        new Handler(this.backgroundThread.getLooper()).post(new Runnable() {
            @Override
            public final void run() {
                TrialDialogFragment.this.activateTrial(applicationContext);
            }
        });
    }

    /**
     * Logs the failure, posts an ERROR result and records analytics with the exception message.
     * Only the 403 branch of activateTrial passes deviceUsed as true.
     */
    public final void reportActivationFailure(Context context, Exception exc, boolean deviceUsed) {
        Logger.logThrowableWithMessage(exc, "cannot activate trial");
        de.greenrobot.event.EventBus.getDefault().post(new StatusResult(StatusResult.Status.ERROR, deviceUsed));
        Analytics.getInstance(context).logEventWithProperties(AnalyticsEvent.ACTIVATE_TRIAL_FAILURE, EventProperties.of("error_message", exc.getMessage(), "device_used", String.valueOf(deviceUsed)));
    }

    public final void activateTrial(Context context) {
        // May be null; blockingGetAuthToken then throws IllegalArgumentException, which the
        // RuntimeException handler reports as a plain failure.
        Account currentAccount = AccountAuthenticator.getCurrentAccount(context);
        String authToken = null;
        try {
            // A blocking call that must not run on the main thread, which is why activateTrial
            // runs on the HandlerThread.
            authToken = AccountManager.get(context).blockingGetAuthToken(currentAccount, "auth_token:read,write", true);
            if (authToken == null) {
                throw new RuntimeException("cannot retrieve auth token");
            }
            // Sends the Android ID together with the token to the trial endpoint.
            Premium data = ApiService.Factory.createApiService().activateTrial(authToken, DeviceIdentifier.getAndroidId());
            if (data == null) {
                throw new RuntimeException("response with null data");
            }
            ((PremiumRepository) KoinJavaComponent.get(PremiumRepository.class)).syncAccountPremium(data.toPremiumInfoResource());
            de.greenrobot.event.EventBus.getDefault().post(new StatusResult(StatusResult.Status.OK));
            Analytics.getInstance(context).logEvent(AnalyticsEvent.ACTIVATE_TRIAL_SUCCESS);
        } catch (RetrofitError error) {
            // On 401 the token is handed to AccountAuthenticator.invalidateToken, skipped when
            // there is no account, and the failure is reported with deviceUsed false.
            if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                if (currentAccount != null) {
                    AccountAuthenticator.invalidateToken(context, currentAccount, authToken, true);
                }
                reportActivationFailure(context, error, false);
            } else if (error.getResponse() != null && error.getResponse().getStatus() == 403) {
                ((PremiumRepository) KoinJavaComponent.get(PremiumRepository.class)).syncAccountPremium(new PremiumInfoResource(null, Boolean.FALSE, null));
                // On 403 the repository is first synced with a resource whose flag is
                // Boolean.FALSE, then the failure is reported with deviceUsed true.
                reportActivationFailure(context, error, true);
            } else {
                // Covers other HTTP statuses and errors without any response, such as network
                // failures.
                reportActivationFailure(context, error, false);
            }
        } catch (RuntimeException | OperationCanceledException | IOException | AuthenticatorException e) {
            // Also catches the RuntimeExceptions thrown above for a missing token or null response
            // data.
            reportActivationFailure(context, e, false);
        }
    }

    public final void onStartTrialClicked(View view) {
        // Without a user, addAccount opens account creation from the activity, and onResume picks
        // the flow up again. The click is logged in both branches.
        if (AccountAuthenticator.getCurrentUser(getContext()) == null) {
            AccountManager.get(getContext()).addAccount(getString(R.string.account_type), "auth_token:read,write", null, null, requireActivity(), null, null);
            this.startTrialPending = true;
        } else {
            startTrialActivation();
        }
        Analytics.getInstance(getContext()).logEvent(AnalyticsEvent.CLICK_START_TRIAL);
    }

    /**
     * OK also calls dismiss() on the premium bottom sheet if present. An ERROR from cache gets its own
     * message. Every branch ends with dismiss().
     */
    public void onEventMainThread(StatusResult statusResult) {
        StatusResult.Status status = statusResult.status;
        if (status == StatusResult.Status.OK) {
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(getContext(), R.string.toast_trial_activated, 1).show();
            // The sheet is looked up by tag in the parent fragment manager; when it is absent only
            // this dialog closes.
            PremiumProductsBottomSheet premiumProductsBottomSheet = (PremiumProductsBottomSheet) getParentFragmentManager().findFragmentByTag("PremiumProductsBottomSheet");
            if (premiumProductsBottomSheet != null) {
                premiumProductsBottomSheet.dismiss();
            }
        } else if (status == StatusResult.Status.ERROR && statusResult.fromCache) {
            Toast.makeText(getContext(), R.string.toast_trial_already_used, 1).show();
        } else {
            Toast.makeText(getContext(), R.string.toast_cannot_activate_trial, 1).show();
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Restores both flags only on recreation; a fresh fragment starts with both false.
        if (bundle != null) {
            this.startTrialPending = bundle.getBoolean("bundle:start_trial_pending", false);
            this.isLoading = bundle.getBoolean("bundle:is_loading", false);
        }
        // Under EventBus naming, onEventMainThread delivers the StatusResult posted from the
        // background thread on the main thread.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    public final void startTrialActivation() {
        // Offline, nothing starts: no progress view, no background work, only a toast, and the
        // dialog stays as it was.
        if (NetworkUtils.isNetworkAvailable(requireContext())) {
            showProgressView();
            startBackgroundThread();
            return;
        }
        Toast.makeText(getContext(), getString(R.string.toast_no_internet_connection), 1).show();
    }

    @Override
    public void onDestroy() {
        // Unregistering first means results posted after this point no longer reach this fragment.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

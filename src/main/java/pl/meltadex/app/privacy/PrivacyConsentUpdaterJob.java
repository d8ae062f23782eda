/*
 * Pushes a granted privacy consent (TRUE) to the server in a WorkManager job and stores the
 * consent value the server returns for the current account. Like the loader job, it fails outright
 * when there is no current account; otherwise it gets a blocking auth token and calls the API. Any
 * token, network or runtime failure is logged and reported as an analytics event carrying the
 * exception message, and the job asks to be retried.
 */
package pl.meltadex.app.privacy;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.core.Logger;
import app.tracking.Analytics;

import java.io.IOException;

import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.User;
import pl.meltadex.app.sync.AccountAuthenticator;

public class PrivacyConsentUpdaterJob extends Worker {

    public PrivacyConsentUpdaterJob(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        if (AccountAuthenticator.getCurrentAccount(getApplicationContext()) == null) {
            return Result.failure();
        }

        try {
            AccountManager accountManager = AccountManager.get(getApplicationContext());
            String authToken = accountManager.blockingGetAuthToken(AccountAuthenticator.getCurrentAccount(getApplicationContext()),
                    "auth_token:read,write", true);
            if (authToken == null) {
                // Thrown so the null-token case reaches the catch below and is retried like any
                // other failure.
                throw new RuntimeException("cannot retrieve auth token");
            }
            ApiService api = ApiService.Factory.createApiService();
            // The locally stored value comes from the server response, not from the TRUE that was
            // sent.
            final User user = api.updatePrivacyConsent(authToken, User.PrivacyConsent.TRUE);

            AccountAuthenticator.setPrivacyConsent(getApplicationContext(), user.getPrivacyConsent());
            return Result.success();
        } catch (RuntimeException | AuthenticatorException | IOException | OperationCanceledException e) {
            Logger.logThrowableWithMessage(e, "cannot sync privacy consent");

            EventProperties props = EventProperties.of(
                    "error_message", "cannot sync privacy consent",
                    "exception", e.getMessage());

            Analytics.getInstance(getApplicationContext()).logEvent(AnalyticsEvent.PRIVACY_CONSENT_ERROR, props);

            return Result.retry();
        }
    }
}

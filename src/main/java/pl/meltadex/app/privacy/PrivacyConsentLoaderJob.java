/*
 * Fetches the current account's privacy consent from the server in a WorkManager job and copies
 * it, with the account e-mail, into local account state. When the server reports consent as FALSE
 * it also posts a sticky PrivacyConsentRevokedEvent, so subscribers that register later still
 * receive it. No current account fails the job outright, while token, network and runtime errors
 * are logged and the job asks to be retried.
 */
package pl.meltadex.app.privacy;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.core.Logger;
import app.domain.PrivacyConsentRevokedEvent;

import java.io.IOException;

import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.User;
import pl.meltadex.app.sync.AccountAuthenticator;

public class PrivacyConsentLoaderJob extends Worker {

    public PrivacyConsentLoaderJob(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        if (AccountAuthenticator.getCurrentAccount(getApplicationContext()) == null) {
            return Result.failure();
        }

        try {
            AccountManager accountManager = AccountManager.get(getApplicationContext());
            // Blocking is acceptable because doWork runs on a background thread; true asks the
            // system to show a notification when the user must sign in again.
            String authToken =
                    accountManager.blockingGetAuthToken(
                            AccountAuthenticator.getCurrentAccount(getApplicationContext()),
                            "auth_token:read,write",
                            true)
                            ;
            if (authToken == null) {
                throw new RuntimeException("cannot retrieve auth token");
            }
            ApiService api = ApiService.Factory.createApiService();
            final User user = api.getPrivacyConsent(authToken);

            AccountAuthenticator.updatePrivacyConsent(getApplicationContext(), user.getPrivacyConsent(), user.getEmail());
            if (user.getPrivacyConsent() == User.PrivacyConsent.FALSE) {
                de.greenrobot.event.EventBus.getDefault().postSticky(new PrivacyConsentRevokedEvent());
            }
            return Result.success();
        } catch (RuntimeException | AuthenticatorException | IOException | OperationCanceledException e) {
            Logger.logThrowableWithMessage(e, "cannot load privacy consent");
            return Result.retry();
        }
    }
}

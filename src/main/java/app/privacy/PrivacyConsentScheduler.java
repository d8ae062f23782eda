/*
 * Turns the current user's stored consent state into background work: UNKNOWN enqueues a job that
 * loads the consent, PENDING enqueues a job that sends it, and FALSE posts a revocation event on
 * the default EventBus. Both jobs are one-time WorkManager requests that wait for a network
 * connection and retry with exponential backoff. An offline device, a missing user or any other
 * state schedules nothing.
 */
package app.privacy;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.domain.PrivacyConsentRevokedEvent;
import app.permission.NetworkUtils;

import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import pl.meltadex.app.api.User;
import pl.meltadex.app.privacy.PrivacyConsentLoaderJob;
import pl.meltadex.app.privacy.PrivacyConsentUpdaterJob;
import pl.meltadex.app.sync.AccountAuthenticator;

public abstract class PrivacyConsentScheduler {
  public static void scheduleConsentLoader(Context context) {
    Constraints constraints = new Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build();
    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PrivacyConsentLoaderJob.class)
        .setConstraints(constraints)
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
        .build();
    WorkManager.getInstance(context)
        .enqueueUniqueWork("job:privacy-consent-loader", ExistingWorkPolicy.KEEP, request);
  }

  public static void scheduleConsentUpdater(Context context) {
    Constraints constraints = new Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build();
    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PrivacyConsentUpdaterJob.class)
        .setConstraints(constraints)
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
        .build();
    WorkManager.getInstance(context)
        .enqueueUniqueWork("job:privacy-consent-updater", ExistingWorkPolicy.KEEP, request);
  }

  public static void scheduleForConsent(Context context) {
    // The offline check comes first, so an offline call neither reads the account nor posts the
    // revocation event.
    if (!NetworkUtils.isOnline(context)) {
      return;
    }

    User user = AccountAuthenticator.getCurrentUser(context);
    if (user == null) {
      return;
    }

    if (user.getPrivacyConsent() == User.PrivacyConsent.UNKNOWN) {
      scheduleConsentLoader(context);
    } else if (user.getPrivacyConsent() == User.PrivacyConsent.FALSE) {
      EventBus.getDefault().post(new PrivacyConsentRevokedEvent());
    } else if (user.getPrivacyConsent() == User.PrivacyConsent.PENDING) {
      scheduleConsentUpdater(context);
    }
  }
}

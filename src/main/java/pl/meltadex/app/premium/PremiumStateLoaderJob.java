/*
 * Runs premium-state loading as a WorkManager job by adapting the callback-based loader into a
 * future. The work fails at once when there is no current account or the loader reports it did not
 * start; otherwise the loader's callback completes it.
 */
package pl.meltadex.app.premium;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import app.analytics.EventProperties;
import pl.meltadex.app.sync.AccountAuthenticator;

public class PremiumStateLoaderJob extends ListenableWorker {

    public PremiumStateLoaderJob(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        return CallbackToFutureAdapter.getFuture(this::startLoading);
    }

    // Returns the debug tag of the future.
    private Object startLoading(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        // Without a signed-in account the loader is never called, and the job fails rather than
        // retries.
        if (AccountAuthenticator.getCurrentAccount(getApplicationContext()) == null) {
            completer.set(ListenableWorker.Result.failure());
            return "job:premium-state-loader";
        }
        boolean wasStarted = PremiumManager.getInstance().loadPremiumState(
                getApplicationContext(), state -> finishWork(completer, state));
        // A false return fails the work here, because in this code the callback is the only other
        // place the completer is set.
        if (!wasStarted) {
            completer.set(ListenableWorker.Result.failure());
        }
        return "job:premium-state-loader";
    }

    private void finishWork(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer, PremiumState state) {
        // Null or LOADING states leave the future open for a later callback. ERROR maps to retry,
        // and any other final state maps to success.
        if (state != null && state.state != PremiumState.State.LOADING) {
            PremiumManager.getInstance().log(
                    getApplicationContext(), "finished premium state loader job",
                    EventProperties.of("state", state.state.toString()));
            completer.set(state.state == PremiumState.State.ERROR
                    ? ListenableWorker.Result.retry()
                    : ListenableWorker.Result.success());
        }
    }
}

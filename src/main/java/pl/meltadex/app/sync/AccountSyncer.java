/*
 * Base class for syncing one content authority. Subclasses implement doSync, and performSync wraps
 * it so that only one sync runs at a time, with statusLiveData posting true while it runs and
 * false afterwards. requestImmediateSync asks the system for an expedited sync and also schedules
 * a local fallback 250 ms later on the main handler. That fallback hands a SyncRunnable to the
 * single-thread executor, which calls performSync with fallback set to true. Each performSync
 * start removes the pending fallback, so a sync that begins within the delay cancels it.
 */
package pl.meltadex.app.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.meltadex.app.api.ApiService;

public abstract class AccountSyncer {
    public final Runnable syncRunnable;
    public final Handler handler;

    public Context context;

    public ApiService api;

    public ExecutorService executor;

    public String authority;

    public AtomicBoolean running;

    public MutableLiveData statusLiveData;

    public SyncResponse.Status status;

    public AccountSyncer(Context context, String authority) {
        this.api = ApiService.Factory.createApiService();
        this.executor = Executors.newSingleThreadExecutor();
        this.running = new AtomicBoolean(false);
        this.syncRunnable = this::runInBackground;
        this.handler = new Handler(Looper.getMainLooper());

        this.context = context;
        this.authority = authority;
        this.statusLiveData = new MutableLiveData();
    }

    public Context getContext() {
        return context;
    }

    public LiveData getStatusLiveData() {
        return statusLiveData;
    }

    public SyncResponse.Status getStatus() {
        return status;
    }

    public final void runInBackground() {
        executor.execute(new SyncRunnable(this));
    }

    public void syncAccount(Account account) {
        performSync(account, false);
    }

    public final void performSync(Account account, boolean fallback) {
        handler.removeCallbacks(syncRunnable);

        // getAndSet checks and claims the flag in one atomic step; a call that arrives during a
        // running sync returns at once without syncing or changing status.
        if (running.getAndSet(true)) return;

        statusLiveData.postValue(true);

        // doSync runs on the calling thread, and status keeps the most recent result for
        // getStatus.
        status = doSync(account, fallback);

        statusLiveData.postValue(false);

        running.set(false);
    }

    public abstract SyncResponse.Status doSync(Account account, boolean fallback);

    public void requestImmediateSync() {
        Account account = AccountAuthenticator.getCurrentAccount(context);

        if (account == null) return;

        Bundle bundle = new Bundle();

        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, authority, bundle);

        handler.removeCallbacks(syncRunnable);
        // toMillis applied to a millisecond value leaves it unchanged at 250.
        handler.postDelayed(syncRunnable, TimeUnit.MILLISECONDS.toMillis(250L));
    }
}

/*
 * Synchronises routes for an account. The platform calls onPerformSync, which hands off to one
 * lazily created RouteSyncer shared through getSyncer. Each pass of doSync calls deleteLocal,
 * reads the user's dirty rows and sends up to 25 of them to the sync API, along with the latest
 * updated time and a remote-id cursor. It then merges the reply and calls deleteRemote. Passes
 * repeat while the server answers PENDING or more dirty rows remain. Failures are logged, reported
 * to analytics and returned as ERROR, and a 401 also invalidates the cached token.
 */
package pl.meltadex.app.routes;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.core.Logger;
import app.permission.IoUtils;

import app.tracking.Analytics;

import java.io.IOException;

import pl.meltadex.app.api.User;
import pl.meltadex.app.sync.AccountAuthenticator;
import pl.meltadex.app.sync.AccountSyncer;
import pl.meltadex.app.sync.SyncContentHandler;
import pl.meltadex.app.sync.SyncData;
import pl.meltadex.app.sync.SyncResponse;

import retrofit.RetrofitError;

public class RouteSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Volatile so that the double-checked lock in getSyncer publishes a fully constructed syncer
     * to other threads.
     */
    public static volatile RouteSyncer syncer;

    public RouteSyncAdapter(Context context) {
        super(context, true);
    }

    /**
     * The unsynchronised check keeps later calls lock-free, and the second check inside the lock
     * stops two threads that both saw null from each creating a syncer. Only the application
     * context is kept by the shared instance.
     */
    public static RouteSyncer getSyncer(Context context) {
        if (syncer == null) {
            synchronized (RouteSyncAdapter.class) {
                if (syncer == null) {
                    syncer = new RouteSyncer(context.getApplicationContext());
                }
            }
        }
        return syncer;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // provider and syncResult are not used; the syncer reaches the data through its own
        // content handler.
        getSyncer(getContext()).syncAccount(account);
    }

    public static class RouteSyncer extends AccountSyncer {
        public RouteSyncer(Context context) {
            super(context, "pl.meltadex.app.RouteDataProvider");
        }

        @Override
        public SyncResponse.Status doSync(Account account, boolean fallback) {
            Cursor cursor = null;
            String token = null;

            try {
                User user = AccountAuthenticator.getUserForAccount(getContext(), account);

                SyncContentHandler contentHandler =
                        new SyncContentHandler(getContext(), RouteDataProvider.CONTENT_URI);

                SharedPreferences settings =
                        getContext().getSharedPreferences("routes_preferences",
                                Context.MODE_PRIVATE);

                // Remote-id cursor sent with each batch: 0 on the first pass, then the server's
                // last remote id while it answers PENDING, and back to 0 after any other status.
                long lastRemoteId = 0;

                // Dirty routes are sent in batches of 25 until the server has nothing pending
                while (true) {
                    // Runs at the start of every pass, before the dirty query, and is limited to
                    // this user's rows by user_id.
                    contentHandler.deleteLocal(String.format("%s = ?",
                                    "user_id"),
                            new String[]{String.valueOf(user.getId())});

                    // Closes the previous pass's cursor before a new one is opened; the finally
                    // block closes the last one.
                    IoUtils.closeCursor(cursor);
                    cursor = contentHandler.queryDirty(String.format("%s = ?",
                                    "user_id"),
                            new String[]{String.valueOf(user.getId())});

                    // The latest updated value among this user's rows is sent with the batch;
                    // while force_sync is set, it is replaced with 0.
                    long updated = contentHandler.getLatestUpdated(
                            String.format("%s = ?", "user_id"),
                            new String[]{String.valueOf(user.getId())});

                    if (settings.getBoolean("force_sync", false)) {
                        updated = 0;
                    }

                    SyncData<RouteEntity> data = new SyncData<>(user.getDeviceId(), updated, lastRemoteId);
                    // Takes at most 25 rows from the freshly queried cursor on each pass.
                    for (int i = 0; i < 25 && cursor.moveToNext(); i++) {
                        data.add(RouteEntity.fromCursor(cursor));
                    }

                    SyncResponse<RouteEntity> response = null;
                    // end is true when this pass's query held 25 rows or fewer; e.g. 60 dirty rows
                    // gives end false, so another pass follows.
                    boolean end = cursor.getCount() <= 25;

                    // This call blocks, so doSync must run off the main thread. The true argument
                    // makes AccountManager post a notification if the user has to re-authenticate.
                    token = AccountManager.get(getContext())
                            .blockingGetAuthToken(account, "auth_token:read,write", true);

                    if (token != null) {
                        response = api.syncRoutes(token, data);
                    } else {
                        // A null token becomes a RuntimeException so it takes the same logging and
                        // ERROR path in the catch below.
                        throw new RuntimeException("cannot retrieve auth token");
                    }

                    // A null or ERROR reply is also turned into an exception; only a non-error
                    // reply merges entities and runs deleteRemote.
                    if (response != null && response.getStatus() != SyncResponse.Status.ERROR) {
                        contentHandler.mergeEntities(response.getAll());
                        contentHandler.deleteRemote(String.format("%s = ?",
                                        "user_id"),
                                new String[]{String.valueOf(user.getId())});

                        lastRemoteId = response.getStatus() == SyncResponse.Status.PENDING
                                ? response.getLastRemoteId() : 0;

                        // force_sync is cleared only by an OK reply to a request sent with updated
                        // 0. While the server answers PENDING the flag stays set, so later passes
                        // keep sending 0.
                        if (response.getStatus() == SyncResponse.Status.OK
                                && updated == 0
                                && settings.getBoolean("force_sync", false)) {
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("force_sync", false);
                            editor.apply();
                        }

                        Analytics.getInstance(getContext()).logEvent(AnalyticsEvent.SYNC_SUCCESS,
                                EventProperties.of(
                                "authority", "routes",
                                "routes_sent", String.valueOf(data.getAll().size()),
                                "routes_received", String.valueOf(response.getAll().size()),
                                "status", response.getStatus().toString(),
                                "is_fallback", String.valueOf(fallback)));

                        // Loops while the server is PENDING or dirty rows beyond this batch
                        // remain; a status that reaches the return is neither PENDING nor ERROR.
                        if (response.getStatus() == SyncResponse.Status.PENDING || !end) {
                            continue;
                        }

                        return response.getStatus();
                    } else {
                        throw new RuntimeException("cannot sync routes (server error)");
                    }
                }
            } catch (OperationCanceledException | RuntimeException | IOException | AuthenticatorException e) {
                // RetrofitError is a RuntimeException, so API failures land in this catch; a 401
                // response means the token was rejected.
                if (e instanceof RetrofitError &&
                        ((RetrofitError) e).getResponse() != null &&
                        ((RetrofitError) e).getResponse().getStatus() == 401) {
                    Logger.logThrowableWithMessage(e, "cannot sync routes (invalid auth token)");

                    // Invalidating the rejected token drops it from AccountManager's cache, and
                    // the token request that follows ignores its own failures. The method still
                    // returns ERROR.
                    AccountManager.get(getContext())
                            .invalidateAuthToken(account.type, token);

                    try {
                        AccountManager.get(getContext())
                                .blockingGetAuthToken(account, "auth_token:read,write", true);
                    } catch (OperationCanceledException | IOException | AuthenticatorException ignore) {
                    }
                } else if (e instanceof RetrofitError) {
                    Logger.logThrowableWithMessage(e, "cannot sync routes (retrofit error)");
                } else {
                    Logger.logThrowableWithMessage(e, "cannot sync routes");
                }

                // Every failure branch, including the 401 one, is reported as SYNC_FAILURE before
                // ERROR is returned.
                Analytics.getInstance(getContext()).logEvent(AnalyticsEvent.SYNC_FAILURE, EventProperties.of(
                        "authority", "routes",
                        "error_message", e.getMessage(),
                        "is_fallback", String.valueOf(fallback)));

                return SyncResponse.Status.ERROR;
            } finally {
                IoUtils.closeCursor(cursor);
            }
        }
    }
}

/*
 * Uploads the account's locally changed tracks in batches as an Android sync adapter, and merges
 * the server's reply. onPerformSync hands each sync to one process-wide TrackSyncer, which
 * getSyncer creates lazily. The syncer's doSync loops: it re-reads the dirty rows, sends at most
 * MAX_ENTITIES_PER_MESSAGE of them with an auth token, merges what comes back, and repeats while
 * the server reports PENDING or rows were left over. Every failure is logged, reported to
 * analytics and returned as Status.ERROR.
 */
package pl.meltadex.app.tracks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import java.io.IOException;

import app.tracking.Analytics;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.core.Logger;
import app.permission.IoUtils;

import pl.meltadex.app.api.User;
import pl.meltadex.app.sync.AccountAuthenticator;
import pl.meltadex.app.sync.AccountSyncer;
import pl.meltadex.app.sync.SyncContentHandler;
import pl.meltadex.app.sync.SyncData;
import pl.meltadex.app.sync.SyncResponse;
import pl.meltadex.app.sync.SyncResponse.Status;

import retrofit.RetrofitError;

public class TrackSyncAdapter extends AbstractThreadedSyncAdapter {

    public static class TrackSyncer extends AccountSyncer {

        public TrackSyncer(Context context) {
            super(context, TrackDataProvider.AUTHORITY);
        }

        @Override
        public Status doSync(Account account, boolean fallback) {

            // Declared outside the try so the finally block can close the cursor and the 401
            // handler can invalidate the token that was in use.
            Cursor cursor = null;
            String token = null;

            try {

                User user = AccountAuthenticator.getUserForAccount(getContext(), account);

                SyncContentHandler helper = new SyncContentHandler(getContext(), TrackDataProvider.CONTENT_URI);
                String selection = String.format("%s = ?", "user_id");
                String[] selectionArgs = new String[]{String.valueOf(user.getId())};

                // Carried between passes: a PENDING reply sets it so the next request continues
                // from that point, and any other status resets it to 0.
                long lastRemoteId = 0;

                do {

                    // Each pass starts with deleteLocal and then re-queries the dirty rows; the
                    // previous pass's cursor is closed first, so only one cursor is open at a
                    // time.
                    helper.deleteLocal(selection, selectionArgs);

                    IoUtils.closeCursor(cursor);
                    cursor = helper.queryDirty(selection, selectionArgs);

                    long lastUpdated = helper.getLatestUpdated(selection, selectionArgs);

                    SyncData<Track> syncData = new SyncData<>(user.getDeviceId(), lastUpdated, lastRemoteId);

                    boolean hasMore = false;

                    // Fills the batch up to 25 tracks; reaching a 26th row stops the scan and
                    // flags another pass, because at that point getCount is at least 26.
                    while (cursor.moveToNext()) {
                        if (syncData.getAll().size() < MAX_ENTITIES_PER_MESSAGE) {
                            syncData.add(Track.fromCursor(cursor, true));
                        } else {
                            hasMore = cursor.getCount() > MAX_ENTITIES_PER_MESSAGE;
                            break;
                        }
                    }

                    // Fetched again on every pass; with notifyAuthFailure set to true, the account
                    // manager may post a notification when credentials are needed.
                    token = AccountManager.get(getContext()).blockingGetAuthToken(account, "auth_token:read,write", true);

                    SyncResponse<Track> synced;

                    if (token != null) {

                        // A missing token, a null reply or an ERROR status each throw
                        // RuntimeException, which the generic catch below logs and turns into
                        // Status.ERROR.
                        synced = api.syncTracks(token, syncData);

                        if (synced != null) {
                            if (synced.getStatus() != Status.ERROR) {

                                helper.mergeEntities(synced.getAll());
                                // deleteRemote runs only after the server's entities have been
                                // merged.
                                helper.deleteRemote(selection, selectionArgs);

                                lastRemoteId = synced.getStatus() == Status.PENDING ? synced.getLastRemoteId() : 0;

                                EventProperties params = EventProperties.of("authority", "tracks", "tracks_sent", String.valueOf(syncData.getAll().size()), "tracks_received",
                                        String.valueOf(synced.getAll().size()), "status", synced.getStatus().toString(), "is_fallback", String.valueOf(fallback));

                                Analytics.getInstance(getContext()).logEvent(AnalyticsEvent.SYNC_SUCCESS, params);

                            } else {
                                throw new RuntimeException("cannot sync tracks (server error)");
                            }
                        } else {
                            throw new RuntimeException("cannot sync tracks (server error)");
                        }
                    } else {
                        throw new RuntimeException("cannot retrieve auth token");
                    }

                    // Example: with 40 dirty tracks, the first pass sends 25 and sets hasMore, so
                    // the loop runs again even on a final status. The status returned here is
                    // never ERROR, because that case has already thrown.
                    if (synced.getStatus() == Status.PENDING || hasMore) {
                        continue;
                    }

                    return synced.getStatus();

                } while (true);

            } catch (RetrofitError error) {

                // RetrofitError is caught before the general RuntimeException branch. On HTTP 401,
                // the stale token is invalidated and a fresh one is requested right away, and any
                // failure of that request is ignored; this sync still returns ERROR.
                if ((error.getResponse() != null) && (error.getResponse().getStatus() == 401)) {
                    Logger.logThrowableWithMessage(error, "cannot sync tracks (invalid auth token)");
                    AccountManager.get(getContext()).invalidateAuthToken(account.type, token);
                    try {
                        AccountManager.get(getContext()).blockingGetAuthToken(account, "auth_token:read,write", true);
                    } catch (OperationCanceledException | IOException | AuthenticatorException ex) {
                        // ignore
                    }
                } else {
                    Logger.logThrowableWithMessage(error, "cannot sync tracks (retrofit error)");
                }

                EventProperties params = EventProperties.of("authority", "tracks", "error_message", error.getMessage(), "is_fallback", String.valueOf(fallback));
                Analytics.getInstance(getContext()).logEvent(AnalyticsEvent.SYNC_FAILURE, params);

                return Status.ERROR;

            } catch (OperationCanceledException | IOException | AuthenticatorException | RuntimeException e) {

                Logger.logThrowableWithMessage(e, "cannot sync tracks");

                EventProperties params = EventProperties.of("authority", "tracks", "error_message", e.getMessage(), "is_fallback", String.valueOf(fallback));
                Analytics.getInstance(getContext()).logEvent(AnalyticsEvent.SYNC_FAILURE, params);

                return Status.ERROR;

            } finally {
                IoUtils.closeCursor(cursor);
            }
        }
    }

    /**
     * volatile, so the double-checked creation in getSyncer publishes a fully built instance to
     * other threads.
     */
    public static volatile TrackSyncer syncer;

    public TrackSyncAdapter(Context context) {
        super(context, true);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult result) {
        // extras, authority, provider and result go unused; the whole sync is delegated to the
        // shared syncer.
        getSyncer(getContext()).syncAccount(account);
    }

    public static TrackSyncer getSyncer(Context context) {

        if (syncer == null) {
            synchronized (TrackSyncAdapter.class) {
                if (syncer == null) {
                    // The application context is stored, so the long-lived singleton does not keep
                    // the caller's context, such as an Activity, alive.
                    syncer = new TrackSyncer(context.getApplicationContext());
                }
            }
        }
        return syncer;
    }

    /**
     * Upper bound on the number of tracks sent in one request.
     */
    private static final int MAX_ENTITIES_PER_MESSAGE = 25;
}

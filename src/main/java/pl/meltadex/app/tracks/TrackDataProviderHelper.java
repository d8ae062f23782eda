/*
 * Wraps track reads and writes on TrackDataProvider's content URI through the ContentResolver, and
 * adds sync requests and a plain-text share intent. Writes that target one track by id throw
 * SQLiteException unless exactly one row changes, so callers must catch it. Several writes then
 * call requestSync, which does nothing when no account exists. Recording rows are judged old or
 * recent by their end time, counted in seconds, against a point seven days back.
 */
package pl.meltadex.app.tracks;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.core.DateFormattingKt;
import app.core.Logger;

import app.permission.FormatUtils;
import app.permission.IoUtils;

import pl.meltadex.app.R;
import pl.meltadex.app.sync.AccountAuthenticator;

public abstract class TrackDataProviderHelper {

    /**
     * A null URI means the provider created no row. Otherwise the new row id is parsed from the
     * URI and stored on the passed track, so later updateTrack calls on that object address the
     * right row.
     */
    public static void insertTrack(Context context, Track track) {
        ContentValues values = track.toContentValues();
        Uri uri = context.getContentResolver().insert(
                TrackDataProvider.CONTENT_URI, values
        );

        if(uri == null) {
            throw new SQLiteException("cannot create track");
        }

        long id = ContentUris.parseId(uri);
        track.setId(id);
    }

    public static int deleteOldRecordings(Context context) {
        // Matches recording rows whose end time, created in seconds plus time in milliseconds
        // divided by 1000, is earlier than a week ago. For example, created 1000 and time 5000
        // give an end of 1005.
        String selection =
                String.format("%s == ? AND (%s + %s / 1000) < CAST(? AS INTEGER)", "recording", "created", "time");

        long nowSeconds = System.currentTimeMillis() / 1000L;
        // 604800 is seven days of 86400 seconds each.
        long oneWeekAgo = nowSeconds - 604800L;

        String[] selectionArgs =
                {"1", String.valueOf(oneWeekAgo)};

        return context.getContentResolver().delete(
            TrackDataProvider.CONTENT_URI, selection, selectionArgs
        );
    }

    public static void deleteTrack(Context context, long id, boolean syncAfter) {
        Uri uri = ContentUris.withAppendedId(TrackDataProvider.CONTENT_URI, id);

        // With a signed-in user the row is kept and flagged deleted and dirty rather than removed,
        // and findRecentRecording skips rows whose deleted value is 1. Without a user the row is
        // removed outright.
        if(AccountAuthenticator.getCurrentUser(context) != null) {
            ContentValues values = new ContentValues();
            values.put("deleted", true);
            values.put("dirty", true);

            // Both branches require exactly one affected row, so an id that no longer exists
            // throws SQLiteException and no sync is requested.
            if(context.getContentResolver().update(uri, values, null, null) != 1) {
                throw new SQLiteException("cannot update track");
            }
        } else {
            if(context.getContentResolver().delete(uri, null, null) != 1) {
                throw new SQLiteException("cannot delete track");
            }
        }

        if(syncAfter) {
            TrackDataProviderHelper.requestSync(context);
        }
    }

    public static Track findRecentRecording(Context context) {
        // Applies the same end-time test as deleteOldRecordings but reversed, plus deleted != 1,
        // so only undeleted recordings that ended within the last week match, newest created
        // first.
        String selection =
                String.format("%s == ? AND %s != ? AND (%s + %s / 1000) > CAST(? AS INTEGER)", "recording", "deleted", "created", "time");

        long nowSeconds = System.currentTimeMillis() / 1000L;
        long oneWeekAgo = nowSeconds - 604800L;

        String[] selectionArgs =
                {"1", "1", String.valueOf(oneWeekAgo)};

        String sortOrder = String.format("%s DESC", "created");

        Cursor cursor = context.getContentResolver().query(
                TrackDataProvider.CONTENT_URI, null, selection, selectionArgs, sortOrder
        );

        // Track.fromCursor must read the row before the finally block closes the cursor; a null
        // cursor or an empty result gives null.
        try {
            if ((cursor != null) && cursor.moveToFirst()) {
                return Track.fromCursor(cursor);
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        return null;
    }

    public static void renameTrack(Context context, String name, long trackId) {
        Uri uri = ContentUris.withAppendedId(TrackDataProvider.CONTENT_URI, trackId);
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("dirty", true);

        // The row is marked dirty together with the new name, and requestSync runs only after a
        // successful update, since a failed update throws first.
        if(context.getContentResolver().update(
                uri, values, null, null) != 1) {
            throw new SQLiteException("cannot change track name");
        }

        requestSync(context);
    }

    public static void requestSync(Context context) {
        Account account = AccountAuthenticator.getCurrentAccount(context);

        // Without an account nothing is requested and no error is raised, so callers may invoke
        // this whether or not anyone is signed in.
        if(account != null) {
            Logger.info("Request sync from TrackDataProviderHelper");
            ContentResolver.requestSync(account, TrackDataProvider.AUTHORITY, Bundle.EMPTY);
        }
    }

    public static void updateTrack(Context context, Track track) {

        Uri uri = ContentUris.withAppendedId(TrackDataProvider.CONTENT_URI, track.getId());
        ContentValues values = track.toContentValues();

        // Writes every value from toContentValues but, unlike renameTrack, requests no sync.
        if(context.getContentResolver().update(uri, values, null, null) != 1) {
            throw new SQLiteException("cannot save track");
        }
    }

    public static void shareTrackViaIntent(Context context, Track track) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The format arguments, in order, are the track name (or the default name when empty), the
        // precise distance, the creation date converted from seconds to milliseconds, the slug,
        // and a fixed marker string.
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(
                R.string.share_track_text,
                TextUtils.isEmpty(track.getName()) ? context.getResources().getString(R.string.track_default_name) : track.getName(),
                FormatUtils.formatPreciseDistance(context, track.getDistance()),
                DateFormattingKt.formatDate(track.getCreated() * 1000L),
                track.getSlug(),
                "share_dialog_true")
        );
        shareIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                context.getResources().getString(
                        R.string.share_track_subject,
                        FormatUtils.formatPreciseDistance(context, track.getDistance())
                )
        );
        shareIntent.setType("text/plain");

        // When no installed activity handles a text/plain send, the method returns without showing
        // anything.
        if(shareIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(
                    Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_track))
            );
        }
    }

    public static void assignTracksToUser(Context context, long userId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", Long.valueOf(userId));

        // Only tracks with no owner receive the new user id; tracks that already have one are left
        // alone, and the logged count may be 0.
        String whereClause = String.format("%s IS NULL", "user_id");

        Uri uri = TrackDataProvider.CONTENT_URI;
        int count = context.getContentResolver().update(uri, contentValues, whereClause, null);
        Logger.info("number of tracks assigned to a signed user=%d", count);

        requestSync(context);
    }
}

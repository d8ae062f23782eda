/*
 * Builds the CursorLoader for the track list or a single track. It keeps only finished,
 * non-deleted tracks of the signed-in user and sorts them newest first.
 */
package pl.meltadex.app.tracks;

import android.content.ContentUris;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import pl.meltadex.app.api.User;
import pl.meltadex.app.sync.AccountAuthenticator;

public abstract class TrackLoaders {

    public static Loader createTrackLoader(Context context, int id, Bundle args) {
        final Uri uri;

        // Id 2 loads all tracks. Id 1 needs args holding the track id under the key below. Any
        // other id throws.
        switch (id) {
            case 2: // wszystkie slady
                uri = TrackDataProvider.CONTENT_URI;
                break;
            case 1: // pojedynczy slad
                uri = ContentUris.withAppendedId(TrackDataProvider.CONTENT_URI, args.getLong("pl.meltadex.app.user_track_id"));
                break;
            default:
                throw new RuntimeException("invalid track loader id");
        }

        // Rows whose recording or deleted value is 1 are excluded.
        String selection = String.format("%s != ? AND %s != ?", "recording", "deleted");
        String[] selectionArgs = new String[]{
                "1",
                "1"
        };

        final User user = AccountAuthenticator.getCurrentUser(context);
        if (user != null) {
            // concatenateWhere wraps both parts, so for user 42 the clause becomes (recording != ?
            // AND deleted != ?) AND (user_id = ?) with arguments 1, 1, 42. Without a user, only
            // rows with no owner match.
            selection = DatabaseUtils.concatenateWhere(selection, String.format("%s = ?", "user_id"));
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{
                    String.valueOf(user.getId())
            });
        } else {
            selection = DatabaseUtils.concatenateWhere(selection, String.format("%s IS NULL", "user_id"));
        }

        final String sortOrder = String.format("%s DESC", "created");

        return new CursorLoader(context, uri, null, selection, selectionArgs, sortOrder);
    }
}

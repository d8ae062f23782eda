/*
 * Exposes the tracks table of TrackDatabaseHelper through a content provider with two URI shapes:
 * the whole collection, and one row by its numeric id. Each operation first matches the URI and
 * turns a single-track URI into an _id selection. It then runs the SQLite call and, when rows were
 * affected, notifies observers of that URI, so cursors registered in query can reload.
 */
package pl.meltadex.app.tracks;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

public class TrackDataProvider extends ContentProvider {

    public static final String AUTHORITY = "pl.meltadex.app.TrackDataProvider";
    public static final String PATH_TRACKS = "tracks";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_TRACKS);
    private static final int URI_TYPE_ALL_TRACKS = 3;
    private static final int URI_TYPE_ONE_TRACK = 4;
    /**
     * Maps the collection path, and the same path with a numeric id segment, to the two codes; any
     * other URI gives NO_MATCH, and every operation then throws IllegalArgumentException.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, PATH_TRACKS, URI_TYPE_ALL_TRACKS);
        URI_MATCHER.addURI(AUTHORITY, PATH_TRACKS + "/#", URI_TYPE_ONE_TRACK);
    }

    public TrackDatabaseHelper databaseHelper;

    /**
     * getContext can be null before the provider is attached, in which case nothing is notified;
     * passing false for syncToNetwork keeps the change from requesting a network sync.
     */
    public final void notifyUriChanged(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = "tracks";

        switch (URI_MATCHER.match(uri)) {
            // The caller's selection is used as given, so a null selection deletes every track.
            case URI_TYPE_ALL_TRACKS:
                break;
            case URI_TYPE_ONE_TRACK:
                // For one track the caller's selection and arguments are replaced rather than
                // combined, unlike in query.
                selection = BaseColumns._ID + " = ?";
                selectionArgs = new String[]{Long.toString(ContentUris.parseId(uri))};
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count = db.delete(tableName, selection, selectionArgs);

        // Observers are woken only when rows actually changed.
        if (count > 0) {
            notifyUriChanged(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // The collection URI has a dir type and a single-track URI has an item type.
        switch (URI_MATCHER.match(uri)) {
            case URI_TYPE_ALL_TRACKS:
                return "vnd.android.cursor.dir/vnd.pl.meltadex.tracks";
            case URI_TYPE_ONE_TRACK:
                return "vnd.android.cursor.item/vnd.pl.meltadex.tracks";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId;
        Uri insertUri;

        switch (URI_MATCHER.match(uri)) {
            // Only the collection URI accepts inserts; the new row's URI is built from the id
            // SQLite returns.
            case URI_TYPE_ALL_TRACKS:
                rowId = databaseHelper.getWritableDatabase().insert("tracks", null, values);
                insertUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
                // SQLite returns -1 on failure; then null is returned and nothing is notified.
                if (rowId > 0) {
                    notifyUriChanged(insertUri);
                    return insertUri;
                }
                return null;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }
    }

    @Override
    public boolean onCreate() {
        databaseHelper = new TrackDatabaseHelper(getContext());
        // Returning true reports that the provider started successfully.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        switch (URI_MATCHER.match(uri)) {

            case URI_TYPE_ALL_TRACKS:
                break;
            case URI_TYPE_ONE_TRACK:
                String[] args = {Long.toString(ContentUris.parseId(uri))};
                // Here the id condition is ANDed with the caller's selection, and its argument is
                // placed first to match the order of the placeholders.
                selection = DatabaseUtils.concatenateWhere(BaseColumns._ID + " = ?", selection);
                selectionArgs = DatabaseUtils.appendSelectionArgs(args, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        cursor = db.query("tracks", projection, selection, selectionArgs, null, null, sortOrder);
        if (getContext() != null) {
            // Lets the cursor's observers hear the notifyUriChanged calls made for this URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = "tracks";

        switch (URI_MATCHER.match(uri)) {
            case URI_TYPE_ALL_TRACKS:
                break;
            case URI_TYPE_ONE_TRACK:
                // As in delete, a single-track URI overrides any selection the caller passed.
                selection = BaseColumns._ID + " = ?";
                selectionArgs = new String[]{Long.toString(ContentUris.parseId(uri))};
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        int count = db.update(tableName, values, selection, selectionArgs);
        if (count > 0) {
            notifyUriChanged(uri);
        }
        return count;
    }
}

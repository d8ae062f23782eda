package pl.meltadex.app.routes;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import app.core.Logger;

/**
 * Exposes the "routes" table. Only the collection URI can be queried or inserted into, while
 * routes/# is accepted for update and delete as well. Observers are notified only when rows
 * actually change.
 */
public class RouteDataProvider extends ContentProvider {

    public RoutesDatabaseHelper dbHelper;

    public static final Uri CONTENT_URI = Uri.parse("content://pl.meltadex.app.RouteDataProvider/routes");

    public static final UriMatcher URI_MATCHER;
    /**
     * These codes only need to be distinct from each other and from NO_MATCH.
     */
    private static final int ROUTES_CODE = 3;
    private static final int ROUTE_CODE = 4;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("pl.meltadex.app.RouteDataProvider", "routes", ROUTES_CODE);
        URI_MATCHER.addURI("pl.meltadex.app.RouteDataProvider", "routes/#", ROUTE_CODE);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new RoutesDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.info("################################# RouteDataProvider.query()");
        Logger.info("uri=" + uri);
        Logger.info("projection=" + (projection != null ? TextUtils.join(",", projection) : "null"));
        Logger.info("selectionIn=" + selection);
        Logger.info("selectionArgsIn=" + (selectionArgs != null ? TextUtils.join(",", selectionArgs) : "null"));
        Logger.info("sortOrder=" + sortOrder);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;

        // Only the full routes URI can be queried.
        switch (URI_MATCHER.match(uri)) {
            case ROUTES_CODE:
                // no filter
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Does the query against the table and returns a Cursor object
        cursor = db.query(
                "routes",                 // The table to query
                projection,               // The columns to return from the query
                selection,                // The columns for the where clause
                selectionArgs,            // The values for the where clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                sortOrder                 // The sort order
        );

        // To get notify us when uri changes.
        if (getContext() != null) {
            // Insert notifies routes/<id>. A cursor registered on routes still hears that change
            // because a cursor also observes descendant URIs.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        // Return the cursor
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Logger.info("################################# RouteDataProvider.getType()");
        Logger.info("uri=" + uri);

        // Chooses the MIME type based on the incoming URI pattern
        switch (URI_MATCHER.match(uri)) {
            case ROUTES_CODE:
                return "vnd.android.cursor.dir/vnd.pl.meltadex.routes";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    public final void notifyUriChanged(Uri url) {
        if (getContext() != null) {
            // false means the change does not request a network sync.
            getContext().getContentResolver().notifyChange(url, null, false);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logger.info("################################# RouteDataProvider.insert()");
        Logger.info("uri=" + uri);
        Logger.info("values=" + values);
        // Validates the incoming URI. Only the full provider URI is allowed for inserts.
        if (URI_MATCHER.match(uri) != ROUTES_CODE) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Performs the insert and returns the ID of the new route.
        long id = db.insert(
                "routes",               // The table to insert into.
                null,
                values                  // A map of column names, and the values to insert
                // into the columns.
        );

        // If the insert succeeded, the row ID exists.
        if (id > 0) {
            // Creates a URI with the new row ID appended to it.
            Uri profileUri = ContentUris.withAppendedId(CONTENT_URI, id);

            // Notifies observers registered against this provider that the data changed.
            notifyUriChanged(profileUri);
            return profileUri;
        }

        // If the insert didn't succeed, then the rowID is <= 0.
        return null;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        Logger.info("################################# RouteDataProvider.delete()");
        Logger.info("uri=" + uri);
        Logger.info("selectionIn=" + where);
        Logger.info("selectionArgsIn=" + (whereArgs != null ? TextUtils.join(",", whereArgs) : "null"));
        int count;

        switch (URI_MATCHER.match(uri)) {
            case ROUTES_CODE:
                // no filter
                break;
            // A routes/# URI replaces any where clause from the caller, so only the row with that
            // id is deleted.
            case ROUTE_CODE:
                where = "_id = ?"; // $NON-NLS-1$
                whereArgs = new String[] { Long.toString(ContentUris.parseId(uri)) };
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // For the collection URI with a null where clause, every row is deleted.
        count = db.delete("routes", where, whereArgs);
        if (count > 0) {
            notifyUriChanged(uri);
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        Logger.info("################################# RouteDataProvider.update()");
        Logger.info("uri=" + uri);
        Logger.info("values=" + values);
        Logger.info("selectionIn=" + where);
        Logger.info("selectionArgsIn=" + (whereArgs != null ? TextUtils.join(",", whereArgs) : "null"));
        int count;

        switch (URI_MATCHER.match(uri)) {
            case ROUTES_CODE:
                // no filter
                break;
            // A routes/# URI replaces any where clause from the caller, so only the row with that
            // id is updated.
            case ROUTE_CODE:
                where = "_id = ?"; // $NON-NLS-1$
                whereArgs = new String[] { Long.toString(ContentUris.parseId(uri)) };
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // For the collection URI with a null where clause, every row is updated.
        count = db.update("routes", values, where, whereArgs);
        if (count > 0) {
            notifyUriChanged(uri);
        }

        return count;
    }
}

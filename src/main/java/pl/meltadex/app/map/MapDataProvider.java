/*
 * Serves map data through a content provider. Nodes and tree branches are read from a local SQLite
 * database, and a search-history table can be inserted into and deleted from. Search-suggestion
 * cursors are built from the remote ApiService. Each request is routed by URI_MATCHER to an
 * integer code and switched on, and remote searches pass the device's last known position as a
 * "lat,lng" string. The suggestion path merges an optional nearby-node row with the newest history
 * rows into one cursor, so both share the SEARCH_COLUMNS layout.
 */
package pl.meltadex.app.map;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.location.LocationTracker;

import app.permission.NetworkUtils;

import pl.meltadex.app.R;
import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.DistantNode;
import pl.meltadex.app.api.Node;

public class MapDataProvider extends ContentProvider {

    public static final Uri NODES_URI = Uri.parse("content://pl.meltadex.app.MapDataProvider/nodes");
    public static final Uri SUGGESTIONS_URI = Uri.parse("content://pl.meltadex.app.MapDataProvider/suggestions");
    public static final Uri TREE_URI = Uri.parse("content://pl.meltadex.app.MapDataProvider/tree");

    /**
     * Codes returned by URI_MATCHER; the tens digit groups a collection with its item or search
     * variants.
     */
    private static final int NODES = 10;
    private static final int NODE = 11;
    private static final int SUGGESTIONS = 20;
    private static final int SEARCH_SUGGESTION = 21;
    private static final int SEARCH_QUERY = 22;
    private static final int TREE = 30;
    private static final int BRANCH = 31;

    private static final String NODES_TABLE = "nodes";
    private static final String SUGGESTIONS_TABLE = "suggestions";
    private static final String TREE_TABLE = "tree";
    private static final String NODE_ID = BaseColumns._ID;
    private static final String TREE_ID = BaseColumns._ID;

    public static final String[] NODE_COLUMNS = {
            BaseColumns._ID,
            "name",
            "type",
            "region",
            "lat",
            "lng",
            "elevation"
    };
    /**
     * Aliases the history table's columns to the search-suggestion column names so its rows line
     * up with SEARCH_COLUMNS in the merged suggestion cursor; the icon column is a literal, giving
     * every history row the same value.
     */
    public static final String[] SUGGESTION_COLUMNS = {
            BaseColumns._ID,
            "name AS suggest_text_1",
            "description AS suggest_text_2",
            "2131231005 AS suggest_icon_1",
            "extra AS suggest_intent_extra_data",
    };
    public static final String[] SEARCH_COLUMNS = {
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_ICON_1,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA
    };
    public static final String[] TREE_COLUMNS = {
            BaseColumns._ID,
            "indices"
    };

    public static UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("pl.meltadex.app.MapDataProvider", NODES_TABLE, NODES);
        // "#" matches only a numeric segment, while the search path's "*" accepts any text as the
        // query.
        URI_MATCHER.addURI("pl.meltadex.app.MapDataProvider", NODES_TABLE + "/#", NODE);
        URI_MATCHER.addURI("pl.meltadex.app.MapDataProvider", SUGGESTIONS_TABLE, SUGGESTIONS);
        URI_MATCHER.addURI("pl.meltadex.app.MapDataProvider", SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGESTION);
        URI_MATCHER.addURI("pl.meltadex.app.MapDataProvider", SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_QUERY);
        URI_MATCHER.addURI("pl.meltadex.app.MapDataProvider", TREE_TABLE, TREE);
        URI_MATCHER.addURI("pl.meltadex.app.MapDataProvider", TREE_TABLE + "/#", BRANCH);
    }

    public ApiService apiService;
    public MapDatabaseHelper dbHelper;

    /**
     * Returns e.g. "52.2296756,21.0122287" from the last fix, or null when none is known;
     * Locale.US keeps a dot as the decimal separator whatever the device locale.
     */
    public final String getLocationString() {
        Location location = LocationTracker.getInstance(getContext()).getLastLocation();
        if (location != null) {
            return String.format(Locale.US, "%1$.7f,%2$.7f", location.getLatitude(), location.getLongitude());
        }
        return null;
    }

    /**
     * Tiny wrapper around {@link SQLiteOpenHelper SQLiteOpenHelper} providing tables
     * definitions.
     */
    public class MapDatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "tracks_search";
        /**
         * Any version change runs onUpgrade, which drops and recreates every table and loses
         * stored history.
         */
        private static final int DATABASE_VERSION = 3;

        public MapDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE " + NODES_TABLE + " (" +
                            NODE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "name TEXT NOT NULL, " +
                            "type TEXT NOT NULL, " +
                            "region TEXT NOT NULL, " +
                            "lat REAL NOT NULL, " +
                            "lng REAL NOT NULL, " +
                            "elevation REAL NOT NULL" +
                            ")"
            );

            // The UNIQUE ON CONFLICT REPLACE constraint is on extra: inserting a suggestion whose
            // extra matches an existing row replaces that row, so searching the same node again
            // leaves one entry with the newer date.
            db.execSQL(
                    "CREATE TABLE " + SUGGESTIONS_TABLE + " (" +
                            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "name TEXT NOT NULL, " +
                            "description TEXT NOT NULL, " +
                            "query TEXT, " +
                            "date LONG NOT NULL, " +
                            "extra TEXT NOT NULL" +
                            " UNIQUE ON CONFLICT REPLACE" +
                            ")"
            );

            db.execSQL(
                    "CREATE TABLE " + TREE_TABLE + " (" +
                            TREE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "indices TEXT NOT NULL" +
                            ")"
            );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + NODES_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SUGGESTIONS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + TREE_TABLE);
            // Tables are rebuilt empty; no rows are carried over.
            onCreate(db);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        MapDatabaseHelper db = dbHelper;

        SQLiteDatabase sqb = db.getWritableDatabase();
        // Only the suggestions collection accepts deletes; every other URI throws.
        int currentMatch = URI_MATCHER.match(uri);
        switch (currentMatch) {
            case SUGGESTIONS:
                return sqb.delete(SUGGESTIONS_TABLE, selection, selectionArgs);
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case NODES:
                return "vnd.android.cursor.dir/vnd.pl.meltadex.nodes";
            case NODE:
                return "vnd.android.cursor.item/vnd.pl.meltadex.nodes";
            case SUGGESTIONS:
                return "vnd.android.cursor.dir/vnd.pl.meltadex.suggestions";
            case BRANCH:
                return "vnd.android.cursor.item/vnd.pl.meltadex.tree";
            case TREE:
                return "vnd.android.cursor.dir/vnd.pl.meltadex.tree";
            case SEARCH_SUGGESTION:
            case SEARCH_QUERY:
                return "vnd.android.cursor.dir/vnd.android.search.suggest";
            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        MapDatabaseHelper db = dbHelper;

        SQLiteDatabase sqb = db.getWritableDatabase();
        int currentMatch = URI_MATCHER.match(uri);
        switch (currentMatch) {
            case SUGGESTIONS:
                // "query" is the null-column hack that allows an insert with empty values; the NOT
                // NULL columns still make such a row fail, which gives a negative id and the
                // SQLException below.
                long rowId = sqb.insert(SUGGESTIONS_TABLE, "query", values);
                if (rowId < 0) {
                    throw new SQLException("Insert error, " + values.toString());
                }
                // Builds the new row's URI by appending its id, e.g. row 7 gives
                // .../suggestions/7.
                return Uri.withAppendedPath(SUGGESTIONS_URI, String.valueOf(rowId));
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public boolean onCreate() {
        apiService = ApiService.Factory.createApiService();
        // The database is not opened here; that happens on the first getReadableDatabase or
        // getWritableDatabase call.
        dbHelper = new MapDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        MapDatabaseHelper db = dbHelper;

        SQLiteDatabase sdb = db.getReadableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case NODES:
                // Columns are always NODE_COLUMNS; the caller's selection and its arguments are
                // passed through.
                return sdb.query(NODES_TABLE, NODE_COLUMNS, selection, selectionArgs, null, null, null);
            case NODE: {
                // The id comes from the numeric last segment matched by "nodes/#" and is bound as
                // an argument.
                return sdb.query(NODES_TABLE, NODE_COLUMNS,
                        NODE_ID + " = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
            }
            case SEARCH_QUERY: {
                MatrixCursor cursor = new MatrixCursor(SEARCH_COLUMNS);
                // Offline, the cursor is returned with no rows and the remote search is not
                // attempted.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    // The last segment is the user's typed text; location is null when no fix is
                    // known.
                    List<DistantNode> nodes = apiService.search(uri.getLastPathSegment(), getLocationString());
                    for (Node node : nodes) {
                        cursor.addRow(new Object[]{
                                node.getId(),
                                node.getName(),
                                node.getRegion(),
                                node.getIcon(Node.IconType.FLAT),
                                node.toString(),
                        });
                    }
                }
                return cursor;
            }
            case SEARCH_SUGGESTION: {
                List<DistantNode> nodes = new ArrayList<>();

                MatrixCursor closeNode = new MatrixCursor(SEARCH_COLUMNS);
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    String location = getLocationString();
                    if (location != null) {
                        // An empty query asks the service for nodes near the location; the
                        // caller's selection is then replaced, so history filtering comes only
                        // from the branch below.
                        nodes = apiService.search("", location);
                        selection = null;
                        selectionArgs = null;
                        if (nodes.size() > 0) {
                            DistantNode node = nodes.get(0);
                            // Only the first result is checked. If its distance is below 15, it
                            // becomes a "close to you" row, and its history entry, matched by
                            // extra against node.toString(), is excluded.
                            if (node.getDistance() < 15.0F) {
                                // hide close node from history
                                selection = "extra != ?";
                                selectionArgs = new String[]{node.toString()};
                                closeNode.addRow(new Object[]{
                                        node.getId(),
                                        node.getName(),
                                        String.format(getContext().getResources().getString(R.string.close_to_you), node.getDistance()),
                                        R.drawable.ic_my_location_grey600_24dp,
                                        node.toString()
                                });
                            }
                        }
                    }
                }
                // History is newest first, limited to 4 minus the number of search results and
                // floored at 0. Offline this gives 4 rows and one result gives 3. Four or more
                // results give none, though at most one result row is added.
                Cursor searchHistory = sdb.query(SUGGESTIONS_TABLE, SUGGESTION_COLUMNS, selection, selectionArgs, null, null, "date desc",
                        String.valueOf(Math.max(4 - nodes.size(), 0)));
                // The close-node cursor comes first so its row leads the list; it is empty when no
                // node qualified.
                return new MergeCursor(new Cursor[]{closeNode, searchHistory});
            }
            case BRANCH: {
                // Same pattern as NODE, on the tree table.
                return sdb.query(TREE_TABLE, TREE_COLUMNS,
                        TREE_ID + " = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
            }
            case TREE: {
                return sdb.query(TREE_TABLE, TREE_COLUMNS, selection, selectionArgs, null, null, null);
            }
            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}

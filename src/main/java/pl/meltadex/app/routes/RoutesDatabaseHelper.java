/*
 * Creates and migrates the SQLite "routes" table behind the routes content provider. onUpgrade
 * first cancels any running route sync for the current account. It then runs the version steps in
 * order, each advancing oldVersion so a version-1 database passes through the v2, v3 and v4 steps.
 * Any path that does not end at the target version drops and recreates the table. The v3 and v4
 * steps set a force_sync preference and request a sync.
 */
package pl.meltadex.app.routes;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import app.core.Logger;

import app.permission.IoUtils;

import pl.meltadex.app.api.Route;

/**
 * Helper class for routes database management
 */
public class RoutesDatabaseHelper extends SQLiteOpenHelper {

    /**
     * database version
     */
    private static final int VERSION = 4;

    /**
     * application context
     */
    public final Context context;

    /**
     * Creates database helper
     *
     * @param context context
     */
    public RoutesDatabaseHelper(final Context context) {
        // The database file is "user_routes" at VERSION 4. Raising VERSION needs a matching step
        // in onUpgrade, or the table is dropped.
        super(context, "user_routes", null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // remote_id is UNIQUE ON CONFLICT REPLACE, so inserting a row with an existing remote_id
        // replaces the old row. New rows default to dirty = 1 and deleted = 0, with created set to
        // the current Unix seconds.
        db.execSQL(
                "CREATE TABLE routes (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT," + "description TEXT," + "regions TEXT NOT NULL," + "completed BOOLEAN DEFAULT 0 NOT NULL," + "completed_at DATETIME," + "distance REAL NOT NULL," + "time INTEGER NOT NULL," + "json TEXT NOT NULL," + "user_id INTEGER," + "created DATETIME DEFAULT (strftime('%s', 'now')) NOT NULL," + "updated DATETIME," + "remote_id INTEGER UNIQUE ON CONFLICT REPLACE," + "dirty BOOLEAN DEFAULT 1 NOT NULL,deleted BOOLEAN DEFAULT 0 NOT NULL" + ")");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
        // Cancelling the route sync for the current account keeps it from touching the table while
        // the migration runs.
        final Account account = pl.meltadex.app.sync.AccountAuthenticator.getCurrentAccount(context);
        if (account != null) {
            ContentResolver.cancelSync(account, "pl.meltadex.app.RouteDataProvider");
        }
        if (oldVersion == 1) {
            Logger.info("updating from RELEASE_1_0_4");
            migrateToV2(db);
            oldVersion = 2;
        }
        if (oldVersion == 2) {
            Logger.info("updating from RELEASE_1_5");
            migrateToV3(db);
            oldVersion = 3;
        }
        if (oldVersion == 3) {
            Logger.info("updating from RELEASE_1_6_5");
            migrateToV4();
            oldVersion = 4;
        }
        // Any start version the chain does not carry to newVersion ends here. The table is dropped
        // and recreated empty, losing all local routes.
        if (oldVersion != newVersion) {
            Logger.info("cannot update drop!");
            db.execSQL("DROP TABLE IF EXISTS routes");
            onCreate(db);
        }
    }

    /**
     * Migrate to v2 scheme during upgrades from RELEASE_1_0_4
     *
     * @param db database
     */
    public final void migrateToV2(final SQLiteDatabase db) {
        // The old table is renamed and a new one created under the original name. Each row is
        // copied across and the backup is dropped, all inside one transaction.
        try {
            db.beginTransaction();
            Logger.info("rename table");
            db.execSQL("ALTER TABLE routes RENAME TO routes_backup");
            Logger.info("create new table");
            db.execSQL(
                    "CREATE TABLE routes (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT," + "distance REAL NOT NULL," + "time INTEGER NOT NULL," + "json TEXT NOT NULL," + "user_id INTEGER," + "created DATETIME DEFAULT (strftime('%s', 'now')) NOT NULL," + "updated DATETIME," + "remote_id INTEGER UNIQUE ON CONFLICT REPLACE," + "dirty BOOLEAN DEFAULT 1 NOT NULL," + "deleted BOOLEAN DEFAULT 0 NOT NULL" + ")");
            final Cursor cursor = db.rawQuery("SELECT * FROM routes_backup ORDER BY _id", null);
            while (cursor.moveToNext()) {
                try {
                    final ContentValues values = new ContentValues();
                    values.put("name", cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    values.put("distance", cursor.getFloat(cursor.getColumnIndexOrThrow("distance")));
                    values.put("time", cursor.getInt(cursor.getColumnIndexOrThrow("time")));
                    final Route route = new Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow("json")), Route.class);
                    values.put("json", route.toJson());
                    // The old created value is divided by 1000, which stores milliseconds as
                    // seconds.
                    values.put("created", cursor.getLong(cursor.getColumnIndexOrThrow("created")) / 1000);
                    db.insert("routes", null, values);
                } catch (final Exception exp) {
                    // A row that fails to convert is logged and skipped. It is gone once the
                    // backup table is dropped.
                    Logger.logThrowableWithMessage(exp, "cannot insert route row in a new format");
                }
            }
            cursor.close();
            db.execSQL("DROP TABLE IF EXISTS routes_backup");
            // The transaction is marked successful only after the backup is dropped. Any exception
            // before this lets endTransaction roll the whole migration back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Migrates data from 1.5 version
     *
     * @param db database
     */
    public final void migrateToV3(final SQLiteDatabase db) {
        try {
            db.beginTransaction();
            // The new columns are added inside their own transaction. regions is added as nullable
            // here so existing rows can be backfilled below.
            db.execSQL("ALTER TABLE routes ADD COLUMN description TEXT");
            db.execSQL("ALTER TABLE routes ADD COLUMN regions TEXT");
            db.execSQL("ALTER TABLE routes ADD COLUMN completed BOOLEAN DEFAULT 0 NOT NULL");
            db.execSQL("ALTER TABLE routes ADD COLUMN completed_at DATETIME");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The regions backfill runs outside the transaction. Its first exception ends it silently,
        // leaving the remaining rows with null regions.
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM routes WHERE regions IS NULL ORDER BY _id", null);
            while (cursor.moveToNext()) {
                final Route route = Route.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("json")));
                // Rows whose JSON does not parse, or whose route maps to no region ids, keep a
                // null regions value.
                if (route == null) {
                    continue;
                }
                final String regions = RouteUtils.buildMappingIds(context, route);
                if (regions == null) {
                    continue;
                }
                final ContentValues values = new ContentValues();
                values.put("regions", regions);
                db.update("routes", values, "_id = ?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id")))});
            }
        } catch (final Exception ignore) {
            // ignore
        } finally {
            IoUtils.closeCursor(cursor);
        }
        // force_sync is stored in routes_preferences, then an immediate sync is requested.
        final SharedPreferences preferences = context.getSharedPreferences("routes_preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("force_sync", true);
        editor.apply();
        RouteSyncAdapter.getSyncer(context).requestImmediateSync();
    }

    /**
     * Migrates data from 1.6.5
     */
    public final void migrateToV4() {
        // Sets force_sync and requests a sync without changing the schema, the same as the end of
        // the v3 step.
        final SharedPreferences preferences = context.getSharedPreferences("routes_preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("force_sync", true);
        editor.apply();
        RouteSyncAdapter.getSyncer(context).requestImmediateSync();
    }
}

/*
 * Owns the local SQLite database of user tracks and creates the tracks table at version 3. On
 * upgrade it migrates the version 2 layout, where tracks and trackpoints were separate tables,
 * into the single-table format; any other starting version has its table dropped and recreated.
 * The migration rebuilds each legacy track as a Track with Location points and inserts it marked
 * dirty. After the transaction commits, it enables automatic sync for the current account and
 * requests a sync.
 */
package pl.meltadex.app.tracks;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import app.core.Logger;
import app.permission.IoUtils;

import pl.meltadex.app.api.User;
import pl.meltadex.app.sync.AccountAuthenticator;

public class TrackDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this triggers onUpgrade. Data survives only an upgrade from 2 to 3; any other pair
     * of versions drops the table.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_FILENAME = "user_tracks";

    public final Context context;

    public TrackDatabaseHelper(Context context) {
        super(context, DATABASE_FILENAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // created defaults to the current Unix time in seconds. remote_id is unique with ON
        // CONFLICT REPLACE, so inserting a row whose remote_id already exists replaces the older
        // row. This schema must stay identical to the one recreated in migrateLegacyTracks.
        db.execSQL("CREATE TABLE tracks (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,distance REAL NOT NULL,time INTEGER NOT NULL,track_points BLOB,user_id INTEGER,created DATETIME DEFAULT (strftime('%s', 'now')) NOT NULL,public BOOLEAN NOT NULL,slug TEXT,recording BOOLEAN NOT NULL,updated DATETIME,remote_id INTEGER UNIQUE ON CONFLICT REPLACE,dirty BOOLEAN DEFAULT 0 NOT NULL,deleted BOOLEAN DEFAULT 0 NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info("--------------------------------------- onUpgrade(%d, %d)", oldVersion, newVersion);

        // After migrating, the case sets oldVersion to 3 so the check below sees matching versions
        // and keeps the data. From version 1, oldVersion stays unequal and the table is dropped.
        switch (oldVersion) {
            case 2:
                Logger.info("updating from RELEASE_1_0_4");
                migrateLegacyTracks(db);
                oldVersion = 3;
        }

        if (oldVersion != newVersion) {
            Logger.info("cannot update drop!");
            db.execSQL("DROP TABLE IF EXISTS tracks");
            onCreate(db);
        }
    }

    public final void migrateLegacyTracks(SQLiteDatabase db) {
        try {
            // Read before the transaction. With no signed-in user, migrated rows keep a null
            // user_id, which is what TrackLoaders matches for signed-out lists.
            final User user = AccountAuthenticator.getCurrentUser(context);
            db.beginTransaction();

            // Renaming keeps the old rows readable while the new table takes the name tracks. The
            // backup is dropped only after every row has been attempted.
            db.execSQL("ALTER TABLE tracks RENAME TO tracks_backup");
            db.execSQL("CREATE TABLE tracks (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,distance REAL NOT NULL,time INTEGER NOT NULL,track_points BLOB,user_id INTEGER,created DATETIME DEFAULT (strftime('%s', 'now')) NOT NULL,public BOOLEAN NOT NULL,slug TEXT,recording BOOLEAN NOT NULL,updated DATETIME,remote_id INTEGER UNIQUE ON CONFLICT REPLACE,dirty BOOLEAN DEFAULT 0 NOT NULL,deleted BOOLEAN DEFAULT 0 NOT NULL)");

            final Cursor legacyTracks = db.rawQuery("SELECT * FROM tracks_backup ORDER BY _id", null);
            while (legacyTracks.moveToNext()) {
                Logger.info("------------------------------------------");

                // Each track has its own try, so a row that fails to read or insert is logged and
                // skipped while the rest still migrate in the same transaction.
                try {
                    final Track newTrack = new Track();
                    newTrack.setName(legacyTracks.getString(legacyTracks.getColumnIndexOrThrow("name")));
                    // Example of both conversions: a start_date of 5,250 ms becomes created 5, and
                    // a duration of 90 becomes time 90,000.
                    newTrack.setCreated(legacyTracks.getLong(legacyTracks.getColumnIndexOrThrow("start_date")) / 1000); // usuwanie milisekund
                    newTrack.setTime(legacyTracks.getLong(legacyTracks.getColumnIndexOrThrow("duration")) * 1000); // uzupelniamy do milisekund

                    if (user != null) {
                        newTrack.setUserId(user.getId());
                    }

                    newTrack.setDirty(true);

                    final Cursor legacyPoints = db.rawQuery("SELECT * FROM trackpoints WHERE track_id = ? ORDER BY _id ASC", new String[]{
                            String.valueOf(legacyTracks.getInt(legacyTracks.getColumnIndexOrThrow("_id")))
                    });
                    while (legacyPoints.moveToNext()) {
                        // Latitude and longitude are always copied. Altitude, speed and accuracy
                        // are set only when the legacy column is not NULL, so otherwise the
                        // Location has no such value.
                        final Location location = new Location("none");
                        location.setLatitude(legacyPoints.getDouble(legacyPoints.getColumnIndexOrThrow("latitude")));
                        location.setLongitude(legacyPoints.getDouble(legacyPoints.getColumnIndexOrThrow("longitude")));

                        if (!legacyPoints.isNull(legacyPoints.getColumnIndexOrThrow("elevation"))) {
                            location.setAltitude(legacyPoints.getDouble(legacyPoints.getColumnIndexOrThrow("elevation")));
                        }

                        if (!legacyPoints.isNull(legacyPoints.getColumnIndexOrThrow("speed"))) {
                            location.setSpeed(legacyPoints.getFloat(legacyPoints.getColumnIndexOrThrow("speed")));
                        }

                        if (!legacyPoints.isNull(legacyPoints.getColumnIndexOrThrow("accuracy"))) {
                            location.setAccuracy(legacyPoints.getFloat(legacyPoints.getColumnIndexOrThrow("accuracy")));
                        }

                        newTrack.addLocationTrackPoint(location,
                                legacyPoints.getLong(legacyPoints.getColumnIndexOrThrow("point_timestamp")));
                    }
                    IoUtils.closeCursor(legacyPoints);

                    // If the points span longer than the stored time, the span wins. For example,
                    // a duration of 60 (60,000) with point timestamps from 1,000 to 91,000 gives
                    // 90,000, which replaces 60,000.
                    if (!newTrack.getTrackPoints().isEmpty()) {
                        long trackTime = newTrack.getTrackPoints().get(newTrack.getTrackPoints().size() - 1).getTimestamp() -
                                newTrack.getTrackPoints().get(0).getTimestamp();

                        if (trackTime > newTrack.getTime()) {
                            newTrack.setTime(trackTime);
                        }
                    }

                    db.insert("tracks", null, newTrack.toContentValues());
                } catch (Exception e) {
                    Logger.logThrowableWithMessage(e, "cannot insert track row in a new format");
                }
            }
            IoUtils.closeCursor(legacyTracks);

            // The backup, the trackpoints table and its index are removed inside the same
            // transaction, so a failure before commit leaves the old layout in place.
            db.execSQL("DROP TABLE IF EXISTS tracks_backup");
            db.execSQL("DROP TABLE IF EXISTS trackpoints");
            db.execSQL("DROP INDEX IF EXISTS trackpoints_idx");

            db.setTransactionSuccessful();
        } finally {
            // If setTransactionSuccessful was not reached, endTransaction rolls everything back
            // and the exception propagates, so the sync setup below is skipped.
            db.endTransaction();
        }

        // wymuszamy synchronizacje
        final Account account = AccountAuthenticator.getCurrentAccount(context);
        // With no account, the sync settings are left unchanged.
        if (account != null) {
            ContentResolver.setIsSyncable(account, TrackDataProvider.AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, TrackDataProvider.AUTHORITY, true);
            TrackDataProviderHelper.requestSync(context);
        }
    }
}

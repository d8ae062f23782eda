/*
 * Wraps a ContentResolver and one content Uri to run the local side of a sync: reading rows
 * flagged dirty, finding the newest updated timestamp, applying server entities, and purging rows
 * marked deleted. queryDirty and deleteRecords both start from a fixed filter with its own "1"
 * argument, then AND in the caller's optional selection, so caller arguments come after that one.
 * mergeEntities picks insert, update or delete for each entity from SyncableEntity.getSyncStatus
 * and logs, without rethrowing, any RuntimeException per item, so one bad item does not stop the
 * rest.
 */
package pl.meltadex.app.sync;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.BaseColumns;

import app.core.Logger;

import app.permission.IoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class SyncContentHandler {

    public final Context context;
    public final Uri uri;

    public SyncContentHandler(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    // Queries all the dirty records and wraps the response into the Cursor object.
    // Returned records are sorted by their id in ascending order.
    public Cursor queryDirty(String selection, String[] selectionArgs) {
        // Example: selection "type = ?" with args {"x"} becomes "(dirty = ?) AND (type = ?)" with
        // args {"1", "x"}.
        String selectionFinal = String.format("%s = ?", "dirty");
        ArrayList<String> selectionArgsList = new ArrayList<>(Collections.singletonList("1"));
        String sortOrder = String.format("%s", BaseColumns._ID);
        if (selection != null) {
            selectionFinal = String.format("(%s) AND (%s)", selectionFinal, selection);
            // selectionArgs must be non-null whenever selection is, since Arrays.asList throws on
            // a null array.
            selectionArgsList.addAll(Arrays.asList(selectionArgs));
        }

        // The caller owns the returned cursor and must close it; a null cursor is turned into a
        // RuntimeException, not returned.
        Cursor cursor = context.getContentResolver().query(uri, null, selectionFinal, selectionArgsList.toArray(new String[]{}), sortOrder);
        if (cursor != null) {
            return cursor;
        } else {
            throw new RuntimeException("cannot get dirty records (cursor is null)");
        }
    }

    // Gets the newest updated date from local store.
    public long getLatestUpdated(String selection, String[] selectionArgs) {
        // Stays 0 when the provider returns nothing; only the first row of the descending order,
        // the newest, is read, and the cursor is closed in every case.
        long latestUpdated = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"updated"}, selection, selectionArgs, "updated DESC");
            if (cursor != null && cursor.moveToNext()) {
                latestUpdated = cursor.getLong(cursor.getColumnIndexOrThrow("updated"));
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return latestUpdated;
    }


    public void mergeEntities(Collection items) {
        for (Object item : items) {
            // A non-SyncableEntity item throws ClassCastException here, which the catch below logs
            // and skips like any other failure.
            SyncableEntity entity = (SyncableEntity)item;
            Logger.info("-----------------------------");
            Logger.info(item.toString());
            try {
                // getSyncStatus itself throws for field combinations outside its three cases,
                // which the catch also logs.
                switch (entity.getSyncStatus()) {
                    case NEW: {
                        Logger.info("insert a new row, inserted on www");
                        // A null Uri from insert means the row was not stored; SQLException is a
                        // RuntimeException, so it is logged below.
                        if (context.getContentResolver().insert(uri, entity.toContentValues()) == null) {
                            throw new SQLException("cannot insert data");
                        }
                        Logger.info("OK");
                        break;
                    }
                    case UPDATED: {
                        Logger.info("update this row, updated on server");
                        // Updates match the local _id appended to the Uri.
                        Uri entityUri = ContentUris.withAppendedId(uri, ((SyncableEntity) item).getId());
                        int updated = context.getContentResolver().update(entityUri, entity.toContentValues(), null, null);
                        Logger.info("rows updated=%s", updated);
                        break;
                    }
                    case DELETED: {
                        Logger.info("delete this row, deleted on server");
                        // Deleted entities have id 0, so the local row is found by remote_id
                        // instead.
                        String selection = String.format("%s = ?", "remote_id");
                        String[] selectionArgs = new String[]{String.valueOf(entity.getRemoteId())};
                        int deleted = context.getContentResolver().delete(uri, selection, selectionArgs);
                        Logger.info("rows deleted=%s", deleted);
                        break;
                    }
                    default: {
                        Logger.info("???????????????????????????????????????????????");
                        throw new RuntimeException(String.format("unknown sync status"));
                    }
                }
            } catch (RuntimeException e) {
                Logger.logThrowableWithMessage(e, "cannot merge data '%s'", item.toString());
            }
        }

    }

    /**
     * isLocal picks rows never uploaded (remote_id IS NULL) or rows known to the server; both need
     * deleted = "1", followed by any caller arguments.
     */
    public final void deleteRecords(String selection, String[] selectionArgs, boolean isLocal) {
        String selectionFinal;
        if (isLocal) {
            selectionFinal = String.format("%s IS NULL AND %s = ?", "remote_id", "deleted");
        } else {
            selectionFinal = String.format("%s IS NOT NULL AND %s = ?", "remote_id", "deleted");
        }
        ArrayList<String> selectionArgsList = new ArrayList<>(Collections.singletonList("1"));
        if (selection != null) {
            selectionFinal = String.format("(%s) AND (%s)", selectionFinal, selection);
            selectionArgsList.addAll(Arrays.asList(selectionArgs));
        }

        int rows = context.getContentResolver().delete(uri, selectionFinal, selectionArgsList.toArray(new String[]{}));
        Logger.info("num=%s", rows);
    }

    public void deleteLocal(String selection, String[] selectionArgs) {
        Logger.info("local deletes");
        deleteRecords(selection, selectionArgs, true);

    }

    public void deleteRemote(String selection, String[] selectionArgs) {
        Logger.info("remote deletes");
        deleteRecords(selection, selectionArgs, false);
    }
}

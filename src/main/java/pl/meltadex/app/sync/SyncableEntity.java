package pl.meltadex.app.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

/**
 * Base for rows with the columns _id, updated, remote_id, dirty and deleted, which fromCursor
 * reads and toContentValues writes (except _id).
 */
public abstract class SyncableEntity implements Parcelable {

    // Status with respect to the client
    public enum Status {
        // A newly added entity (from client's perspective)
        NEW,
        // A modified entity (from client's perspective)
        UPDATED,
        // An entity that had been deleted (from client's perspective)
        DELETED,
    }

    /**
     * Creates entity basing on cursor entity class.
     *
     * @param cursor Database cursor.
     * @param entity Entity to fill.
     * @param <T> Entity type.
     * @return Entity with populated by cursor core fields.
     */
    public static <T extends SyncableEntity> T fromCursor(Cursor cursor, T entity) {
        ((SyncableEntity) entity).id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
        // getColumnIndexOrThrow throws IllegalArgumentException if any of these columns is
        // missing. A NULL updated or remote_id leaves the field null. dirty and deleted are true
        // only for exactly 1.
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("updated"))) {
            ((SyncableEntity) entity).updated = cursor.getLong(cursor.getColumnIndexOrThrow("updated"));
        }
        if (!cursor.isNull(cursor.getColumnIndexOrThrow("remote_id"))) {
            ((SyncableEntity) entity).remoteId = cursor.getLong(cursor.getColumnIndexOrThrow("remote_id"));
        }
        // convert from sqlite (boolean is stored as integer 0 or 1) to java
        ((SyncableEntity) entity).dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty")) == 1;
        ((SyncableEntity) entity).deleted = cursor.getInt(cursor.getColumnIndexOrThrow("deleted")) == 1;

        return entity;
    }

    // database id
    private long id;

    // timestamp when this record was last changed
    private Long updated;

    // null for records that exist only locally
    private Long remoteId;

    // True if the entity was changed after the last sync. False otherwise.
    private boolean dirty;

    // used to determine if entity was deleted
    private boolean deleted;

    public SyncableEntity() {
    }

    public long getId() {
        return id;
    }

    /**
     * Unboxes remoteId, so it throws NullPointerException for an entity whose remoteId is null.
     */
    public long getRemoteId() {
        return remoteId;
    }

    // Determines the status of this entity by checking the individual fields.
    public Status getSyncStatus() {
        // NEW needs id 0, and UPDATED a non-zero id. Both need remoteId set and deleted false.
        // DELETED needs id 0, remoteId set and deleted true. Every other combination throws,
        // including any entity without remoteId.
        if (id == 0 && remoteId != null && !deleted) {
            return Status.NEW;
        } else if (id != 0 && remoteId != null && !deleted) {
            return Status.UPDATED;
        } else if (id == 0 && remoteId != null && deleted) {
            return Status.DELETED;
        } else {
            throw new RuntimeException(String.format("invalid sync status"));
        }
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * id is not written; updates address the row through the uri built from getId.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("updated", updated);
        values.put("remote_id", remoteId);
        values.put("dirty", dirty);
        values.put("deleted", false); // do not insert already deleted
        return values;
    }

    @Override
    public String toString() {
        return String.format("id=%s, updated=%s, remote_id=%s, dirty=%s, deleted=%s", id, updated, remoteId, dirty, deleted);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // implementation of the Parcelable interface
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Subclasses must write their fields after calling this and read them in the same order
        // after super(in). writeValue keeps a null updated or remoteId null.
        out.writeLong(id);
        out.writeValue(updated);
        out.writeValue(remoteId);
        out.writeInt(dirty ? 1 : 0);
        out.writeInt(deleted ? 1 : 0);
    }

    public SyncableEntity(Parcel in) {
        id = in.readLong();
        updated = (Long) in.readValue(Long.class.getClassLoader());
        remoteId = (Long) in.readValue(Long.class.getClassLoader());
        dirty = in.readInt() == 1;
        deleted = in.readInt() == 1;
    }
}

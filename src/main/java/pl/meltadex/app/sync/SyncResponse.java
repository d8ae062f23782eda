/*
 * Server reply to a sync, filled in by Gson: a status, the last remote id and the returned items.
 * The serialized names "0", "1" and "2" map the numeric JSON status onto the enum constants.
 */
package pl.meltadex.app.sync;

import java.util.Collection;

import com.google.gson.annotations.SerializedName;

import pl.meltadex.app.api.ApiService;

public class SyncResponse<T> {

    public enum Status {

        @SerializedName("0")
        OK(0),

        @SerializedName("1")
        PENDING(1),

        @SerializedName("2")
        ERROR(2);

        private final int value;

        private Status(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            switch (this) {
                case OK:
                    return "ok";
                case PENDING:
                    return "pending";
                case ERROR:
                    return "error";
            }
            // No constant reaches this, since each of the three returns above; Java still needs a
            // statement after the switch.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Starts as ERROR, so a reply that Gson fills without a status reads as an error.
     */
    private Status status = Status.ERROR;

    private long lastRemoteId;

    private Collection<T> items;

    public Collection<T> getAll() {
        return items;
    }

    public long getLastRemoteId() {
        return lastRemoteId;
    }

    public Status getStatus() {
        return status;
    }

    public String toJson() {
        return ApiService.Factory.createGson().toJson(this);
    }
}

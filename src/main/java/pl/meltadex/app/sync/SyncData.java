/*
 * Upload payload for a sync, serialized to JSON with the API's Gson: device id, sync markers and
 * the items to send, added one by one.
 */
package pl.meltadex.app.sync;

import java.util.ArrayList;
import java.util.Collection;

import pl.meltadex.app.api.ApiService;

public class SyncData<T> {

    private long lastSynced = 0;

    private long lastRemoteId = 0;

    private String deviceId;

    private Collection<T> items = new ArrayList<>();

    /**
     * lastSynced is kept only when lastRemoteId is 0. Example: (id, 500, 0) sends lastSynced 500;
     * (id, 500, 7) sends lastSynced 0 and lastRemoteId 7.
     */
    public SyncData(String deviceId, long lastSynced, long lastRemoteId) {
        this.deviceId = deviceId;
        if (lastRemoteId == 0) {
            this.lastSynced = lastSynced;
        }
        this.lastRemoteId = lastRemoteId;
    }

    public void add(T item) {
        items.add(item);
    }

    public Collection<T> getAll() {
        return items;
    }

    public String toJson() {
        return ApiService.Factory.createGson().toJson(this);
    }
}

/*
 * Holds the latest region list as LiveData, together with a RegionCache filled from the same
 * response. fetchRegions sends a request only while none is in flight. The callback clears the
 * flag, and on success fills the cache and posts the list. A failure is only logged, so observers
 * keep the previous list.
 */
package regions;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.core.Logger;

import java.util.List;

import cache.RegionCache;
import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.Region;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Process-wide list of map regions (GET /region/list.json), used to name the regions a route
 * passes through. One fetch runs at a time.
 */
public class RegionRepository {

    private static volatile RegionRepository instance;

    private final MutableLiveData<List<Region>> regions = new MutableLiveData<>();
    private final RegionCache cache = new RegionCache();
    private boolean fetching;

    /**
     * Double-checked locking: once created, the volatile read skips the lock. The second check
     * under the lock stops two racing threads from each creating an instance.
     */
    public static RegionRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (RegionRepository.class) {
                if (instance == null) {
                    instance = new RegionRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<List<Region>> getRegions() {
        return regions;
    }

    public RegionCache getCache() {
        return cache;
    }

    /**
     * Locks the same monitor as the callbacks, so checking and setting the flag cannot interleave
     * with clearing it. A call during a fetch returns at once and sends no request.
     */
    public synchronized void fetchRegions() {
        if (fetching) {
            return;
        }
        fetching = true;
        ApiService.Factory.createApiService().getRegions(new Callback<List<Region>>() {
            @Override
            public void success(List<Region> list, Response response) {
                synchronized (RegionRepository.this) {
                    fetching = false;
                }
                // A null body clears the flag but posts nothing. postValue can be called from any
                // thread.
                if (list != null) {
                    cache.putAll(list);
                    regions.postValue(list);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                synchronized (RegionRepository.this) {
                    fetching = false;
                }
                Logger.logThrowableWithMessage(error, "cannot load regions");
            }
        });
    }
}

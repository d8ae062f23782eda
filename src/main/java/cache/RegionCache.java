/*
 * A map from region id to region, read and filled from any thread; each method holds the cache's
 * lock.
 */
package cache;

import android.util.SparseArray;

import java.util.List;

import pl.meltadex.app.api.Region;

/**
 * Regions by id, as last loaded from the API.
 */
public class RegionCache {

    private final SparseArray<Region> regions = new SparseArray<>();

    public synchronized Region get(int id) {
        return regions.get(id);
    }

    public synchronized boolean isCached(int id) {
        return regions.get(id) != null;
    }

    /**
     * A region whose id is already cached replaces the old entry, and other entries stay.
     */
    public synchronized void putAll(List<Region> list) {
        for (Region region : list) {
            regions.put(region.getId(), region);
        }
    }
}

/*
 * Turns a route's segments into region indices, and region indices into region names. Node and
 * trail ids index two byte tables that loadMapping reads once from an asset JSON into the shared
 * mappingData; buildMappingIds calls loadMapping before using them.
 */
package pl.meltadex.app.routes;

import android.content.Context;
import android.text.TextUtils;

import app.permission.IoUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import regions.RegionRepository;

import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.Region;
import pl.meltadex.app.api.Route;
import pl.meltadex.app.api.Segment;
import cache.RegionCache;

public abstract class RouteUtils {

    /**
     * Each array maps an id, used as the array position, to a region index; an entry of zero or
     * below means no region.
     */
    public class MappingData {
        byte[] nodes;
        byte[] trails;

        private MappingData() {
        }
    }

    /**
     * Null until the first loadMapping call, then shared by all later calls.
     */
    public static MappingData mappingData;

    /**
     * Example: node 5 maps to 3, and trail 9 maps to 3 and then 7, giving "3,7". The LinkedHashSet
     * drops repeats and keeps first-seen order; ids of zero or below and ids outside a table are
     * skipped, and the result is null when nothing matches.
     */
    public static String buildMappingIds(Context context, Route route) {
        loadMapping(context);

        final Set<Integer> ids = new LinkedHashSet<>();

        for (Segment segment : route.getSegments()) {
            try {
                final int nodeId = segment.getNodeId();
                if (nodeId > 0 && nodeId < mappingData.nodes.length) {
                    final byte index = mappingData.nodes[nodeId];
                    // A Java byte is signed, so table entries above 127 read as negative and are
                    // skipped.
                    if (index > 0) {
                        ids.add((int) index);
                    }
                }
                final int trailId = segment.getTrailId();
                if (trailId > 0 && trailId < mappingData.trails.length) {
                    final byte index = mappingData.trails[trailId];
                    if (index > 0) {
                        ids.add((int) index);
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }

        return !ids.isEmpty() ? TextUtils.join(",", ids) : null;
    }

    /**
     * Loads only on the first call; later calls return at once, whatever context they pass.
     */
    public static void loadMapping(Context context) {
        if (mappingData == null) {
            final String json = IoUtils.readAssetText(context, "regions_mapping.json");
            mappingData = ApiService.Factory.createGson().fromJson(json, MappingData.class);
        }
    }

    /**
     * Names follow the order of the indices, but regions missing from the cache are left out. Any
     * miss starts a single fetchRegions, so a later call can return the full list.
     */
    public static List getRegionNames(Context context, RouteEntity route) {
        final RegionCache regionCache = RegionRepository.getInstance(context).getCache();
        final List names = new ArrayList<>();
        boolean invalidate = false;

        for (int index : route.getRegionsIndices()) {
            final Region region = (Region) regionCache.get(index);
            if (region != null) {
                names.add(region.getName());
            } else {
                invalidate = true;
            }
        }

        if (invalidate) {
            RegionRepository.getInstance(context).fetchRegions();
        }

        return names;
    }
}

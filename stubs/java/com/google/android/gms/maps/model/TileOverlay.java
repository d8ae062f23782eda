// Stand-in for TileOverlay of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;
import android.util.LruCache;

import java.util.HashSet;
import java.util.Set;

/**
 * Asks its provider for the tiles in view on the map's loader threads (a provider may block on the network),
 * keeps the decoded bitmaps and redraws the map as they arrive.
 */
public final class TileOverlay extends MapRenderer.Layer {
    private final TileProvider provider;
    private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(32 << 20) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) { return bitmap.getByteCount(); }
    };
    private final Set<String> pending = new HashSet<>();
    private final Set<String> noTile = new HashSet<>();
    /** Tiles the provider had no answer for; asked again once the camera is idle. */
    final Set<String> unavailable = new HashSet<>();
    /** Bumped by clearTileCache, so answers to older requests are dropped. */
    private int generation;

    TileOverlay(MapRenderer map, TileOverlayOptions options) {
        super(map, options.zIndex, true);
        this.provider = options.tileProvider;
    }

    public void clearTileCache() {
        generation++;
        bitmaps.evictAll();
        pending.clear();
        noTile.clear();
        unavailable.clear();
        changed();
    }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; changed(); }
    public void remove() { map.remove(this); }

    @Override
    void draw(Canvas canvas) {
        // Tiles of the nearest whole zoom level, scaled to the camera's zoom.
        int zoom = Math.max(0, Math.round(map.camera.zoom));
        int n = 1 << zoom;
        double[] box = map.visibleUnitBox();
        canvas.save();
        map.applyWorldTransform(canvas);
        double[] center = MapRenderer.unit(map.camera.target);
        double size = map.worldSize(map.camera.zoom);
        int top = Math.max(0, (int) Math.floor(box[1] * n)), bottom = Math.min(n - 1, (int) Math.floor(box[3] * n));
        for (int y = top; y <= bottom; y++) {
            for (int x = (int) Math.floor(box[0] * n); x <= (int) Math.floor(box[2] * n); x++) {
                Bitmap bitmap = tile(Math.floorMod(x, n), y, zoom);
                if (bitmap != null) {
                    float left = (float) (((double) x / n - center[0]) * size);
                    float upper = (float) (((double) y / n - center[1]) * size);
                    float side = (float) (size / n);
                    canvas.drawBitmap(bitmap, null, new RectF(left, upper, left + side, upper + side), map.paint);
                }
            }
        }
        canvas.restore();
    }

    /** The cached bitmap, or null while it is loading or when there is none. */
    private Bitmap tile(final int x, final int y, final int zoom) {
        final String key = zoom + "/" + x + "/" + y;
        Bitmap bitmap = bitmaps.get(key);
        if (bitmap != null || noTile.contains(key) || unavailable.contains(key) || !pending.add(key)) {
            return bitmap;
        }
        final int requested = generation;
        MapRenderer.TILE_LOADER.execute(() -> {
            Tile tile;
            try {
                tile = provider.getTile(x, y, zoom);
            } catch (RuntimeException e) {
                Log.w("TileOverlay", "tile provider failed for " + key, e);
                tile = null;
            }
            final Tile answer = tile;
            Bitmap decoded = tile == null || tile.data == null
                    ? null : BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
            MapRenderer.MAIN.post(() -> {
                if (requested != generation || !pending.remove(key)) { return; }
                if (answer == TileProvider.NO_TILE) {
                    noTile.add(key);
                } else if (decoded == null) {
                    unavailable.add(key);
                } else {
                    bitmaps.put(key, decoded);
                    map.invalidate();
                }
            });
        });
        return null;
    }
}

/*
 * Checks small map rules directly: the fallback for layer ids, inclusive tile range bounds, and
 * the rounding and formatting of ScaleBarView distances.
 */
package pl.meltadex.app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    @Test
    public void anUnknownLayerIdFallsBackToTerrain() {
        assertEquals(MapLayer.SATELLITE, MapLayer.fromId(2));
        // No layer has id 7, so the lookup falls back to TERRAIN.
        assertEquals(MapLayer.TERRAIN, MapLayer.fromId(7));
    }

    @Test
    public void aTileIsInARangeWithInclusiveBounds() {
        MapTile tile = new MapTile(10, 20, 12);
        // A range whose two corners equal the tile's first two values still contains it, so both
        // bounds count as inside. A first value of 9 lies outside.
        assertTrue(tile.isInRange(new WorldPoint(10, 20), new WorldPoint(10, 20)));
        assertFalse(tile.isInRange(new WorldPoint(9, 20), new WorldPoint(9, 21)));
    }

    @Test
    public void theScaleBarShowsTheLargestRoundDistanceBelowItsWidth() {
        ScaleBarView scaleBar = new ScaleBarView(ApplicationProvider.getApplicationContext());
        // 730 rounds down to 500 as the largest round distance not above it. The delta of 0
        // requires exact values.
        assertEquals(500, scaleBar.niceDistance(730), 0);
        assertEquals(1, scaleBar.niceDistance(1), 0);
        assertEquals("1 km", scaleBar.formatDistance(1000));
    }
}

package pl.wp.ads.api.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.wp.ads.banner.BannerAdPlacement;

@RunWith(RobolectricTestRunner.class)
public class BannerAdRequestTest {

    @Test
    public void bannerPlacementLoadsAndShowsThePlaceholder() {
        Context context = RuntimeEnvironment.getApplication();
        BannerAdPlacement placement = new BannerAdPlacement(context);
        boolean[] loaded = {false};
        BannerAdRequest request = new BannerAdRequestBuilder().tagId("banner-tag").listener(new BannerListener() {
            @Override public void onLoaded() { loaded[0] = true; }
            @Override public void onFailed() { }
        }).build();

        request.bind(placement);
        request.load();

        assertTrue(loaded[0]);
        assertTrue(request.isLoaded());
        TextView ad = (TextView) placement.getChildAt(0);
        assertEquals("Ad", ad.getText().toString());
        // The default size, 300x250 dp.
        assertEquals((int) (300 * context.getResources().getDisplayMetrics().density), ad.getLayoutParams().width);
    }

    @Test
    public void buildWithoutTagIdThrows() {
        assertThrows(NoParameter.class, () -> new BannerAdRequestBuilder().build());
    }
}

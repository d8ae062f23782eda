package pl.wp.ads.api.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import adsdk.CurrencyCode;
import adsdk.UserId;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.wp.ads.api.config.Configurator;
import pl.wp.ads.banner.BannerAdPlacement;

@RunWith(RobolectricTestRunner.class)
public class BannerAdRequestTest {

    @Test
    public void bannerPlacementLoadsAndShowsThePlaceholder() {
        Context context = RuntimeEnvironment.getApplication();
        BannerAdPlacement placement = new BannerAdPlacement(context);
        boolean[] loaded = {false};
        new Configurator().currency("PLN").userId("user-1");
        BannerAdRequestBuilder builder = new BannerAdRequestBuilder().tagId("banner-tag").listener(new BannerListener() {
            @Override public void onLoaded() { loaded[0] = true; }
            @Override public void onFailed() { }
        });
        BannerAdRequest request = builder.build();
        // The readers the request's params get read what Configurator set.
        assertEquals("PLN", ((CurrencyCode) new BannerAdRequestBuilder$getCurrency$1<>(builder).read()).value);
        assertEquals("user-1", ((UserId) new BannerAdRequestBuilder$getUserId$1<>(builder).read()).value);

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

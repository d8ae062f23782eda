/*
 * Tests banner ad requests under Robolectric. The first test sets currency and user id through
 * Configurator and checks that the request's readers return them. It then binds the request to a
 * placement, loads it and expects the listener call and a placeholder text view at the default
 * size. The other tests check that a consent string set and then cleared reads as null for banner,
 * interstitial and native requests, and that building without a tag id throws NoParameter.
 */
package pl.wp.ads.api.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import adsdk.CurrencyCode;
import adsdk.UserId;

import android.content.Context;
import android.widget.TextView;

import core.AdsKoin;
import core.InterstitialParams;
import kotlin.jvm.internal.Reflection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.wp.ads.AppContextProvider;
import pl.wp.ads.api.config.Configurator;
import pl.wp.ads.api.interstitial.InterstitialAdRequest;
import pl.wp.ads.api.interstitial.InterstitialAdRequestBuilder;
import pl.wp.ads.api.nativead.NativeAdRequestBuilder;
import pl.wp.ads.banner.BannerAdPlacement;

@RunWith(RobolectricTestRunner.class)
public class BannerAdRequestTest {

    @Test
    public void bannerPlacementLoadsAndShowsThePlaceholder() {
        Context context = RuntimeEnvironment.getApplication();
        BannerAdPlacement placement = new BannerAdPlacement(context);
        // An array, because the anonymous listener cannot assign a captured local boolean but can
        // change an array element.
        boolean[] loaded = {false};
        new Configurator().currency("PLN").userId("user-1");
        BannerAdRequestBuilder builder = new BannerAdRequestBuilder().tagId("banner-tag").listener(new BannerListener() {
            @Override public void onLoaded() { loaded[0] = true; }
            @Override public void onFailed() { }
        });
        BannerAdRequest request = builder.build();
        // The readers the request's params get read what Configurator set.
        assertEquals("PLN", ((CurrencyCode) new BannerCurrencyReader<>(builder).read()).value);
        assertEquals("user-1", ((UserId) new BannerUserIdReader<>(builder).read()).value);

        request.bind(placement);
        // No looper turn follows: the listener has already run by the time load returns.
        request.load();

        assertTrue(loaded[0]);
        assertTrue(request.isLoaded());
        TextView ad = (TextView) placement.getChildAt(0);
        assertEquals("Ad", ad.getText().toString());
        // The default size, 300x250 dp.
        assertEquals((int) (300 * context.getResources().getDisplayMetrics().density), ad.getLayoutParams().width);
    }

    @Test
    public void clearedConsentReachesNewRequests() {
        Robolectric.setupContentProvider(AppContextProvider.class);
        // Both calls go to one Configurator; the later null must replace the earlier string for
        // every request type read below.
        new Configurator().consentString("CQ-B-consent").consentString(null);

        BannerAdRequestBuilder banner = new BannerAdRequestBuilder().tagId("banner-tag");
        banner.build();
        InterstitialAdRequest interstitial = new InterstitialAdRequestBuilder().tagId("interstitial-tag").build();
        // The interstitial's params are fetched from the Koin scope of its open-modal step, as in
        // the interstitial test.
        InterstitialParams params = (InterstitialParams) AdsKoin.getKoin().getScope(interstitial.showInterstitialAd.openModal.scopeId)
                .get(Reflection.getOrCreateKotlinClass(InterstitialParams.class), null, null);

        assertNull(new BannerConsentReader<>(banner).read());
        assertNull(params.getConsent().read());
        assertNull(new NativeAdRequestBuilder().readConsent());
    }

    @Test
    public void buildWithoutTagIdThrows() {
        assertThrows(NoParameter.class, () -> new BannerAdRequestBuilder().build());
    }
}

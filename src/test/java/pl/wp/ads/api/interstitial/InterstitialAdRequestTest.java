/*
 * Tests interstitial requests. A loaded request must start a modal activity with the ad text and a
 * visible close button. Closing the modal finishes it, and the listener must have heard loaded,
 * shown and dismissed in that order. Showing without loading must report ShowWithoutLoad to the
 * listener during show itself. The recording listener turns each callback into a string in one
 * shared list.
 */
package pl.wp.ads.api.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.AdsKoin;
import core.CurrencyCode;
import core.InterstitialParams;
import core.UserId;
import kotlin.jvm.internal.Reflection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.wp.ads.AppContextProvider;
import pl.wp.ads.api.config.Configurator;
import pl.wp.ads.interstitial.InterstitialModalActivity;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdRequestTest {

    @Test
    public void interstitialShowsTheModalAndCloses() {
        // Robolectric does not create the manifest's providers; Android would at process start.
        Robolectric.setupContentProvider(AppContextProvider.class);
        new Configurator().currency("PLN").userId("user-1");
        List<String> events = new ArrayList<>();
        InterstitialAdRequest request = new InterstitialAdRequestBuilder().tagId("interstitial-tag").listener(recording(events)).build();
        // The request's params read what Configurator set.
        InterstitialParams params = (InterstitialParams) AdsKoin.getKoin().getScope(request.showInterstitialAd.openModal.scopeId)
                .get(Reflection.getOrCreateKotlinClass(InterstitialParams.class), null, null);
        assertEquals("PLN", ((CurrencyCode) params.getCurrency().read()).value);
        assertEquals("user-1", ((UserId) params.getUserId().read()).value);
        request.load();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(request.isLoaded());

        request.show();
        // show only starts the activity; Robolectric does not launch it, so the test builds the
        // modal itself from the started intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InterstitialModalActivity.class.getName(), started.getComponent().getClassName());
        InterstitialModalActivity modal = Robolectric.buildActivity(InterstitialModalActivity.class, started).setup().get();
        // The content root's first child holds a container with the ad text view in it, followed
        // by the close button as its second child.
        ViewGroup content = (ViewGroup) ((ViewGroup) modal.findViewById(android.R.id.content)).getChildAt(0);
        TextView ad = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        Button close = (Button) content.getChildAt(1);
        assertEquals("Ad", ad.getText().toString());
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the close click and an idle, the modal is finishing and dismissed has been added
        // as the third event.
        assertTrue(modal.isFinishing());
        assertEquals(Arrays.asList("loaded", "shown", "dismissed"), events);
    }

    @Test
    public void showWithoutLoadReportsTheErrorAtOnce() {
        Robolectric.setupContentProvider(AppContextProvider.class);
        List<String> events = new ArrayList<>();
        InterstitialAdRequest request = new InterstitialAdRequestBuilder().tagId("interstitial-tag").listener(recording(events)).build();

        request.show();

        // No loop turn: the listener hears the error during show().
        assertEquals(Arrays.asList("ShowWithoutLoad"), events);
    }

    /**
     * Errors are recorded by their enum name, so the missing-load case appears as ShowWithoutLoad.
     */
    private static InterstitialListener recording(List<String> events) {
        return new InterstitialListener() {
            @Override public void onDismissed() { events.add("dismissed"); }
            @Override public void onError(InterstitialError error) { events.add(error.name()); }
            @Override public void onLoaded() { events.add("loaded"); }
            @Override public void onShown() { events.add("shown"); }
        };
    }
}

/*
 * Drives AdsFragment and AdsConsentManager under Robolectric. Each test hosts a new fragment in a
 * bare AppCompatActivity, then runs the main looper so the consent request and the banner load
 * posted there complete. It then reads the result from two places: the banner is the first
 * TextView child of the ad view, and the blocking dialog is found by its tag in the fragment's
 * child fragment manager. The EEA tests switch UserMessagingPlatform to the EEA geography before
 * the fragment starts. That makes consent required from the first request, and the consent form's
 * buttons are reached through the latest AlertDialog shown.
 */
package pl.meltadex.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The banner as the map screen hosts it, for a user without premium (no premium state, so
 * PremiumFeatures.AD_FREE is closed).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * commitNow runs the transaction before returning, so binding is set when the caller gets the
     * fragment. Work the fragment posts to the main looper still waits for idle().
     */
    private AdsFragment startAds() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AdsFragment fragment = new AdsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Runs the tasks due on the main looper; consent answers and the banner load are delivered
     * there, so assertions made before this see the state from before them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Null means no ad has been added to the ad view. Otherwise the first child must be a
     * TextView, or the cast throws.
     */
    private static String bannerText(AdsFragment fragment) {
        return fragment.binding.adView.getChildCount() == 0 ? null
                : ((TextView) fragment.binding.adView.getChildAt(0)).getText().toString();
    }

    /**
     * Null when no consent dialog is attached under that tag.
     */
    private static AdsConsentDialogFragment blockingDialog(AdsFragment fragment) {
        return (AdsConsentDialogFragment) fragment.getChildFragmentManager().findFragmentByTag("AdsConsentDialogFragment");
    }

    @Test
    public void bannerShowsWhereNoConsentIsRequired() {
        // Outside the EEA no consent is required, so the banner loads at once and no dialog is
        // attached.
        AdsFragment fragment = startAds();
        idle();

        assertEquals(View.VISIBLE, fragment.binding.adView.getVisibility());
        assertEquals("Ad", bannerText(fragment));
        assertNull(blockingDialog(fragment));
    }

    @Test
    public void inTheEeaTheBannerWaitsForConsentAndShowsOnceGiven() {
        // Must come before startAds, since the consent request is made when the fragment starts.
        UserMessagingPlatform.setDebugGeographyEea(context, true);
        AdsFragment fragment = startAds();
        idle();

        // Consent required: no ad, the blocking dialog instead; its consent button opens the form.
        assertNull(bannerText(fragment));
        AdsConsentDialogFragment dialog = blockingDialog(fragment);
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The positive button of the consent form grants everything. The idle after it delivers
        // the answer, so the banner loads in the same fragment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(ConsentInformation.ConsentStatus.OBTAINED,
                UserMessagingPlatform.getConsentInformation(context).getConsentStatus());
        // Checks that the granted form covers every purpose and vendor that TcfConsent requires,
        // and not only the UMP status.
        assertFalse(TcfConsent.hasMissingConsents(context));
        assertEquals("Ad", bannerText(fragment));
    }

    @Test
    public void refusingInTheFormKeepsTheDialogListingWhatIsMissing() {
        UserMessagingPlatform.setDebugGeographyEea(context, true);
        AdsFragment fragment = startAds();
        idle();
        ((AlertDialog) blockingDialog(fragment).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The form's negative button records a refusal, so the status becomes OBTAINED even though
        // nothing is granted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // The answer is recorded (status obtained, nothing granted), so the dialog comes back and
        // names the missing purposes and the vendor (tcf_vendor_consent_type_7).
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED,
                UserMessagingPlatform.getConsentInformation(context).getConsentStatus());
        assertNull(bannerText(fragment));
        // The dialog fragment is looked up again by tag, because the dialog shown after the
        // refusal is the one that lists what is missing.
        TextView message = blockingDialog(fragment).getDialog().findViewById(pl.meltadex.app.R.id.ads_consent_message);
        String text = message.getText().toString();
        assertTrue(text, text.contains("Consent and legitimate interest: Google Advertising Products"));
        assertTrue(text, text.contains("Consent: Store and/or access information on a device"));
    }

    @Test
    public void behindThePremiumCheckTheDismissedConsentFlowNeverStartsAds() {
        // With premium, updateAdsVisibility hides the banner and dismisses the consent manager.
        // This begins there: a flow dismissed while its update is on the way never reports done,
        // so nothing initializes ads; a flow left running does.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Counts the completion callbacks; it is held in a one-element array so the lambda can
        // change it.
        int[] done = {0};
        AdsConsentManager manager = new AdsConsentManager(activity, () -> done[0]++);
        manager.show(false, false);
        // dismiss() comes before idle(), so the update posted by show() arrives after the flow is
        // already dismissed.
        manager.dismiss();
        idle();
        assertEquals(0, done[0]);

        // Shows that the same manager can run the flow again after a dismissal, and then reports
        // done exactly once.
        manager.show(false, false);
        idle();
        assertEquals(1, done[0]);
    }
}

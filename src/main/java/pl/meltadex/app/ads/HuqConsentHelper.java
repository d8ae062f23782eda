/*
 * Keeps the user's Huq consent answer in the default SharedPreferences as the string "true" or
 * "false" under one key, with a missing value meaning no answer yet. Every entry point first
 * checks ConsentManager.isAccepted and does nothing when it is false. initHuq starts SDK recording
 * when stored consent is "true" and otherwise may show the consent dialog. setHuqConsent stores a
 * changed answer, reports it to analytics and starts or stops recording when the answer flips.
 */
package pl.meltadex.app.ads;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;

import io.huq.sourcekit.HISourceKit;

import pl.meltadex.app.R;

import premium.PremiumFeatures;

import app.tracking.Analytics;
import services.ConsentManager;

import app.permission.TextEquality;

/**
 * Holds only static methods; being abstract, it is never instantiated directly.
 */
public abstract class HuqConsentHelper {
    public static boolean shouldAskConsent(Context context) {
        return isHuqEnabled(context) && !hasConsentAnswer(context);
    }

    /**
     * The dialog opens only when all of these hold: Huq is enabled, no answer is stored, fine
     * location is granted, no TCF dialog is due and the AD_FREE feature is off.
     */
    public static void showConsentDialogIfNeeded(FragmentActivity context) {
        if (isHuqEnabled(context)) {
            if (!hasConsentAnswer(context)) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (!TcfConsent.shouldShowConsentDialog(context) &&
                            !PremiumFeatures.AD_FREE.isEnabled())
                    {
                        showHuqDialog(context);
                    }
                }
            }
        }
    }

    public static boolean hasConsentAnswer(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Any stored string counts as an answer, "false" included.
        return preferences.getString("pref:personal_data_huq_consent", null) != null;
    }

    public static boolean hasHuqConsent(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Only the exact string "true" counts as consent; a missing value or "false" gives false.
        return "true".equals(preferences.getString("pref:personal_data_huq_consent", null));
    }

    public static boolean isHuqEnabled(Context context) {
        return ConsentManager.getInstance(context).isAccepted();
    }

    public static void showHuqDialog(FragmentActivity activity) {
        if (isHuqEnabled(activity)) {
            // The tag lookup keeps a second dialog from opening while one is already attached, for
            // example when initHuq runs again.
            final Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("HuqDialogFragment");

            if (fragment == null) {
                HuqConsentDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "HuqDialogFragment");
                Analytics.getInstance(activity).logEvent(AnalyticsEvent.OPEN_HUQ_CONSENT_DIALOG);
            }
        }
    }

    public static void initHuq(FragmentActivity activity) {
        if (!isHuqEnabled(activity))
            return;

        if (hasHuqConsent(activity)) {
            // Recording is started with the app context, so the SDK does not hold the activity.
            HISourceKit.getInstance().recordWithAPIKey(activity.getString(R.string.huq_client_key), activity.getApplicationContext());
        }
        else {
            showConsentDialogIfNeeded(activity);
        }
    }

    public static void setHuqConsent(Context context, boolean consentValue) {
        if (!isHuqEnabled(context))
            return;

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String oldValue = preferences.getString("pref:personal_data_huq_consent", null);
        String newValue = consentValue ? "true" : "false";
        // An unchanged answer returns before any analytics, preference write or SDK call.
        if (TextEquality.areEqual(oldValue, newValue))
            return;

        Analytics.getInstance(context).setUserProperties(EventProperties.of("huq_consent", newValue));
        Analytics.getInstance(context).logEvent(AnalyticsEvent.UPDATE_HUQ_CONSENT, EventProperties.of("consent", newValue));
        // apply writes asynchronously, but the in-memory preferences already hold the new value,
        // so hasHuqConsent sees it right away.
        preferences.edit().putString("pref:personal_data_huq_consent", newValue).apply();

        // The SDK is touched only when the recording state flips. With no stored answer and a new
        // "true" recording starts, with a stored "true" and a new "false" it stops, and with no
        // answer and a new "false" nothing happens, since "true".equals(null) is already false.
        if ("true".equals(oldValue) != consentValue) {
            if (consentValue) {
                HISourceKit.getInstance().recordWithAPIKey(context.getString(R.string.huq_client_key), context.getApplicationContext());
            }
            else {
                HISourceKit.getInstance().stopRecording();
            }
        }
    }
}

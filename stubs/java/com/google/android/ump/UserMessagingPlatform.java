// Stand-in for UserMessagingPlatform of Google's User Messaging Platform SDK (com.google.android.ump),
// which is not served on Maven Central. There is no consent server: a device counts as outside the EEA
// (consent not required, no form) unless setDebugGeographyEea says otherwise. Status and form
// availability live in the SharedPreferences file "ump_consent"; the form writes the IABTCF_* keys
// into the default SharedPreferences, as a TCF consent tool does.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;

public final class UserMessagingPlatform {
    private static final String PREFS = "ump_consent";
    /** The one vendor the form asks for: Google Advertising Products in the TCF vendor list. */
    private static final int AD_VENDOR_ID = 755;
    private static final int PURPOSE_COUNT = 10;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new Info(context.getApplicationContext());
    }

    /**
     * Test hook standing in for the SDK's debug geography: with eea set, consent info updates answer
     * REQUIRED (OBTAINED once the form was answered) with a form available. Kept in "ump_consent",
     * so it lasts as long as the app's data.
     */
    public static void setDebugGeographyEea(Context context, boolean eea) {
        prefs(context).edit().putBoolean("debug_geography_eea", eea).apply();
    }

    public static void loadConsentForm(Context context,
            OnConsentFormLoadSuccessListener onConsentFormLoadSuccessListener,
            OnConsentFormLoadFailureListener onConsentFormLoadFailureListener) {
        Info info = new Info(context.getApplicationContext());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (info.isConsentFormAvailable()) {
                onConsentFormLoadSuccessListener.onConsentFormLoadSuccess(new Form(info));
            } else {
                onConsentFormLoadFailureListener.onConsentFormLoadFailure(new FormError(
                        FormError.ErrorCode.INVALID_OPERATION, "No available form can be built."));
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static final class Info implements ConsentInformation {
        final Context context;
        final SharedPreferences prefs;

        Info(Context context) {
            this.context = context;
            this.prefs = prefs(context);
        }

        @Override
        public int getConsentStatus() {
            return prefs.getInt("consent_status", ConsentStatus.UNKNOWN);
        }

        @Override
        public boolean isConsentFormAvailable() {
            return prefs.getBoolean("form_available", false);
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
                OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener) {
            // Answered later on the main thread, as after a server round trip, which needs a network.
            new Handler(Looper.getMainLooper()).post(() -> {
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = connectivity.getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    onConsentInfoUpdateFailureListener.onConsentInfoUpdateFailure(
                            new FormError(FormError.ErrorCode.INTERNET_ERROR, "No internet connection."));
                    return;
                }
                boolean eea = prefs.getBoolean("debug_geography_eea", false);
                int status = !eea ? ConsentStatus.NOT_REQUIRED
                        : getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
                prefs.edit()
                        .putInt("consent_status", status)
                        .putBoolean("form_available", eea)
                        .putBoolean("tag_for_under_age_of_consent", params.isTagForUnderAgeOfConsent())
                        .apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putInt("IABTCF_gdprApplies", eea ? 1 : 0)
                        .apply();
                onConsentInfoUpdateSuccessListener.onConsentInfoUpdateSuccess();
            });
        }
    }

    /** A plain dialog: "Consent" grants every purpose and the ad vendor, "Do not consent" none. */
    private static final class Form implements ConsentForm {
        final Info info;

        Form(Info info) {
            this.info = info;
        }

        @Override
        public void show(Activity activity, OnConsentFormDismissedListener onConsentFormDismissedListener) {
            new AlertDialog.Builder(activity)
                    .setTitle("Privacy and ads")
                    .setMessage("This app and its ad partner ask for your consent to store and read "
                            + "information on this device and to use your data for personalised ads.")
                    .setCancelable(false)
                    .setPositiveButton("Consent", (dialog, which) -> answer(true, onConsentFormDismissedListener))
                    .setNegativeButton("Do not consent", (dialog, which) -> answer(false, onConsentFormDismissedListener))
                    .show();
        }

        void answer(boolean consent, OnConsentFormDismissedListener listener) {
            String purposes = bits(PURPOSE_COUNT, consent ? PURPOSE_COUNT : 0);
            // Vendor strings hold one digit per vendor id starting at 1.
            String vendors = bits(AD_VENDOR_ID, 0);
            if (consent) {
                vendors = vendors.substring(0, AD_VENDOR_ID - 1) + "1";
            }
            PreferenceManager.getDefaultSharedPreferences(info.context).edit()
                    .putString("IABTCF_PurposeConsents", purposes)
                    .putString("IABTCF_PurposeLegitimateInterests", purposes)
                    .putString("IABTCF_VendorConsents", vendors)
                    .putString("IABTCF_VendorLegitimateInterests", vendors)
                    .apply();
            // Any answer counts as obtained consent; what was granted is in the TCF strings.
            info.prefs.edit().putInt("consent_status", ConsentInformation.ConsentStatus.OBTAINED).apply();
            listener.onConsentFormDismissed(null);
        }

        /** A string of length digits, the first ones of them '1'. */
        static String bits(int length, int ones) {
            char[] digits = new char[length];
            Arrays.fill(digits, '0');
            Arrays.fill(digits, 0, ones, '1');
            return new String(digits);
        }
    }
}

package pl.meltadex.app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import config.RemoteConfig;

import java.util.Objects;

import java.util.Map;
import java.util.TreeMap;

import premium.PremiumFeatures;

/**
 * Compares the IAB TCF strings in default shared preferences with required flags from remote
 * config. Flag 1 is legitimate interest and flag 2 is consent. Flag 4 means every listed basis is
 * needed; without it any one suffices.
 */
public abstract class TcfConsent {

    /**
     * Get missing TCF consent purposes.
     *
     * @param context The context
     * @return Missing purposes (key - purpose number, value - required consent flags)
     */
    public static Map<Integer, Integer> getMissingPurposes(Context context) {
        String requiredPurposes = RemoteConfig.getInstance().getString("tcf_required_purposes");

        // One flag digit per purpose 1 to 10. A malformed value falls back to consent for purpose
        // 1 and legitimate interest for purposes 2, 7, 9 and 10.
        if (!requiredPurposes.matches("^[01237]{10}$")) {
            requiredPurposes = "2100001011";
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Absent keys read as empty, so every required purpose then counts as not granted.
        String purposeConsent = Objects.requireNonNull(preferences.getString("IABTCF_PurposeConsents", ""));
        String legitInterest = Objects.requireNonNull(preferences.getString("IABTCF_PurposeLegitimateInterests", ""));
        Map<Integer, Integer> missingConsent = new TreeMap<>();

        for (int i = 0, len = requiredPurposes.length(); i < len; i++) {
            int requiredData = Character.getNumericValue(requiredPurposes.charAt(i));

            if (requiredData == 0) { // purpose not required
                continue;
            }

            int currentData = 0;

            if (i < purposeConsent.length() && purposeConsent.charAt(i) == '1') { // consent granted
                currentData |= 2;
            }

            if (i < legitInterest.length() && legitInterest.charAt(i) == '1') { // legitimate interest received
                currentData |= 1;
            }

            // With flags 7 and consent only, 7 & 2 = 2, which is not 3, so the purpose is missing.
            // With flags 3 and legitimate interest only, the result is 1, not 0, so it is
            // satisfied.
            if (((requiredData & 4) == 4 && (requiredData & currentData) != (requiredData & ~4)) || ((requiredData & 4) != 4 && (requiredData & currentData) == 0)) {
                // Purpose ids are 1-based, and the TreeMap keeps them sorted for the dialog list.
                missingConsent.put(i + 1, requiredData); // put missing purpose id with required data
            }
        }

        return missingConsent;
    }

    /**
     * Get missing TCF consent vendors.
     *
     * @param context The context
     * @return Missing vendors (key - vendor id, value - required consent flags)
     */
    public static Map<Integer, Integer> getMissingVendors(Context context) {
        String requiredVendors = RemoteConfig.getInstance().getString("tcf_required_vendors");

        // Each entry is vendorId:flags. A malformed value falls back to vendor 755 with flags 7.
        if (!requiredVendors.matches("^755:[01237]$")) {
            requiredVendors = "755:7";
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String vendorConsent = Objects.requireNonNull(preferences.getString("IABTCF_VendorConsents", ""));
        String legitInterest = Objects.requireNonNull(preferences.getString("IABTCF_VendorLegitimateInterests", ""));
        Map<Integer, Integer> missingConsent = new TreeMap<>();

        for (String entry : requiredVendors.split(",")) {
            String[] parts = entry.split(":");
            int requiredData = Integer.parseInt(parts[1].trim());

            if (requiredData == 0) { // vendor not required
                continue;
            }

            int vendorId = Integer.parseInt(parts[0].trim());
            int currentData = 0;
            // Vendor strings hold one character per vendor id starting at 1, so vendor 755 is read
            // at index 754.
            int i = vendorId - 1;

            if (i < vendorConsent.length() && vendorConsent.charAt(i) == '1') { // consent granted
                currentData |= 2;
            }

            if (i < legitInterest.length() && legitInterest.charAt(i) == '1') { // legitimate interest received
                currentData |= 1;
            }

            if (((requiredData & 4) == 4 && (requiredData & currentData) != (requiredData & ~4)) || ((requiredData & 4) != 4 && (requiredData & currentData) == 0)) {
                missingConsent.put(vendorId, requiredData); // put missing vendor id with required data
            }
        }

        return missingConsent;
    }

    /**
     * Check if consent dialog should be shown. Returns true only if consent is supported
     * and either consent is not required or some purposes or vendors are missing.
     *
     * @param context The context
     * @return True if should show consent dialog, otherwise false.
     */
    public static boolean shouldShowConsentDialog(Context context) {
        if (!isConsentSupported()) {
            return false;
        }

        return !isConsentResolved(context) || hasMissingConsents(context);
    }

    /**
     * Returns true when the consent form is disabled or the consent status is "not required" or "obtained".
     *
     * @param context The context
     * @return True when the condition above holds, otherwise false.
     */
    public static boolean isConsentResolved(Context context) {
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
        int consentStatus = consentInformation.getConsentStatus();

        return !AdsConsentManager.isConsentFormEnabled() || consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED || consentStatus == ConsentInformation.ConsentStatus.OBTAINED;
    }

    /**
     * Check if have missing TCF consent for purpose or vendor. Only applies when GDPR applies to the user.
     *
     * @param context The context
     * @return True if have missing purpose or vendor consent, otherwise false
     */
    public static boolean hasMissingConsents(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // A missing key reads as -1 and is treated like GDPR not applying.
        if (preferences.getInt("IABTCF_gdprApplies", -1) != 1) { // gdprApplies does not apply to user
            return false;
        }

        return !getMissingPurposes(context).isEmpty() || !getMissingVendors(context).isEmpty();
    }

    /**
     * Check if consent is supported. Not supported when the ads premium feature is available.
     *
     * @return True if are supported, otherwise false.
     */
    public static boolean isConsentSupported() {
        return !PremiumFeatures.adsFeature.isAvailable();
    }

    /**
     * Check if should display ads UI. Not displayed when the ads premium feature is available.
     *
     * @return True if are allowed to display, otherwise false.
     */
    public static boolean isConsentUiAllowed() {
        return !PremiumFeatures.adsFeature.isAvailable();
    }
}

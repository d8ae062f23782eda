/*
 * Checks how TcfConsent reads the IAB TCF keys in the default SharedPreferences. Results are maps
 * from a purpose or vendor id to a flag value. With gdprApplies set to 1 and no answers stored,
 * the requirements come from a fallback string; each answer string written then removes the
 * purposes and vendor it satisfies. Edits within a test add to the values already stored, so each
 * step builds on the ones before it.
 */
package pl.meltadex.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TcfConsentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Builds a 755-character string with one character per vendor id, where id n is at index n-1.
     * vendors(755) gives 754 zeros followed by '1', and vendors() gives all zeros. An id of 0 or
     * above 755 throws ArrayIndexOutOfBoundsException.
     */
    private static String vendors(int... granted) {
        char[] digits = new char[755];
        Arrays.fill(digits, '0');
        for (int id : granted) digits[id - 1] = '1';
        return new String(digits);
    }

    @Test
    public void defaultFlagsNeedConsentForPurposeOneAndBothBasesForVendor755() {
        prefs.edit().putInt("IABTCF_gdprApplies", 1).commit();
        // Nothing answered: every purpose of the fallback "2100001011" and vendor 755 (flags 7).
        Map<Integer, Integer> expected = new TreeMap<>();
        // Reading the fallback "2100001011" from the left, the non-zero characters sit at
        // positions 1, 2, 7, 9 and 10. Position 1 holds 2 and the others hold 1, which gives this
        // map.
        expected.put(1, 2);
        expected.put(2, 1);
        expected.put(7, 1);
        expected.put(9, 1);
        expected.put(10, 1);
        assertEquals(expected, TcfConsent.getMissingPurposes(context));
        assertEquals(Map.of(755, 7), TcfConsent.getMissingVendors(context));

        // Legitimate interest does not stand in for consent on purpose 1 (flag 2); flag 7 on the
        // vendor needs consent and legitimate interest both.
        prefs.edit()
                .putString("IABTCF_PurposeConsents", "0000000000")
                .putString("IABTCF_PurposeLegitimateInterests", "1100001011")
                .putString("IABTCF_VendorConsents", vendors(755))
                .putString("IABTCF_VendorLegitimateInterests", vendors())
                .commit();
        // Legitimate interest covers the purposes flagged 1, so only purpose 1 (flag 2) is still
        // missing. The vendor has consent but no legitimate interest, so flag 7 is still missing.
        assertEquals(Map.of(1, 2), TcfConsent.getMissingPurposes(context));
        assertEquals(Map.of(755, 7), TcfConsent.getMissingVendors(context));

        // VendorConsents from the previous edit is still stored, so this step adds purpose 1's
        // consent and the vendor's legitimate interest to what is already there.
        prefs.edit()
                .putString("IABTCF_PurposeConsents", "1000000000")
                .putString("IABTCF_VendorLegitimateInterests", vendors(755))
                .commit();
        assertFalse(TcfConsent.hasMissingConsents(context));
    }

    @Test
    public void nothingIsMissingWhereGdprDoesNotApply() {
        // With gdprApplies set to 0, nothing is missing even though no answers are stored; with 1
        // and no answers, consents are missing.
        prefs.edit().putInt("IABTCF_gdprApplies", 0).commit();
        assertFalse(TcfConsent.hasMissingConsents(context));
        prefs.edit().putInt("IABTCF_gdprApplies", 1).commit();
        assertTrue(TcfConsent.hasMissingConsents(context));
    }
}

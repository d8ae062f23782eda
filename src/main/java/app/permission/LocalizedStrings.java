/*
 * Picks from a language-keyed map the string for the system's first locale language, falling back
 * to "en" and then to whichever entry the map yields first.
 */
package app.permission;

import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.util.Locale;
import java.util.Map;

public abstract class LocalizedStrings {

    public static String pickLocalized(Map<String, String> strings) {
        // System resources are read here, so the device locale applies rather than any app-level
        // override.
        LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        String languageCode;
        if (locales.isEmpty()) {
            languageCode = Locale.getDefault().getLanguage();
        } else {
            languageCode = locales.get(0).getLanguage();
        }
        String value = strings.get(languageCode);
        if (value == null) {
            value = strings.get("en");
        }
        if (value == null) {
            // An empty map makes next() throw NoSuchElementException.
            value = strings.values().iterator().next();
        }
        return value;
    }

}

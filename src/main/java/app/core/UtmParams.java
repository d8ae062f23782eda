/*
 * Turns a referrer string into analytics properties: the raw referrer is stored under "referrer",
 * then each of the five utm_ keys is searched for and, if found, its URL-decoded value is added
 * under the same key name.
 */
package app.core;

import app.analytics.EventProperties;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

public abstract class UtmParams {
    public static final EventProperties fromReferrer(String referrer) {
        return parseReferrer(referrer);
    }

    public static final EventProperties parseReferrer(String referrer) {
        EventProperties properties = EventProperties.of("referrer", referrer);
        for (Object obj : CollectionsKt.listOf(new String[]{"utm_source", "utm_medium", "utm_campaign", "utm_content", "utm_term"})) {
            String paramKey = (String) obj;
            // Matches key=value only at the start or after &, with the value running to the next
            // #, & or the end; "utm_source=news&utm_term=a%20b" yields news and "a b", while
            // "utm_source=a=b" adds nothing because = cannot appear in a value.
            MatchResult matchResult = new Regex("(^|&)" + paramKey + "=([^&#=]+)([#&]|$)").find(referrer, 0);
            List<String> list = matchResult != null ? matchResult.getGroupValues() : null;
            if (list != null) {
                try {
                    String value = list.get(2);
                    if (value != null) {
                        String decoded = URLDecoder.decode(value, "UTF-8");
                        properties.put(paramKey, decoded);
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // A malformed escape such as a lone % makes decode throw
                    // IllegalArgumentException; the error is logged and only that key is skipped.
                    Logger.INSTANCE.logThrowableWithMessage(e, "Could not decode a parameter into UTF-8");
                }
            }
        }
        return properties;
    }
}

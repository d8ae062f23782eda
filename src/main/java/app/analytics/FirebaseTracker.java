/*
 * Sends events and user properties to Firebase Analytics while keeping names and values within
 * fixed limits. Each call first runs a validator that throws IllegalArgumentException on the first
 * breach of count, name pattern, reserved name, reserved prefix or value length. That exception is
 * only logged, and the data is then sent as a sanitized copy. In the copy, disallowed key
 * characters become underscores and keys and values are cut to length. Event names come from
 * toEventName, and flush does nothing.
 */
package app.analytics;

import app.context.AppContext;
import app.core.Logger;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlin.collections.SetsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class FirebaseTracker implements Tracker {

    public final FirebaseEventLogger firebaseLogger;
    public static final FirebaseTracker.FirebaseTrackerCompanion companion = new FirebaseTracker.FirebaseTrackerCompanion(null);
    /**
     * Matches any character other than a lowercase letter, digit or underscore; the truncate
     * methods replace each match with an underscore.
     */
    public static final Regex invalidCharPattern = new Regex("[^a-z_0-9]");
    public static final Regex keyNamePattern = new Regex("^[a-z][a-z0-9_]{0,39}$");
    public static final Regex eventParamPattern;
    public static final Regex userPropertyPattern;
    /**
     * User property keys that validateUserProperties rejects outright.
     */
    public static final Set<String> reservedParamNames = SetsKt.setOf(new String[]{"first_open_time", "first_visit_time", "last_deep_link_referrer", "user_id", "first_open_after_install"});
    public static final Set<String> reservedEventNames = SetsKt.setOf(new String[]{"ad_activeview", "ad_click", "ad_exposure", "ad_impression", "ad_query", "ad_reward", "adunit_exposure", "app_background", "app_clear_data", "app_exception", "app_remove", "app_store_refund", "app_store_subscription_cancel", "app_store_subscription_convert", "app_store_subscription_renew", "app_update", "app_upgrade", "dynamic_link_app_open", "dynamic_link_app_update", "dynamic_link_first_open", "error", "first_open", "first_visit", "in_app_purchase", "notification_dismiss", "notification_foreground", "notification_open", "notification_receive", "os_update", "session_start", "session_start_with_rollout", "user_engagement"});

    public static final Regex getEventParamPattern() {
        return eventParamPattern;
    }

    public static final Regex getInvalidCharPattern() {
        return invalidCharPattern;
    }

    public static final Set<String> getReservedParamNames() {
        return reservedParamNames;
    }

    public static final Regex getUserPropertyPattern() {
        return userPropertyPattern;
    }

    public FirebaseTracker(AppContext appContext) {
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        this.firebaseLogger = new FirebaseEventLogger(appContext);
    }

    public void set(EventProperties properties) {
        Intrinsics.checkNotNullParameter(properties, "properties");

        try {
            // A failure here is logged and does not stop the loop below, so invalid input is still
            // sent in truncated form.
            companion.validateUserProperties(properties);
        } catch (IllegalArgumentException e) {
            Logger.INSTANCE.logThrowable(e);
        }

        // Each sanitized key and value is sent as its own user property call.
        Set entries = companion.truncateUserProperties(properties).entrySet();
        Iterator iterator = entries.iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            this.firebaseLogger.setUserProperty((String)entry.getKey(), (String)entry.getValue());
        }

    }

    /**
     * Validation, naming and sanitizing run in that order. Only IllegalArgumentException from
     * validation is caught, so any other exception escapes to the caller.
     */
    public void track(AnalyticsEvent event, EventProperties properties) {
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(properties, "properties");

        try {
            FirebaseTracker.companion.validateEventParams(properties);
        } catch (IllegalArgumentException e) {
            Logger.INSTANCE.logThrowable(e);
        }

        FirebaseTracker.FirebaseTrackerCompanion trackerCompanion = FirebaseTracker.companion;
        String eventName = trackerCompanion.toEventName(event);
        // Sends a sanitized copy; the caller's properties object is left unchanged.
        this.firebaseLogger.logEvent(eventName, trackerCompanion.truncateEventParams(properties));
    }

    /**
     * track hands events straight to the Firebase client, so this class holds nothing to push.
     */
    public void flush() {
    }


    public static final class FirebaseTrackerCompanion {

        public FirebaseTrackerCompanion() {
        }

        public FirebaseTrackerCompanion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public String toEventName(AnalyticsEvent event) {
            Intrinsics.checkNotNullParameter(event, "event");
            String eventName;
            // OPEN_APPLICATION maps to app_open and REDIRECT_TO_OFFLINE_MAPS to a fixed name.
            switch (event) {
                case OPEN_APPLICATION:
                    FirebaseEventLogger.EventLoggerCompanion loggerCompanion = FirebaseEventLogger.EventLoggerCompanion.INSTANCE;
                    eventName = loggerCompanion.getAppOpenEvent();
                    break;
                case REDIRECT_TO_OFFLINE_MAPS:
                    eventName = "redirect_to_offline_maps";
                    break;
                default:
                    // Every other event uses its toString text with spaces turned into
                    // underscores; for example, a text of opened map becomes opened_map.
                    eventName = StringsKt.replace(event.toString(), ' ', '_', false);
            }

            return eventName;
        }

        /**
         * Checks that there are at most 25 entries. For each key, it then checks in order that the
         * key is not reserved, matches the 24-character user property pattern, and has none of the
         * prefixes firebase_, google_ or ga_. Each value must have at most 36 characters. The
         * first failure throws, and an empty map passes.
         */
        public void validateUserProperties(EventProperties properties) {
            Intrinsics.checkNotNullParameter(properties, "properties");
            boolean valid;
            if (properties.size() <= 25) {
                valid = true;
            } else {
                valid = false;
            }

            if (!valid) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            } else {
                Set entries = properties.entrySet();
                Iterator iterator = entries.iterator();

                while(true) {
                    while(true) {
                        while(iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry)iterator.next();
                            String key = (String)entry.getKey();
                            String value = (String)entry.getValue();
                            // The assignment doubles as the test: a reserved key skips the checks
                            // below and falls through to the throw after this block.
                            if (valid = !FirebaseTracker.getReservedParamNames().contains(key)) {
                                valid = FirebaseTracker.getUserPropertyPattern().matches(key);
                                if (!valid) {
                                    throw new IllegalArgumentException("Failed requirement.".toString());
                                }

                                if (!StringsKt.startsWith(key, "firebase_", false)) {
                                    valid = true;
                                } else {
                                    valid = false;
                                }

                                if (!valid) {
                                    throw new IllegalArgumentException("Failed requirement.".toString());
                                }

                                if (!StringsKt.startsWith(key, "google_", false)) {
                                    valid = true;
                                } else {
                                    valid = false;
                                }

                                if (!valid) {
                                    throw new IllegalArgumentException("Failed requirement.".toString());
                                }

                                if (!StringsKt.startsWith(key, "ga_", false)) {
                                    valid = true;
                                } else {
                                    valid = false;
                                }

                                if (!valid) {
                                    throw new IllegalArgumentException("Failed requirement.".toString());
                                }

                                // Example: a 36-character value passes, while a 37-character one
                                // throws.
                                valid = value.length() <= 36;
                                if (valid) {
                                    continue;
                                }

                                throw new IllegalArgumentException("Failed requirement.".toString());
                            }

                            throw new IllegalArgumentException("Failed requirement.".toString());
                        }

                        return;
                    }
                }
            }
        }

        /**
         * Runs the same checks as for user properties, but with no reserved-name list, a
         * 40-character key limit and a 100-character value limit.
         */
        public void validateEventParams(EventProperties params) {
            Intrinsics.checkNotNullParameter(params, "params");
            boolean valid;
            if (params.size() <= 25) {
                valid = true;
            } else {
                valid = false;
            }

            if (!valid) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            } else {
                Set entries = params.entrySet();
                Iterator iterator = entries.iterator();

                while(true) {
                    while(true) {
                        while(iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry)iterator.next();
                            String key = (String)entry.getKey();
                            String value = (String)entry.getValue();
                            // Keys must start with a lowercase letter and be 1 to 40 characters of
                            // lowercase letters, digits and underscores.
                            valid = FirebaseTracker.getEventParamPattern().matches(key);
                            if (valid) {
                                if (!StringsKt.startsWith(key, "firebase_", false)) {
                                    valid = true;
                                } else {
                                    valid = false;
                                }

                                if (!valid) {
                                    throw new IllegalArgumentException("Failed requirement.".toString());
                                }

                                if (!StringsKt.startsWith(key, "google_", false)) {
                                    valid = true;
                                } else {
                                    valid = false;
                                }

                                if (!valid) {
                                    throw new IllegalArgumentException("Failed requirement.".toString());
                                }

                                if (!StringsKt.startsWith(key, "ga_", false)) {
                                    valid = true;
                                } else {
                                    valid = false;
                                }

                                if (!valid) {
                                    throw new IllegalArgumentException("Failed requirement.".toString());
                                }

                                valid = value.length() <= 100;
                                if (!valid) {
                                    throw new IllegalArgumentException("Failed requirement.".toString());
                                }
                                continue;
                            }

                            throw new IllegalArgumentException("Failed requirement.".toString());
                        }

                        return;
                    }
                }
            }
        }

        /**
         * Builds a new map rather than changing the input. Keys are cleaned with
         * invalidCharPattern and cut to 40 characters, and values are cut to 100. Keys that become
         * equal after cleaning collapse to one entry, keeping the one that comes later in
         * iteration order.
         */
        public EventProperties truncateEventParams(EventProperties properties) {
            Intrinsics.checkNotNullParameter(properties, "properties");
            EventProperties params = new EventProperties();
            Set entries = properties.entrySet();
            Iterator iterator = entries.iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                CharSequence key = (CharSequence)entry.getKey();
                // Example: the key Screen-Name becomes _creen__ame, since each uppercase letter
                // and the hyphen are replaced. The number of entries is left as is.
                params.putString(StringsKt.take(FirebaseTracker.getInvalidCharPattern().replace(key, "_"), 40), StringsKt.take((String)entry.getValue(), 100));
            }

            return params;
        }

        /**
         * Applies the same cleaning as truncateEventParams, but with the user property limits:
         * keys are cut to 24 characters and values to 36.
         */
        public EventProperties truncateUserProperties(EventProperties properties) {
            Intrinsics.checkNotNullParameter(properties, "properties");
            EventProperties params = new EventProperties();
            Set entries = properties.entrySet();
            Iterator iterator = entries.iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
                // Example: a 30-character value is kept whole, while a 50-character value keeps
                // its first 36 characters.
                params.putString(StringsKt.take(FirebaseTracker.getInvalidCharPattern().replace(key, "_"), 24), StringsKt.take(value, 36));
            }

            return params;
        }
    }
    static {
        // The two patterns differ only in maximum key length: 40 characters for event parameters
        // and 24 for user properties, each starting with a lowercase letter.
        eventParamPattern = new Regex("^[a-z][a-z0-9_]{0,39}$");
        userPropertyPattern = new Regex("^[a-z][a-z0-9_]{0,23}$");
    }
}

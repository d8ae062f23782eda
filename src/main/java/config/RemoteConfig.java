package config;

import java.util.HashMap;
import java.util.Map;

import app.analytics.FeatureFlags;

/**
 * The app's remotely tunable flags and values. Firebase Remote Config, which served them, is not
 * available, so every key has the in-app default: the values below, false for other booleans and
 * "" for other strings (callers then use their own fallback, e.g. TcfConsent).
 */
public final class RemoteConfig implements FeatureFlags {

    private static RemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();

    private RemoteConfig() {
        defaults.put("navigation_debug", false);
        defaults.put("tracking_debug", false);
        // The premium screen offers the subscription base plans (premium_1_*_subs_google) and
        // their trial offers.
        defaults.put("subs_plans_enabled", true);
        defaults.put("subs_trial_enabled", true);
    }

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(defaults.get(key));
    }

    public String getString(String key) {
        Object value = defaults.get(key);
        return value != null ? String.valueOf(value) : "";
    }

    public boolean isFeatureEnabled(String key) {
        return getBoolean(key);
    }

    @Override
    public boolean isEnabled(String key) {
        return getBoolean(key);
    }

    @Override
    public boolean isConfigured(String key) {
        return defaults.containsKey(key);
    }
}

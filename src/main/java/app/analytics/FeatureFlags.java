/*
 * Declares queries for whether a flag key is enabled and whether it is configured at all. A
 * companion holds the list of flag keys tied to subscription trials, which contains the single key
 * subs_trial_enabled.
 */
package app.analytics;

import kotlin.collections.CollectionsKt;

import java.util.List;

public interface FeatureFlags {

    boolean isEnabled(String key);

    boolean isConfigured(String key);

    public static final class FeatureFlagsCompanion {

        public static final FeatureFlags.FeatureFlagsCompanion INSTANCE = new FeatureFlags.FeatureFlagsCompanion();

        public static final List<String> subsTrialEnabledKeys = CollectionsKt.listOf("subs_trial_enabled");

        public FeatureFlagsCompanion() {
        }

        public List<String> getSubsTrialKeys() {
            return subsTrialEnabledKeys;
        }

    }

    FeatureFlags.FeatureFlagsCompanion companion = FeatureFlags.FeatureFlagsCompanion.INSTANCE;

}

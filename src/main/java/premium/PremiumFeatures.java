package premium;

import app.premium.PremiumInfo;

import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.StateFlow;

import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;
import org.koin.core.qualifier.QualifierKt;

/**
 * The premium gate. Every feature that premium opens asks here, and the only answer that opens it
 * is the premium state that PremiumRepository keeps: a PremiumInfo with an active order. The
 * repository provides its current PremiumInfo in Koin as a StateFlow named PREMIUM_INFO; while there
 * is none (not wired, not loaded, no Koin) nothing is premium.
 */
public final class PremiumFeatures {

    public static final String PREMIUM_INFO = "premiumInfo";

    public static final PremiumFeatures INSTANCE = new PremiumFeatures();

    public static final PremiumFeatures instance = INSTANCE;

    public static final Companion Companion = new Companion();

    public static final Feature OFFLINE_MAPS = new Feature();

    public static final Feature offlineMaps = OFFLINE_MAPS;

    public static final Feature NAVIGATION = new Feature();

    public static final Feature AD_FREE = new Feature();

    public static final Feature adsFeature = AD_FREE;

    private PremiumFeatures() {
    }

    /**
     * The repository's PremiumInfo as it changes; a single null while the repository is absent.
     */
    public Flow<PremiumInfo> getPremiumInfoFlow() {
        StateFlow<PremiumInfo> flow = repositoryFlow();
        return flow != null ? flow : FlowKt.flowOf((PremiumInfo) null);
    }

    public boolean isPremium() {
        PremiumInfo info = currentInfo();
        return info != null && info.hasActiveOrder();
    }

    private static PremiumInfo currentInfo() {
        StateFlow<PremiumInfo> flow = repositoryFlow();
        return flow != null ? flow.getValue() : null;
    }

    @SuppressWarnings("unchecked")
    private static StateFlow<PremiumInfo> repositoryFlow() {
        Koin koin = GlobalContext.INSTANCE.getOrNull();
        return koin == null ? null : (StateFlow<PremiumInfo>) koin.getOrNull(
                Reflection.getOrCreateKotlinClass(StateFlow.class), QualifierKt.named(PREMIUM_INFO), null);
    }

    /**
     * A feature that comes with premium (offline maps, navigation, no ads).
     */
    public static final class Feature {

        public boolean isAvailable() {
            return INSTANCE.isPremium();
        }

        public boolean isEnabled() {
            return INSTANCE.isPremium();
        }
    }

    public static final class Companion {

        /**
         * The trial is offered only when the premium state is known, has no active order and the
         * trial was not used yet.
         */
        public boolean isTrialAvailable() {
            PremiumInfo info = currentInfo();
            return info != null && !info.hasActiveOrder() && !info.isTrialUsed();
        }
    }
}

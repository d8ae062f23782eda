package premium

import app.premium.PremiumInfo
import app.premium.PremiumOrder
import app.premium.PremiumProduct
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module

class PremiumFeaturesTest {

    private val premiumInfo = MutableStateFlow<PremiumInfo?>(null)

    @After
    fun stop() {
        stopKoin()
    }

    private fun provideRepositoryState() {
        startKoin {
            modules(module { single<StateFlow<PremiumInfo?>>(named(PremiumFeatures.PREMIUM_INFO)) { premiumInfo } })
        }
    }

    private fun order(verified: Boolean, active: Boolean, expiresAt: Long) = PremiumOrder(
        1, PremiumProduct("premium_1_year_subs_google", 1, 9.99), expiresAt, 0, 0, true, false, verified,
        "premium_1_year_subs_google", "token", active, false, !active, false
    )

    private fun assertClosed() {
        assertFalse(PremiumFeatures.INSTANCE.isPremium)
        assertFalse(PremiumFeatures.OFFLINE_MAPS.isAvailable)
        assertFalse(PremiumFeatures.NAVIGATION.isAvailable)
        assertFalse(PremiumFeatures.AD_FREE.isEnabled)
    }

    @Test
    fun closedWithoutTheRepository() {
        assertClosed()
    }

    @Test
    fun closedWithoutAnActiveOrder() {
        provideRepositoryState()
        assertClosed()

        premiumInfo.value = PremiumInfo(null, false)
        assertClosed()

        // An expired order does not open it, nor does a purchase the server has not verified.
        premiumInfo.value = PremiumInfo(order(true, false, System.currentTimeMillis() - 1000), true)
        assertClosed()
        premiumInfo.value = PremiumInfo(order(false, false, 0), false)
        assertClosed()
    }
}

package premium

import app.premium.PremiumRepository
import app.premium2.PremiumDataStore
import app.premium2.PremiumInfoEntity
import app.premium2.PremiumOrderEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import pl.meltadex.shared.premium.data.network.PremiumInfoResource
import pl.meltadex.stub.BackendRule

/** The premium gate over the repository's state as Koin builds it (the backend stand-in grants nothing). */
@RunWith(RobolectricTestRunner::class)
class PremiumFeaturesTest {

    @get:Rule
    val backend = BackendRule()

    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
    }

    private fun gate() = listOf(PremiumFeatures.INSTANCE.isPremium, PremiumFeatures.OFFLINE_MAPS.isAvailable,
        PremiumFeatures.NAVIGATION.isAvailable, PremiumFeatures.AD_FREE.isEnabled)

    @Test
    fun closedWithoutAnOrder() {
        val repository = KoinJavaComponent.get<PremiumRepository>(PremiumRepository::class.java)
        waitUntil { repository.getPremiumStateFlow().value != null }

        assertFalse(repository.getPremiumStateFlow().value!!.hasActiveOrder())
        assertTrue(gate().none { it })
    }

    @Test
    fun openWithAnActiveVerifiedOrder() {
        // Only this test sets paid: a Play order the server has verified, saved where the repository keeps its state.
        val now = System.currentTimeMillis()
        val order = PremiumOrderEntity(1, "premium_1_year_subs_google", 1, 9.99, now + 30 * 86_400_000L, 0, 0, false, false,
            false, true, "premium_1_year_subs_google", "token-1", null, now)
        runBlocking {
            KoinJavaComponent.get<PremiumDataStore>(PremiumDataStore::class.java)
                .save(PremiumInfoEntity(listOf(order), emptyList<PremiumOrderEntity>(), true, true, true, 0L, now))
        }
        // The next update of the repository (here: account premium info with nothing new) reads it back.
        KoinJavaComponent.get<PremiumRepository>(PremiumRepository::class.java).syncAccountPremium(PremiumInfoResource(null, null, null))

        assertTrue(gate().all { it })
    }
}

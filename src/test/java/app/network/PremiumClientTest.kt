package app.network

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.meltadex.shared.HttpResponseError
import pl.meltadex.stub.BackendRule

/** PremiumClient against the backend stand-in: the account has no orders and no purchase verifies. */
// Robolectric, so the coroutine library finds Android's classes inside the sandbox
@RunWith(RobolectricTestRunner::class)
class PremiumClientTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun accountPremiumHasNoOrdersAndVerificationIsRefused() = runBlocking {
        val client = PremiumClient()
        val info = client.fetchPremiumInfo(null, "device-1")
        assertTrue(info.orders.isEmpty())
        assertEquals(true, info.isTrialAvailable)

        val error = runCatching { client.verifyPayment("premium_1_year_subs_google", "token-1", null) }.exceptionOrNull()
        assertTrue(error is HttpResponseError)
        assertEquals("http response error, status=402", error!!.message)
    }
}

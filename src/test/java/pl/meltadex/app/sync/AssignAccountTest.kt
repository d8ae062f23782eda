/*
 * Signs a user in through AccountTestBase, then checks that assigning by that user's auth token
 * makes AccountAuth emit a restart event whose account carries premium info. The listener
 * subscribes to the event stream before assignAccount is called, and the test fails if no such
 * event arrives within ten seconds.
 */
package pl.meltadex.app.sync

import app.account.AccountAuth
import app.auth.AuthEvent
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An order assigned to the signed-in account (PremiumRepository.verifySubscription) hands on its premium info. */
@RunWith(RobolectricTestRunner::class)
class AssignAccountTest : AccountTestBase() {

    @Test
    fun assigningReloadsTheAccountsPremiumInfo() = runBlocking {
        val user = signIn("buyer")
        // UNDISPATCHED runs the block up to its first suspension at once, so it is already
        // collecting when assignAccount runs and cannot miss the event.
        val event = async(start = CoroutineStart.UNDISPATCHED) {
            AccountAuth.authEventStream().filterIsInstance<AuthEvent.AuthEventRestart>().first()
        }
        AccountAuth.assignAccount(user.authToken)
        // withTimeout throws after 10 000 ms, ending the test instead of waiting forever.
        assertNotNull(withTimeout(10_000) { event.await() }.account.premiumInfo)
    }
}

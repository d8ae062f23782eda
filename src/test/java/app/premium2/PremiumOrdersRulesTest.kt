/*
 * Checks the order rules directly with fixed times. buildPremiumState picks the current order from
 * a PremiumInfoEntity. isActive and isTrialOrLifetime judge one PremiumOrderEntity at a given
 * time, and selectRelevantOrders filters a list. The order and info helpers fill the positional
 * constructors, so each test states only the fields it varies.
 */
package app.premium2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that decide which order is current and whether it is active (PremiumOrdersKt, PremiumOrderEntity). */
@RunWith(RobolectricTestRunner::class)
class PremiumOrdersRulesTest {

    /**
     * A fixed clock in milliseconds makes the results independent of when the tests run; day is 24
     * × 60 × 60 × 1000.
     */
    private val now = 1_700_000_000_000L
    private val day = 86_400_000L

    private fun order(
        id: Long, expiresAt: Long, verified: Boolean = true, renew: Boolean? = false, type: Int = 1,
        trialExpiresAt: Long = 0, paymentIssue: Boolean = false, token: String? = "t$id", updatedAt: Long = now,
    ) = PremiumOrderEntity(id, "premium_1_year_subs_google", type, 9.99, expiresAt, trialExpiresAt, 0, renew, null,
        paymentIssue, verified, "premium_1_year_subs_google", token, null, updatedAt)

    private fun info(platform: List<PremiumOrderEntity> = emptyList(), account: List<PremiumOrderEntity> = emptyList()) =
        PremiumInfoEntity(platform, account, false, true, true, 0L, now)

    @Test
    fun anUnverifiedPurchaseIsCurrentAndHidesAVerifiedActiveOrder() {
        val state = PremiumOrdersKt.buildPremiumState(
            info(platform = listOf(order(2, 0, verified = false, renew = null)), account = listOf(order(1, now + day))), null, now, false)
        assertEquals(2L, state.currentOrder!!.orderId)
        assertFalse(state.hasActiveOrder())
    }

    @Test
    fun anActiveOrderWinsOverAnExpiredOneAndTheLatestExpiryAmongActive() {
        val expired = order(1, now - 30 * day)
        val soon = order(2, now + day)
        val later = order(3, now + 10 * day)
        // The list is unsorted, so the pick cannot come from position. Order 3, with ten days
        // left, must win over order 2 with one day and over the expired order 1.
        val state = PremiumOrdersKt.buildPremiumState(info(account = listOf(expired, later, soon)), null, now, false)
        assertEquals(3L, state.currentOrder!!.orderId)
        assertTrue(state.hasActiveOrder())
        assertNull(PremiumOrdersKt.buildPremiumState(info(), null, now, false).currentOrder)
    }

    @Test
    fun nowIsTheStoredRefreshTimeNotTheClock() {
        val stored = PremiumInfoEntity(emptyList<PremiumOrderEntity>(), listOf(order(1, now + day)), false, true, true, 0L, now)
        assertTrue(PremiumOrdersKt.`buildPremiumState$default`(stored, null, 0L, false, 2, null).hasActiveOrder())
        // Two days after now the one-day order has expired, and with renew false there is no
        // grace, so nothing is active.
        assertFalse(PremiumOrdersKt.buildPremiumState(stored, null, now + 2 * day, false).hasActiveOrder())
    }

    @Test
    fun aRenewingOrderStaysActiveForSevenDaysOfGraceOnly() {
        // Grace worked through: a renewing order that expired 3 days ago is still active, but one
        // that expired 8 days ago is not. A payment issue, renew false or an unverified order each
        // rule grace out.
        assertTrue(order(1, now - 3 * day, renew = true).isActive(now))
        assertFalse(order(1, now - 8 * day, renew = true).isActive(now))
        assertFalse(order(1, now - 3 * day, renew = true, paymentIssue = true).isActive(now))
        assertFalse(order(1, now - 3 * day, renew = false).isActive(now))
        assertFalse(order(1, now + day, verified = false, renew = true).isActive(now))
        // the server's renew flag must be known before grace can be judged
        assertTrue(runCatching { order(1, now - 3 * day, renew = null).isActive(now) }.isFailure)
    }

    @Test
    fun trialIsAnInternalTrialOrASubscriptionInItsTrialTime() {
        assertTrue(order(1, now + day, type = 3).isTrialOrLifetime(now))
        // The trial end is exclusive: now + 1 counts as in trial, exactly now does not.
        assertTrue(order(1, now + day, trialExpiresAt = now + 1).isTrialOrLifetime(now))
        assertFalse(order(1, now + day, trialExpiresAt = now).isTrialOrLifetime(now))
        // Type 2 is expected to be neither, even with a trial end a day ahead.
        assertFalse(order(1, now + day, type = 2, trialExpiresAt = now + day).isTrialOrLifetime(now))
    }

    @Test
    fun onlyUnexpiredOrdersAreKeptOrElseTheLatestExpiredOne() {
        val old = order(1, now - 20 * day)
        val newer = order(2, now - 10 * day)
        val active = order(3, now + day)
        // When any order is unexpired, only the unexpired ones are kept. When none is, only the
        // latest expired one is kept: newer at −10 days beats old at −20.
        assertEquals(listOf(active), PremiumOrdersKt.selectRelevantOrders(listOf(old, active, newer), now))
        assertEquals(listOf(newer), PremiumOrdersKt.selectRelevantOrders(listOf(old, newer), now))
        assertTrue(PremiumOrdersKt.selectRelevantOrders(emptyList<PremiumOrderEntity>(), now).isEmpty())
    }
}

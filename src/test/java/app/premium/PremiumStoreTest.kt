/*
 * Drives premium code through the objects Koin provides, against BackendRule's server. The first
 * test feeds a purchase straight into the store's billing listener. It then polls the repository's
 * state flow until that purchase is the current order, and checks that the order stayed unverified
 * and not premium. The second test writes a PremiumInfoEntity with PremiumDataCodec into an okio
 * Buffer, checks the leading int and reads the entity back. It also checks that an unknown leading
 * int is refused.
 */
package app.premium

import androidx.datastore.core.CorruptionException
import app.premium2.PremiumDataCodec
import app.premium2.PremiumInfoEntity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import kotlinx.coroutines.runBlocking
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import pl.meltadex.stub.BackendRule
import premium.PremiumFeatures

/** The Play store source, the backend and the saved state as Koin builds them (Play Store absent). */
@RunWith(RobolectricTestRunner::class)
class PremiumStoreTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun aPurchaseAnsweredByTheTestIsRefusedAtVerificationAndStaysNotPremium() {
        val repository = KoinJavaComponent.get<PremiumRepository>(PremiumRepository::class.java)
        // The cast at the listener call works only because this object also implements
        // PurchasesUpdatedListener, the entry point for billing results.
        val store = KoinJavaComponent.get<PremiumRepository2>(PremiumRepository2::class.java)
        // only this test makes billing answer a purchase
        val purchase = Purchase("""{"orderId":"GPA.1","productId":"premium_subs_google","purchaseToken":"tok-1","purchaseState":1,"autoRenewing":true}""", "sig")
        // An OK result makes the listener treat the purchase list as a successful update.
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        (store as PurchasesUpdatedListener).onPurchasesUpdated(ok, listOf(purchase))

        // the repository sends it to /payment/verify.json, which refuses (402): it stays an unverified draft
        val end = System.currentTimeMillis() + 15_000
        // Polls every 50 ms for up to 15 s. On timeout the loop just ends and the assertions below
        // fail instead, or the !! throws if the flow still holds null.
        while (repository.getPremiumStateFlow().value?.currentOrder?.purchaseToken != "tok-1" && System.currentTimeMillis() < end) {
            Thread.sleep(50)
        }
        val state = repository.getPremiumStateFlow().value!!
        assertFalse(state.currentOrder!!.isVerified)
        assertFalse(state.hasActiveOrder())
        assertFalse(PremiumFeatures.INSTANCE.isPremium)
    }

    @Test
    fun savedStateFallsBackToBase64WithoutTheKeyStoreAndReadsBack() = runBlocking {
        val info = PremiumInfoEntity(emptyList<app.premium2.PremiumOrderEntity>(), emptyList<app.premium2.PremiumOrderEntity>(), true, true, false, 5L, 7L)
        val buffer = Buffer()
        PremiumDataCodec.INSTANCE.writeTo(info, buffer)
        // SDK 35 asks AndroidKeyStore for the key; it is absent here, so encryption fails over
        assertEquals(60418, buffer.copy().readInt())
        assertEquals(info, PremiumDataCodec.INSTANCE.readFrom(buffer))
        val unknown = Buffer().writeInt(1).writeUtf8("{}")
        // runCatching keeps the thrown exception so its type can be checked: a leading int the
        // codec does not know must give DataStore's CorruptionException.
        assertTrue(runCatching { PremiumDataCodec.INSTANCE.readFrom(unknown) }.exceptionOrNull() is CorruptionException)
    }
}

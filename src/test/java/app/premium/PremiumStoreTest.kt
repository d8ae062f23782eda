package app.premium

import androidx.datastore.core.CorruptionException
import app.premium2.PremiumDataCodec
import app.premium2.PremiumInfoEntity
import app.premium2.PremiumOrdersKt
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import pl.meltadex.stub.BackendServer
import pl.meltadex.shared.BillingError
import premium.mapping.PremiumOrderApi

/** The Play store source, the backend and the saved state as Koin builds them (Play Store absent). */
@RunWith(RobolectricTestRunner::class)
class PremiumStoreTest {

    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer(0).start()
        System.setProperty("meltadex.backend", server.url)
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("meltadex.backend")
    }

    @Test
    fun productsFailWithABillingErrorWithoutThePlayStore() = runBlocking {
        val store = KoinJavaComponent.get<OrdersSource>(OrdersSource::class.java)
        val error = runCatching { store.loadProducts(false) }.exceptionOrNull()
        assertTrue(error is BillingError)
    }

    @Test
    fun aPurchaseFromTheStoreIsRefusedAtVerificationAndStaysNotPremium() = runBlocking {
        val store = KoinJavaComponent.get<OrdersSource>(OrdersSource::class.java)
        // only this test makes billing answer a purchase
        val purchase = Purchase("""{"orderId":"GPA.1","productId":"premium_subs_google","purchaseToken":"tok-1","purchaseState":1,"autoRenewing":true}""", "sig")
        (store as PurchasesUpdatedListener).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), listOf(purchase))
        val order = store.ordersFlow().first().single()
        assertEquals("tok-1", order.purchaseToken)

        val api = KoinJavaComponent.get<PremiumOrderApi>(PremiumOrderApi::class.java)
        val refused = runCatching { api.verifySubscription(order.subscriptionId, order.purchaseToken, null) }.exceptionOrNull()
        assertEquals("http response error, status=402", refused!!.message)

        val draft = SubscriptionOrderMapping.toPremiumOrderDraft(order)
        val info = PremiumInfoEntity(listOf(draft), emptyList<app.premium2.PremiumOrderEntity>(), false, true, true, 0L, System.currentTimeMillis())
        assertFalse(PremiumOrdersKt.buildPremiumState(info, null, info.refreshedAt, false).hasActiveOrder())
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
        assertTrue(runCatching { PremiumDataCodec.INSTANCE.readFrom(unknown) }.exceptionOrNull() is CorruptionException)
    }
}

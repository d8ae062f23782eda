/*
 * Connects the Play billing client to the app's premium repository. It queries subscription
 * offers, maps store purchases to SubscriptionOrder lists and starts the purchase flow. The
 * current orders live in ordersState. They are reloaded when the connector reports CONNECTED, when
 * the process resumes, and are replaced directly when purchase updates arrive. Purchase failures
 * and cancellations are pushed to purchaseEvents. syncPurchases must finish before
 * launchPurchaseFlow, because it fills subscriptionProductsExtras. loadCounter is shared by
 * refreshOrders, loadProducts and onPurchasesUpdated, so a background refresh only runs while
 * nothing else holds it.
 */
package app.premium

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.analytics.FeatureFlags
import app.analytics.PropertyBuilder
import app.context.AppContext
import app.core.Logger
import app.core.ConcurrencyKt.currentThreadName
import app.premium.BillingLabels.billingErrorMessage
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchaseHistory
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import pl.meltadex.shared.BillingError
import pl.meltadex.shared.PurchaseCancelledError
import java.util.concurrent.atomic.AtomicInteger

/**
 * Acts as its own purchase listener and process lifecycle observer, so store callbacks and
 * foreground events both arrive in this instance.
 */
internal class PremiumGooglePlayStoreDataSource(appContext: AppContext, private val externalScope: CoroutineScope) : KoinComponent, DefaultLifecycleObserver, PremiumRepository2, PurchasesUpdatedListener {
    companion object

    /**
     * The connector gets this instance as its PurchasesUpdatedListener, so every purchase result
     * is delivered to onPurchasesUpdated.
     */
    private val billingClient = BillingClientConnector(appContext, externalScope, this)

    /**
     * Stays null until the first successful reload or purchase update; ordersFlow filters the null
     * out, so collectors get nothing before then.
     */
    private val ordersState = MutableStateFlow<List<SubscriptionOrder>?>(null)

    /**
     * With one extra slot and DROP_OLDEST, tryEmit never suspends or fails, but a slow collector
     * sees only the newest event, and events emitted with no collector are lost.
     */
    private val purchaseEvents = MutableSharedFlow<PurchaseAction>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    // non-zero while orders are being loaded or shortly after a purchase update
    private val loadCounter = AtomicInteger()

    init {
        Logger.info("[PREMIUM] PremiumGooglePlayStoreDataSource, init(), thread=${currentThreadName()}")
        externalScope.launch {
            // Adding a lifecycle observer has to happen on the main thread, hence the switch from
            // externalScope's dispatcher.
            withContext(Dispatchers.Main) {
                // live updates
                ProcessLifecycleOwner.get().lifecycle.addObserver(this@PremiumGooglePlayStoreDataSource)
            }
        }

        // auto refresh orders
        externalScope.launch {
            // Read with .value in onResume, so it holds a current state; every transition into
            // CONNECTED, including after reconnect(), triggers a reload.
            billingClient.connectionState
                .collect { state ->
                    if (state == BillingClient.ConnectionState.CONNECTED) {
                        refreshOrders()
                    }
                }
        }
    }

    /**
     * Resolved through Koin on first access, which happens in syncPurchases.
     */
    private val settingsLazy = inject<FeatureFlags>()

    private val settings: FeatureFlags
        get() = settingsLazy.value

    /**
     * Keyed by OfferDetails.id. Only syncPurchases assigns it, so reading it before a sync throws.
     */
    private lateinit var subscriptionProductsExtras: Map<String, SubscriptionProductExtras>

    override fun premiumInfoFlow(): Flow<PurchaseAction>
            = purchaseEvents.asSharedFlow()

    /**
     * Builds the catalog from feature flags, queries product details, keeps one entry per usable
     * offer and returns their OfferDetails; any inconsistency is reported and thrown as
     * BillingError.
     */
    override suspend fun syncPurchases(isTrialUsed: Boolean): List<OfferDetails> {
        Logger.info("[PREMIUM] PremiumGooglePlayStoreDataSource::loadSubscriptionProducts(), isTrialUsed=$isTrialUsed, thread=${currentThreadName()}")

        val plansEnabled = settings.isEnabled("subs_plans_enabled")

        // Trial offers are only considered when plans are on, the user has not used a trial and
        // the trial flag is set.
        val enableTrial = plansEnabled &&
                !isTrialUsed &&
                settings.isEnabled("subs_trial_enabled")

        // Plans mode queries one product whose base plans map to extras ids; legacy mode queries
        // two products with no trial offers. Example: base plan "p1y" maps to
        // "offline1year_subscription".
        val (productIds, productsExtras, productTrialIds) = if (plansEnabled) {
            Triple(
                listOf("premium_subs_google"),
                mapOf(
                    "premium-1-month-subs-google" to "premium_1_month_subs_google",
                    "premium-1-year-subs-google" to "premium_1_year_subs_google"
                ),
                listOf("premium-1-month-subs-trial-google", "premium-1-year-subs-trial-google")
            )
        } else {
            Triple(
                listOf("offline1months_subscription", "offline1year_subscription"),
                mapOf(
                    "p1m" to "offline1months_subscription",
                    "p1y" to "offline1year_subscription"
                ),
                emptyList<String>()
            )
        }

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    productIds.map { productId ->
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    }
                )
                .build()

        val queryProductDetailsResult = billingClient.getConnectedBillingClient().queryProductDetails(queryProductDetailsParams)

        Logger.info("[PREMIUM] PremiumGooglePlayStoreDataSource::loadSubscriptionProducts(), $queryProductDetailsResult")

        return if (queryProductDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // The !! and explicit throws below all raise NullPointerException, which the catch
            // turns into a single BillingError.
            val validProducts = try {
                val productDetailsList =
                    queryProductDetailsResult.productDetailsList!!
                        .asSequence()
                        .filter { p ->
                            p.productId in productIds
                        }
                        .map { p ->
                            // trial offers are used only when all of them are available
                            val offer = p.subscriptionOfferDetails
                                ?.filter { o -> enableTrial && o.offerId in productTrialIds }
                                ?.takeIf { it.isNotEmpty() && it.size == productTrialIds.size }
                                ?: p.subscriptionOfferDetails?.filter { o -> o.offerId !in productTrialIds }
                                ?: throw NullPointerException("no subscription offers")

                            offer.map { ofr ->
                                Pair(p, ofr)
                            }
                        }
                        .flatten()
                        .map { (p, ofr) ->
                            val offer = ofr.takeIf { it.basePlanId in productsExtras.keys }
                                ?: throw NullPointerException("no subscription offer details")

                            // Only the first pricing phase's formatted price reaches OfferDetails.
                            val pricingPhase = offer.pricingPhases.pricingPhaseList.firstOrNull()
                                ?: throw NullPointerException("no pricing phase")

                            val productExtra = productsExtras[offer.basePlanId]!!

                            val offerDetails = OfferDetails(
                                productExtra,
                                pricingPhase.formattedPrice,
                                offer.offerId in productTrialIds
                            )

                            Logger.info("[PREMIUM] offerDetails, offer_id=${offer.offerId}, base_plan_id=${offer.basePlanId}")

                            SubscriptionProductExtras(offerDetails, p, offer.offerToken)
                        }
                        .associateBy { it.offerDetails.id }

                // Assigned before the size check, so a failing check still leaves this map
                // replaced.
                subscriptionProductsExtras = productDetailsList

                productDetailsList
            } catch (e: NullPointerException) {
                val err = BillingError("query products failed","invalid products, ${e.message}")
                handleError(err, logException = false)
                throw err
            }

            // Example: legacy mode expects two entries; if the store returns only one of the two
            // products, 1 differs from 2 and the whole sync fails.
            if (validProducts.size != productsExtras.size) {
                val err = BillingError("query products failed","invalid products, ${queryProductDetailsResult.productDetailsList?.map { it.productId }}")
                handleError(err, logException = false)
                throw err
            }

            return subscriptionProductsExtras.values.map { p ->
                p.offerDetails
            }
        } else {
            val err = BillingError("query products failed",billingErrorMessage(queryProductDetailsResult.billingResult))
            handleError(err, logException = false)
            throw err
        }
    }

    /**
     * Fire-and-forget reload of current purchases into ordersState; concurrent calls collapse into
     * one load.
     */
    private fun refreshOrders() {
        Logger.info("[PREMIUM] PremiumGooglePlayStoreDataSource::refreshOrders(), thread=${currentThreadName()}, counter=${loadCounter.get()}")

        externalScope.launch {
            if (loadCounter.getAndIncrement() == 0) {
                try {
                    // If ordersState changed while loading, for example from a purchase update,
                    // compareAndSet fails, so the store is queried again rather than overwriting
                    // the newer value with the result read before it.
                    while (true) {
                        val oldValue = ordersState.value
                        try {
                            val newValue = loadProducts()
                            if (ordersState.compareAndSet(oldValue, newValue)) {
                                break
                            }
                        } catch (e: BillingError) {
                            Logger.logThrowableWithMessage(e, "cannot refresh premium orders")
                            break
                        }
                    }
                } finally {
                    // Runs even on cancellation, so the counter cannot stay raised and block later
                    // refreshes.
                    loadCounter.decrementAndGet()
                }
            } else {
                loadCounter.decrementAndGet()
            }
        }
    }

    /**
     * Returns active subscriptions without touching ordersState. Raising loadCounter for its
     * duration makes refreshOrders calls that start meanwhile skip.
     */
    override suspend fun loadProducts(): List<SubscriptionOrder> {
        loadCounter.incrementAndGet()
        try {
            Logger.info("[PREMIUM] PremiumGooglePlayStoreDataSource::loadOrders(), thread=${currentThreadName()}")

            val queryPurchasesParams =
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()

            val queryPurchasesResult = billingClient.getConnectedBillingClient().queryPurchasesAsync(queryPurchasesParams)

            Logger.info("[PREMIUM] PremiumGooglePlayStoreDataSource::loadOrders(), result=$queryPurchasesResult")

            return if (queryPurchasesResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                queryPurchasesResult.purchasesList.map { purchase ->
                    SubscriptionOrder(
                        /* id = */ purchase.products[0],
                        /* token = */ purchase.purchaseToken,
                        /* isAutoRenewing = */ purchase.isAutoRenewing
                    )
                }
            } else {
                // Reported through handleError before being thrown, so a disconnect triggers a
                // reconnect even if the caller ignores the error.
                throw BillingError("query purchases failed", billingErrorMessage(queryPurchasesResult.billingResult)).also {
                    handleError(it, logException = false)
                }
            }
        } finally {
            loadCounter.decrementAndGet()
        }
    }

    /**
     * Reads purchase history, passing null for isAutoRenewing; a null record list yields an empty
     * list.
     */
    override suspend fun fetchOrders(): List<SubscriptionOrder> {
        Logger.info("[PREMIUM] PremiumGooglePlayStoreDataSource::loadHistoricOrders(), thread=${currentThreadName()}")
        val queryPurchaseHistoryParams = QueryPurchaseHistoryParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()

        val result = billingClient.getConnectedBillingClient().queryPurchaseHistory(queryPurchaseHistoryParams)

        Logger.info("[PREMIUM] PremiumGooglePlayStoreDataSource::loadHistoricOrders(), result=$result")

        return if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            return result.purchaseHistoryRecordList?.map { p ->
                SubscriptionOrder(p.products[0], p.purchaseToken, null)
            } ?: emptyList()
        } else {
            throw BillingError("query purchase history failed",billingErrorMessage(result.billingResult)).also {
                handleError(it, logException = false)
            }
        }
    }

    /**
     * ProcessLifecycleOwner resumes when the app comes to the foreground. When not connected, the
     * connection-state collector does the refresh once CONNECTED is reached.
     */
    override fun onResume(owner: LifecycleOwner) {
        Logger.info("[PREMIUM] PremiumGooglePlayStoreDataSource::onResume(), thread=${currentThreadName()}")
        if (billingClient.connectionState.value == BillingClient.ConnectionState.CONNECTED) {
            refreshOrders()
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        Logger.info("[PREMIUM] PremiumGooglePlayStoreDataSource::onPurchasesUpdated(), $billingResult, thread=${currentThreadName()}, $purchases")

        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (!purchases.isNullOrEmpty()) {
                    purchases.forEach {
                        Analytics.instance.track(
                            AnalyticsEvent.PURCHASE_ACCESS_TO_MAPS_SUCCESS,
                            PropertyBuilder.ofPairs(
                                "order_id" to it.orderId,
                                "subscription_id" to it.products[0],
                                "subscriptions_count" to purchases.size
                            )
                        )
                    }

                    // Replaces the orders with only the purchases in this update rather than
                    // merging them with existing orders; retries until no concurrent writer
                    // intervened.
                    while (true) {
                        val oldValue = ordersState.value
                        val newValue = purchases.map { p ->
                            SubscriptionOrder(/* id = */ p.products[0], /* token = */ p.purchaseToken, /* isAutoRenewing = */ p.isAutoRenewing)
                        }

                        if (ordersState.compareAndSet(oldValue, newValue)) {
                            break
                        }
                    }
                } else {
                    // An OK result with no purchases is only logged and tracked; no event reaches
                    // purchaseEvents.
                    handleError(BillingError("cannot process purchases","empty purchase list"), logException = true)
                }
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // handleError tracks a cancellation event for this error type, and collectors get
                // ACKNOWLEDGE_FAILED.
                PurchaseCancelledError("cannot process purchases").also {
                    handleError(it, logException = false)
                    purchaseEvents.tryEmit(PurchaseAction.ACKNOWLEDGE_FAILED(it))
                }
            }

            // No event is emitted here; the reload is expected to pick up the subscription the
            // store says is already owned.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                handleError(BillingError("cannot process purchases",billingErrorMessage(billingResult)), logException = true)
                refreshOrders()
            }

            else -> {
                BillingError("cannot process purchases",billingErrorMessage(billingResult)).also {
                    handleError(it, logException = true)
                    purchaseEvents.tryEmit(PurchaseAction.ACKNOWLEDGE_FAILED(it))
                }
            }
        }

        // Runs for every response code. For 500 ms, any refreshOrders coroutine that checks the
        // counter sees it non-zero and skips, so onResume after the purchase dialog closes does
        // not reload right away.
        loadCounter.incrementAndGet()
        externalScope.launch {
            try {
                delay(500)
            } finally {
                loadCounter.decrementAndGet()
            }
        }
    }

    /**
     * Only starts the store UI; the actual outcome arrives later in onPurchasesUpdated.
     */
    override suspend fun launchPurchaseFlow(
        activity: Activity,
        offerDetails: OfferDetails
    ) {
        Logger.info("[PREMIUM] PremiumGooglePlayStoreDataSource::launchPurchaseFlow(), thread=${currentThreadName()}, $offerDetails")

        // Looks up the offer cached by the last syncPurchases; an id from an older sync may be
        // missing here.
        val productDetails = subscriptionProductsExtras[offerDetails.id]

        if (productDetails == null) {
            BillingError("cannot launch billing flow","invalid data").also {
                handleError(it, logException = true)
                purchaseEvents.tryEmit(PurchaseAction.ACKNOWLEDGE_FAILED(it))
            }

            return
        }

        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails.productDetails)
                .setOfferToken(productDetails.offerToken)
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        val billingResult = billingClient.getConnectedBillingClient().launchBillingFlow(activity, billingFlowParams)

        Logger.info("[PREMIUM] PremiumGooglePlayStoreDataSource::launchPurchaseFlow(), $billingResult, thread=${currentThreadName()}")

        // A failed launch is only logged and tracked here; unlike the missing-offer case, no
        // ACKNOWLEDGE_FAILED is emitted.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            handleError(BillingError("cannot launch billing flow", billingErrorMessage(billingResult)), logException = true)
        }
    }

    /**
     * Sends each error down one of three paths. A reason exactly equal to the disconnect text
     * reconnects and tracks nothing. Otherwise cancellations and other errors are tracked as
     * separate analytics events.
     */
    private fun handleError(error: BillingError, logException: Boolean) {
        if (logException) {
            Logger.logThrowableWithMessage(error, "billing client error")
        }

        if (error.reason == "Service disconnected.") {
            billingClient.reconnect()
        } else if (error is PurchaseCancelledError) {
            Analytics.instance.track(AnalyticsEvent.PREMIUM_PURCHASE_CANCELED, PropertyBuilder.ofPairs())
        } else {
            Analytics.instance.track(
                AnalyticsEvent.BILLING_CLIENT_FAILURE,
                PropertyBuilder.ofPairs(
                    "error_message" to error.message
                )
            )
        }
    }

    /**
     * StateFlow skips values equal to the previous one, so an unchanged reload emits nothing; the
     * initial null is hidden.
     */
    override fun ordersFlow(): Flow<List<SubscriptionOrder>>
            = ordersState.asStateFlow().filterNotNull()
}

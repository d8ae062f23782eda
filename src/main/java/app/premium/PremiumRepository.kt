/*
 * Keeps the premium subscription state by merging two order sources into one stored record and
 * publishing the derived state as a StateFlow: orders bought through the platform store, and
 * orders the server holds for the account or device. Coroutines started in init feed it. Store
 * order emissions are verified against the server, sign-in, sign-out and account changes replace
 * or re-derive the account part, and throttled refresh requests re-derive the whole state. Every
 * write to the stored record goes through updatePremiumState or refreshPremiumState. Both hold a
 * mutex shared by all instances, load the stored record, build the new one and hand both to
 * savePremiumInfo, which reports analytics, publishes and persists. When the new record is stale,
 * a background task fetches account orders again in NEVER mode, so that its own update cannot
 * start yet another refresh.
 */
package app.premium

import android.app.Activity
import app.account.AccountAuth
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.analytics.PropertyBuilder
import app.core.Logger
import app.core.NetworkUtil
import app.core.RefreshTask
import app.core.ConcurrencyKt.currentThreadName
import app.core.DeviceIdentifier
import app.premium2.PremiumDataStore
import app.premium.PremiumInfo as PremiumState
import app.premium2.PremiumInfoEntity as PremiumInfo
import app.premium2.PremiumOrderEntity as PremiumOrder
import app.premium2.PremiumOrdersKt.buildPremiumState
import app.premium2.PremiumOrdersKt.describeInfo
import app.premium2.PremiumOrdersKt.selectRelevantOrders
import app.auth.AuthEvent
import app.time.currentTime
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import pl.meltadex.shared.RuntimeError
import pl.meltadex.shared.UnauthorizedError
import pl.meltadex.shared.premium.data.network.PremiumInfoResource
import pl.meltadex.shared.premium.data.network.PremiumOrderResource
import premium.mapping.PremiumOrderApi
import premium.mapping.PremiumOrderMapper

/**
 * All long-running collectors and background loads run in externalScope, so they live exactly as
 * long as that scope.
 */
class PremiumRepository(
    private val premiumStoreDataSource: PremiumRepository2,
    private val premiumLocalDataSource: PremiumDataStore,
    private val premiumRemoteDataSource: PremiumOrderApi,
    private val externalScope: CoroutineScope,
) {
    /**
     * One named task is shared by every startRefreshTask call. The historic and initial-account
     * loads create their own tasks instead.
     */
    private val refreshTask = RefreshTask(externalScope, "REFRESH_PREMIUM_STATE")
    /**
     * Holds the timestamps sent by isRefreshAllowed. With a replay of one and DROP_OLDEST, tryEmit
     * never suspends, and a slow collector sees only the newest pending timestamp.
     */
    private val refreshRequests = MutableSharedFlow<Long>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * True only while a non-empty store emission is being verified and merged by the first init
     * coroutine. It is reset to false after each emission.
     */
    private val initialOrdersLoaded = MutableStateFlow(false)

    /**
     * Null until the first savePremiumInfo call. After that it holds the state built from the last
     * saved record.
     */
    private val premiumState = MutableStateFlow<PremiumState?>(null)
    private val premiumStateFlow: StateFlow<PremiumState?> = premiumState.asStateFlow()

    init {
        Logger.logPremium("[PREMIUM] PremiumRepository::init() thread=${currentThreadName()}")

        externalScope.launch {
            // Runs before the store orders are collected, so the one-time historic and account
            // loads are started first.
            loadInitialPremiumState()

            // Each store emission is verified against the saved orders and the server, then merged
            // into the platform part of the record.
            premiumStoreDataSource.ordersFlow().collect { subscriptions ->
                initialOrdersLoaded.update { subscriptions.isNotEmpty() }
                val result = verifyPlatformOrders(subscriptions)
                updatePremiumState(platformOrders = result.orders as List<PremiumOrder>)
                initialOrdersLoaded.update { false }
            }
        }

        externalScope.launch { // clear account orders of a logged out user
            // This runs only when nobody is signed in at start. Any saved account orders are then
            // replaced by an empty list.
            if (AccountAuth.currentAccount() == null) {
                val curPremiumInfo = premiumLocalDataSource.load()
                if (curPremiumInfo.accountOrders.isNotEmpty()) {
                    Logger.logPremium("[PREMIUM] PremiumRepository::init() clear accountOrders for logged out user, ${currentThreadName()}")
                    // A null remoteTimestamp always passes the age check in updatePremiumState. An
                    // empty list, unlike a null one, clears the saved account orders.
                    val accountPremiumInfo = PremiumInfoResource(emptyList<PremiumOrderResource>(), null, null)
                    updatePremiumState(accountPremiumInfo = accountPremiumInfo)
                }
            }

            AccountAuth.accountFlow().collect {
                // Each account emission re-derives the state with the current account and a new
                // refreshedAt. The emission is dropped while another update holds the lock.
                refreshPremiumState()
            }
        }

        externalScope.launch { // load or unload the account's orders on sign-in and sign-out
            AccountAuth.authEventStream().collect { authEvent ->
                Logger.info("[PREMIUM] PremiumRepository::init() AccountManager.getAuthEventStream().collect { $authEvent }, ${currentThreadName()}")
                // Events of other types pass through the when with no effect. A restart applies
                // the account's premium info only when the account carries one, and passes RESTART
                // on to startRefreshTask.
                when (authEvent) {
                    is AuthEvent.AuthEventRestart -> {
                        // load user account
                        authEvent.account.premiumInfo?.let { updatePremiumState(accountPremiumInfo = it, runMode = RefreshTask.RestartReason.RESTART) }
                    }
                    is AuthEvent.AuthEventLogout -> {
                        // unload user account by passing an empty order list
                        updatePremiumState(accountPremiumInfo = PremiumInfoResource(emptyList<PremiumOrderResource>(), null, null))
                    }
                }
            }
        }

        // The refresh is dropped, not queued, when accountOrdersMutex is held.
        externalScope.launch { // refresh the premium state on refresh requests
            // scan starts with the null seed, which filterNotNull drops. After that every
            // requested time closes a window, and only windows over 5 s trigger a refresh.
            // Each window starts where the previous one ended, or at 0 when there is none. For
            // example, a previous window (1000, 4000) and timestamp 9000 give (4000, 9000).
            refreshRequests
                .scan(null) { window: Pair<Long, Long>?, timestamp: Long -> Pair(window?.second ?: 0, timestamp) }
                .filterNotNull()
                .filter { value -> value.second - value.first > 1000 * 5 }
                .collect { refreshPremiumState() }
        }
    }

    /**
     * Each argument left null keeps the stored value. Platform orders are merged with the saved
     * verified ones, and account info replaces the account orders unless it is older than the
     * saved info. runMode matters only when the result is stale.
     */
    private suspend fun updatePremiumState(
        platformOrders: List<PremiumOrder>? = null,
        accountPremiumInfo: PremiumInfoResource? = null,
        isHistoricPlatformOrdersLoaded: Boolean? = null,
        isInitialAccountOrdersLoaded: Boolean? = null,
        runMode: RefreshTask.RestartReason = RefreshTask.RestartReason.DEFAULT,
        ) {
        // The Kotlin Mutex is not reentrant. Nothing running under this lock may call
        // updatePremiumState or refreshPremiumState directly, or it would wait forever.
        accountOrdersMutex.withLock {
            Logger.logPremium("[PREMIUM] - - - - - - - - - - - - - - - - - - - - - ")
            Logger.logPremium("[PREMIUM] PremiumRepository::updatePremiumState(), runMode=$runMode, platformOrders=$platformOrders, accountPremiumInfo=$accountPremiumInfo, isHistoricPlatformOrdersLoaded=$isHistoricPlatformOrdersLoaded, isInitialAccountOrdersLoaded=$isInitialAccountOrdersLoaded, ${currentThreadName()}")

            val curPremiumInfo = premiumLocalDataSource.load()
            var newPremiumInfo = curPremiumInfo

            // Unverified saved platform orders are left out of the merge. They survive only when
            // the caller passes them in again.
            val currentPlatformOrders = curPremiumInfo.platformOrders.filter { it.isVerified }
            // Example: a saved order A expiring at 100, plus incoming A at 200 and B at 50, sorts
            // to B50, A100, A200. associateBy keeps the last order for each token, giving B50 and
            // A200. Because the sort is stable, an incoming order wins a tie in expiresAt.
            val newPlatformOrders: List<PremiumOrder>? = platformOrders?.let { orders ->
                (currentPlatformOrders + orders)
                    .sortedBy { it.expiresAt }
                    .associateBy { it.purchaseToken }.values.toList()
            }

            // Info with an older or equal timestamp is ignored. With a saved timestamp of 500,
            // incoming 500 is dropped and 600 is applied. Info with a null timestamp is always
            // applied.
            val newAccountPremiumInfo: PremiumInfoResource? = accountPremiumInfo?.let {
                val remoteTimestamp = it.remoteTimestamp
                if (remoteTimestamp != null) {
                    val curTimestamp = curPremiumInfo.remoteTimestamp
                    if (remoteTimestamp <= curTimestamp) {
                        return@let null
                    }
                }
                return@let it
            }

            // A null orders list keeps the saved account orders, while an empty list clears them.
            val newAccountOrders: List<PremiumOrder>? = newAccountPremiumInfo?.let { premiumInfo ->
                premiumInfo.orders?.map { PremiumOrderMapper.toSubscription(it as PremiumOrderResource) }
            }

            // Once true, the flag stays true. The second branch reads the passed account info even
            // when its orders were dropped as older. The third branch is false when no platform
            // orders were passed.
            val newIsTrialUsed = if (curPremiumInfo.isTrialUsed) {
                true
            } else if (accountPremiumInfo != null && accountPremiumInfo.isTrialAvailable == false) {
                true
            } else {
                newPlatformOrders?.any { it.expiresAt != 0L } ?: false
            }

            val now = currentTime().millis

            // Arguments are positional in declared order, so the inline names must match the
            // constructor. refreshedAt is set to now on every update, even when nothing else
            // changed.
            newPremiumInfo = PremiumInfo(
                /* platformOrders = */ newPlatformOrders?.let { selectRelevantOrders(it, now) } ?: newPremiumInfo.platformOrders,
                /* accountOrders = */ newAccountOrders?.let { selectRelevantOrders(it, now) } ?: newPremiumInfo.accountOrders,
                /* isTrialUsed = */ newIsTrialUsed,
                /* isHistoricPlatformOrdersLoaded = */ isHistoricPlatformOrdersLoaded ?: curPremiumInfo.isHistoricPlatformOrdersLoaded,
                /* isInitialAccountOrdersLoaded = */ isInitialAccountOrdersLoaded ?: curPremiumInfo.isInitialAccountOrdersLoaded,
                /* remoteTimestamp = */ accountPremiumInfo?.remoteTimestamp ?: curPremiumInfo.remoteTimestamp,
                /* refreshedAt = */ now,
            )

            // The result only picks the log message. The record is saved and published either way.
            val localChanged = curPremiumInfo.platformOrders != newPremiumInfo.platformOrders
                    || curPremiumInfo.accountOrders != newPremiumInfo.accountOrders
            if (!localChanged) {
                Logger.logPremium("[PREMIUM] PremiumRepository::savePremiumState() no change\n" +
                        "          val=${curPremiumInfo.let { describeInfo(it) }}")
            } else {
                Logger.logPremium("[PREMIUM] PremiumRepository::savePremiumState() changed=true\n" +
                        "          old=${curPremiumInfo.let { describeInfo(it) }}\n" +
                        "          new=${newPremiumInfo.let { describeInfo(it) }}")
            }

            savePremiumInfo(curPremiumInfo, newPremiumInfo, reason = "update")

            // The check runs on the record just saved, after the new state has been published.
            if (newPremiumInfo.isStale(AccountAuth.currentAccount(), newPremiumInfo.refreshedAt)) {
                startRefreshTask(runMode)
            }
            Logger.logPremium("[PREMIUM] PremiumRepository::updatePremiumState(), end")
        }
    }

    private suspend fun savePremiumInfo(curPremiumInfo: PremiumInfo, newPremiumInfo: PremiumInfo, reason: String) {
        Logger.logPremium("[PREMIUM] PremiumRepository::savePremiumInfo()#$reason, ${currentThreadName()}\n" +
            "          curPremiumInfo=${curPremiumInfo.let { describeInfo(it) }}\n" +
            "          newPremiumInfo=${newPremiumInfo.let { describeInfo(it) }}")

        val currentAccount = AccountAuth.currentAccount()
        // Both states are built with the current account. The comparison in
        // notifyPremiumStateChange therefore differs only through the records and their
        // refreshedAt values.
        val oldPremiumState = buildPremiumState(curPremiumInfo, currentAccount, curPremiumInfo.refreshedAt, false)
        val newPremiumState = buildPremiumState(newPremiumInfo, currentAccount, newPremiumInfo.refreshedAt, /* logOrders = */ true)
        notifyPremiumStateChange(oldPremiumState, newPremiumState)
        // The state is published before the record is persisted.
        premiumState.value = newPremiumState
        premiumLocalDataSource.save(newPremiumInfo)
    }

    private fun startRefreshTask(runMode: RefreshTask.RestartReason) {
        // r is only a tag that ties together the log lines of one refresh run.
        val r = Random.nextInt(0, 100)
        Logger.logPremium("[PREMIUM] PremiumRepository::startRefreshTask(), runMode=$runMode, r=$r, ${currentThreadName()}")
        // NEVER is passed by the refresh task's own loadOrdersInternal call, which stops
        // recursion. With no network nothing is started, and the stale record stays until the next
        // update or refresh.
        if (runMode == RefreshTask.RestartReason.NEVER || !NetworkUtil.isNetworkAvailable()) {
            return
        }
        refreshTask.run(runMode = runMode) {
            val accountToken = AccountAuth.awaitAuthToken()
            val currentAccount = AccountAuth.currentAccount()
            // Example: an account is present but awaitAuthToken returns null, so the session
            // counts as pending.
            val isAccountSessionPending = accountToken == null && currentAccount != null
            val currentPremiumInfo = premiumLocalDataSource.load()
            // When shouldRefresh returns true, the block returns true without any network call.
            if (currentPremiumInfo.shouldRefresh(currentAccount, isAccountSessionPending, currentPremiumInfo.refreshedAt)) {
                Logger.logPremium("[PREMIUM] PremiumRepository, refreshTask { }, r=$r, not is stale or will fail")
                return@run true
            }

            var isUpToDate = false
            try {
                val isNewPendingOrderVerification = currentPremiumInfo.hasUnassignedPlatformOrder(currentAccount) && accountToken != null
                // NEVER keeps the updatePremiumState call made inside from starting another
                // refresh task.
                loadOrdersInternal(accountToken, isNewPendingOrderVerification, RefreshTask.RestartReason.NEVER)
                val newPremiumInfo = premiumLocalDataSource.load()
                // The block's result is shouldRefresh on the reloaded record, or false after a
                // RuntimeError. Other exceptions propagate out of the block.
                isUpToDate = newPremiumInfo.shouldRefresh(currentAccount, isAccountSessionPending, newPremiumInfo.refreshedAt)
                Logger.logPremium("[PREMIUM] PremiumRepository, refreshTask { }, r=$r, result")
            } catch (e: RuntimeError) {
                Logger.debug("cannot refresh premium state")
            }
            isUpToDate
        }
    }

    fun syncAccountPremium(accountPremiumInfo: PremiumInfoResource) {
        // Blocks the calling thread until the lock is free and the update is done.
        runBlocking {
            updatePremiumState(accountPremiumInfo = accountPremiumInfo)
        }
    }

    suspend fun verifyOrder(order: app.premium.PremiumOrder?) {
        Logger.logPremium("[PREMIUM] PremiumRepository::verifyOrder($order)")
        // The work runs as an async in externalScope. Cancelling the caller stops only the await,
        // not the verification and merge.
        withContext(Dispatchers.IO) {
            val deferred = externalScope.async {
                // The store's purchases are verified again at the server, whatever was saved.
                val result = verifyPlatformOrders(premiumStoreDataSource.loadProducts(), forceVerify = true)
                updatePremiumState(platformOrders = result.orders as List<PremiumOrder>)
                // The merged orders, including fallbacks kept after a failed check, are saved
                // before the last verification error is thrown.
                result.error?.let { throw it }
            }
            deferred.await()
        }
    }

    /**
     * Builds one order per store subscription, plus each saved verified order the store no longer
     * reports. It then reuses or re-checks each one at the server and returns all of them with the
     * last RuntimeError. Calls are serialized by platformOrdersMutex, which is separate from
     * accountOrdersMutex.
     */
    private suspend fun verifyPlatformOrders(
        subscriptions: List<SubscriptionOrder>,
        forceVerify: Boolean = false,
    ): PlatformOrdersResult {
        platformOrdersMutex.withLock {

            Logger.logPremium("[PREMIUM] PremiumRepository::verifyPlatformOrders(), subscriptions=$subscriptions, forceVerify=$forceVerify")

            val currentPremiumInfo = premiumLocalDataSource.load()
            Logger.logPremium("[PREMIUM]     currentPremiumInfo=$currentPremiumInfo")

            val verifyErrors = mutableListOf<RuntimeError>()
            val newPlatformOrders = mutableListOf<PremiumOrder>()

            for (subscription in subscriptions) {

                val payOrder: PremiumOrder

                // The saved order is matched by purchase token whether or not it is verified. Its
                // remote renew flag is cleared and its local flag is taken from the store.
                val localOrder = currentPremiumInfo.platformOrders.firstOrNull{ it.purchaseToken == subscription.purchaseToken }?.withRenewFlags(
                    remote = null, local = subscription.isAutoRenewing,
                )

                if (localOrder != null) {
                    payOrder = localOrder
                    Logger.logPremium("[PREMIUM]     1) using local order, $localOrder")
                } else {
                    payOrder = SubscriptionOrderMapping.toPremiumOrderDraft(subscription)
                    Logger.logPremium("[PREMIUM]     1) using a new order (unverified), $payOrder")
                }

                newPlatformOrders.add(payOrder)
            }

            // Saved verified orders missing from the store list are still kept and re-checked
            // below, with their own local renew flag.
            val currentPlatformOrders =
                currentPremiumInfo
                    .platformOrders
                    .filter { it.isVerified }
                    .filter { currentOrder ->
                        subscriptions.none { it.purchaseToken == currentOrder.purchaseToken }
                    }
                    .map {
                        val order = it.withRenewFlags(remote = null, local = it.isAutoRenewingLocal)
                        Logger.logPremium("[PREMIUM]     2) using local order, $order")
                        order
                    }

            Logger.logPremium("[PREMIUM]     newPlatformOrders=$newPlatformOrders\n" +
                    "              currentPlatformOrders=$currentPlatformOrders")

            val now = currentTime().millis

            val verifiedOrders = (newPlatformOrders + currentPlatformOrders).map { order ->
                Logger.logPremium("[PREMIUM] ${!forceVerify} && ${order.isVerified} && ${!order.isStale(now)}, ${order.describeStaleness(now)}")

                // A saved order is reused only when verification is not forced, it is verified and
                // it is not stale. Otherwise it goes to the server. With forceVerify, every order
                // is re-checked.
                val localOrder = if (!forceVerify && order.isVerified && !order.isStale(now)) {
                    order
                } else {
                    null
                }
                if (localOrder != null) {
                    Logger.logPremium("[PREMIUM]     3) using saved order, $localOrder")
                    localOrder
                } else {
                    try {
                        verifySubscription(order.subscriptionId!!, order.purchaseToken!!)
                            .let {
                                // The server supplies the remote renew flag, and the local flag
                                // comes from the order being checked.
                                val remoteOrder = PremiumOrderMapper.toSubscription(it).let { o -> o.withRenewFlags(
                                    remote = o.isAutoRenewingRemote, local = order.isAutoRenewingLocal,
                                ) }
                                Logger.logPremium("[PREMIUM]     3) using remote order, $remoteOrder")
                                remoteOrder
                            }
                    } catch (e: RuntimeError) {
                        // The order is kept unchanged and the loop goes on, so one failed check
                        // does not stop the others.
                        Logger.logThrowableWithMessage(e, "cannot verify subscription")
                        verifyErrors.add(e)
                        order.also {
                            Logger.logPremium("[PREMIUM]     3) fallback to saved order on error")
                        }
                    }
                }
            }

            // the last verification error is reported
            return PlatformOrdersResult(verifiedOrders, verifyErrors.lastOrNull())
        }
    }

    private suspend fun verifySubscription(
        subscriptionId: String,
        purchaseToken: String,
    ): PremiumOrderResource {
        Logger.logPremium("[PREMIUM] PremiumRepository::verifySubscription($subscriptionId, $purchaseToken), thread=${currentThreadName()}")
        // The token may be null, and the verification request is then made without one.
        val token = AccountAuth.awaitAuthToken()
        val result = premiumRemoteDataSource.verifySubscription(subscriptionId, purchaseToken, token)
        Logger.logPremium("[PREMIUM] PremiumRepository::verifySubscription(), $result")
        // The purchase event is tracked only when the server reports a new purchase. has_trial is
        // true when trialExpiresAt is non-zero.
        if (result.isNewPurchase) {
            Analytics.instance.track(
                AnalyticsEvent.PREMIUM_PURCHASE_SUCCESS,
                PropertyBuilder.ofPairs(
                    "order_id" to result.order.orderId,
                    "product_id" to result.order.productId,
                    "has_trial" to (result.order.trialExpiresAt != 0L),
                ),
            )
        }

        // A verified order with no user attached is tied to the signed-in account, but only when a
        // token exists.
        if (result.order.isVerified && token != null && result.order.userId == null) {
            AccountAuth
                .assignAccount(token)
        }

        return result.order
    }

    /**
     * premiumAnalyticsSent lives in the companion object. The first call in the process therefore
     * always sets is_premium_active, and later calls set it only when the active status flips. At
     * most one state event is tracked per call.
     */
    private fun notifyPremiumStateChange(oldState: PremiumState, newState: PremiumState) {

        if (!premiumAnalyticsSent || oldState.hasActiveOrder() != newState.hasActiveOrder()) {
            Analytics.instance.set(
                PropertyBuilder.ofPairs("is_premium_active" to newState.hasActiveOrder()),
            )

            premiumAnalyticsSent = true
        }

        if (!oldState.hasActiveOrder() && newState.hasActiveOrder()) { // order started
            val orderId = newState.getCurrentOrder()?.orderId
            val productId = newState.getCurrentOrder()?.product?.id
            Analytics.instance.track(
                AnalyticsEvent.PREMIUM_STATE_CHANGED, PropertyBuilder.ofPairs(
                    "state" to "started",
                    "order_id" to orderId,
                    "product_id" to productId,
                ),
            )
        } else if (oldState.hasActiveOrder() && !newState.hasActiveOrder()) { // order expired
            val orderId = oldState.getCurrentOrder()?.orderId
            val productId = oldState.getCurrentOrder()?.product?.id
            Analytics.instance.track(
                AnalyticsEvent.PREMIUM_STATE_CHANGED, PropertyBuilder.ofPairs(
                    "state" to "expired",
                    "order_id" to orderId,
                    "product_id" to productId,
                ),
            )
        } else if (newState.hasActiveOrder() && oldState.getCurrentOrder()!!.orderId != newState.getCurrentOrder()!!.orderId ) { // order updated
            Analytics.instance.track(
                AnalyticsEvent.PREMIUM_STATE_CHANGED, PropertyBuilder.ofPairs(
                    "state" to "updated",
                    "old_order_id" to oldState.getCurrentOrder()!!.orderId,
                    "old_product_id" to oldState.getCurrentOrder()!!.product.id,
                    "new_order_id" to newState.getCurrentOrder()!!.orderId,
                    "new_product_id" to newState.getCurrentOrder()!!.product.id,
                ),
            )
        } else if (newState.hasActiveOrder() && oldState.getCurrentOrder()!!.orderId == newState.getCurrentOrder()!!.orderId
                && newState.getCurrentOrder()!!.isAutoRenewing && oldState.getCurrentOrder()!!.expiresAt < newState.getCurrentOrder()!!.expiresAt) { // order renewed (expiresAt extended)
            Analytics.instance.track(
                AnalyticsEvent.PREMIUM_STATE_CHANGED, PropertyBuilder.ofPairs(
                    "state" to "renewed",
                    "order_id" to newState.getCurrentOrder()!!.orderId,
                    "product_id" to newState.getCurrentOrder()!!.product.id,
                ),
            )
        }
    }

    fun getPremiumStateFlow(): StateFlow<PremiumState?> {
        return premiumStateFlow
    }

    fun observePremiumState(): Flow<PremiumState> {
        // Skips the initial null, so collectors receive only states built by savePremiumInfo.
        return premiumStateFlow.filterNotNull()
    }

    fun getInitialOrdersFlow(): StateFlow<Boolean> {
        // True while a non-empty batch of store orders is being merged.
        return initialOrdersLoaded.asStateFlow()
    }

    fun observePurchases() = premiumStoreDataSource.premiumInfoFlow()

    suspend fun getSubscriptionProducts(): List<PriceInfo> {
        Logger.logPremium("[PREMIUM] PremiumRepository::getSubscriptionProducts(), ${currentThreadName()}")
        return withContext(Dispatchers.IO) {
            try {
                // The saved isTrialUsed flag is passed to the store sync. Errors are logged and
                // rethrown to the caller.
                return@withContext premiumStoreDataSource.syncPurchases(premiumLocalDataSource.load().isTrialUsed)
                    .map { PriceInfo(it.id, it.formattedPrice, null, it.isTrial) }
            } catch (e: RuntimeError) {
                Logger.logThrowableWithMessage(e, "cannot load subscription products")
                throw e
            }
        }
    }

    suspend fun launchPurchaseFlow(
        activity: Activity,
        offer: PriceInfo,
    ) {
        Logger.logPremium("[PREMIUM] PremiumRepository::launchPurchaseFlow(), $offer")
        premiumStoreDataSource.launchPurchaseFlow(activity, OfferDetails(offer.productId, offer.price, offer.isAvailable()))
    }

    /**
     * Each store order is verified at the server in sequence. Any RuntimeError abandons the whole
     * batch and leaves isHistoricPlatformOrdersLoaded false, so the next start tries again.
     * Unverified results are dropped before the merge.
     */
    fun loadHistoricOrders() {
        RefreshTask(externalScope, "LOAD_HISTORIC_ORDERS").run {
            withContext(Dispatchers.IO) {
                try {
                    val resourceOrders: List<PremiumOrderResource> = premiumStoreDataSource.fetchOrders().map { storeOrder ->
                        verifySubscription(
                            subscriptionId = storeOrder.subscriptionId,
                            purchaseToken = storeOrder.purchaseToken,
                        )
                    }
                    val validOrders = resourceOrders.filter { it.isVerified }
                    val subscriptions = validOrders.mapNotNull { validOrder ->
                        PremiumOrderMapper.toSubscription(validOrder)
                    }
                    updatePremiumState(
                        platformOrders = subscriptions,
                        isHistoricPlatformOrdersLoaded = true
                    )
                    true
                } catch (e: RuntimeError) {
                    // ignore errors and do not modify state
                    Logger.logThrowableWithMessage(e, "cannot load historic orders")
                    false
                }
            }
        }
    }

    /**
     * Fetches the account's orders once and marks isInitialAccountOrdersLoaded. When both the
     * token and the hardware ID are null, it reports success without fetching or setting the flag,
     * so the next start runs it again.
     */
    fun loadInitialAccountOrders() {
        RefreshTask(externalScope, "LOAD_INITIAL_ACCOUNT_ORDERS").run {
            withContext(Dispatchers.IO) {
                try {
                    val authToken = AccountAuth.getAuthToken()
                    Logger.info("[PREMIUM] PremiumRepository::loadInitialAccountOrders(), authToken=${authToken?.let { "***" }}, ${currentThreadName()}")
                    val hardwareId = DeviceIdentifier.getAndroidId()
                    Logger.info("[PREMIUM] PremiumRepository::loadInitialAccountOrders(), hardwareId=$hardwareId, ${currentThreadName()}")

                    // if neither authToken nor hardware-id is set, simply return success.
                    if (authToken == null && hardwareId == null) {
                        Logger.info("[PREMIUM] PremiumRepository::loadInitialAccountOrders(), RETURN")
                        true
                    } else {
                        val accountPremiumInfoResource = try {
                            premiumRemoteDataSource.fetchAccountOrders(authToken, hardwareId)
                        } catch (e: UnauthorizedError) {
                            Logger.logThrowable(e)
                            AccountAuth.refreshToken(authToken!!)
                            premiumRemoteDataSource.fetchAccountOrders(null, hardwareId)
                        }
                        // The account result replaces the account part of the state.
                        updatePremiumState(accountPremiumInfo = accountPremiumInfoResource, isInitialAccountOrdersLoaded = true)
                        true
                    }
                } catch (e: RuntimeError) {
                    // ignore errors and do not modify state
                    Logger.logThrowableWithMessage(e, "cannot load initial account orders")
                    false
                }
            }
        }
    }

    /**
     * Each load starts only when its flag in the stored record is false. The flags are set by the
     * loads themselves on success.
     */
    private suspend fun loadInitialPremiumState() {
        Logger.logPremium("[PREMIUM] PremiumRepository::loadInitialPremiumState(), ${currentThreadName()}")
        val localPremiumInfo = premiumLocalDataSource.load()
        when {
            !localPremiumInfo.isInitialAccountOrdersLoaded -> loadInitialAccountOrders()
        }

        when {
            !localPremiumInfo.isHistoricPlatformOrdersLoaded -> loadHistoricOrders()
        }
    }

    /**
     * A failure to get the token does not stop the load, which runs with a null token. The token
     * error is thrown afterwards. An error from the load itself is thrown instead, and the token
     * error is then lost.
     */
    suspend fun loadOrders(forceRefresh: Boolean) {
        Logger.logPremium("[PREMIUM] PremiumRepository::loadOrders(), forceRefresh=$forceRefresh, ${currentThreadName()}")
        var error: RuntimeError? = null
        var accountToken: String? = null
        try {
            accountToken = AccountAuth.fetchAuthToken()
        } catch (e: RuntimeError) {
            Logger.logThrowableWithMessage(e, "cannot get auth token")
            error = e
        }
        try {
            loadOrdersInternal(accountToken = accountToken, forceRefresh = forceRefresh)
            if (error != null) {
                throw error
            }
        } catch (e: RuntimeError) {
            Logger.debug("cannot load orders")
            throw e
        }
    }

    private suspend fun loadOrdersInternal(accountToken: String?, forceRefresh: Boolean = false, runMode: RefreshTask.RestartReason = RefreshTask.RestartReason.DEFAULT) {
        Logger.logPremium("[PREMIUM] PremiumRepository::loadOrdersInternal(), forceRefresh=$forceRefresh, ${currentThreadName()}")
        withContext(Dispatchers.IO) {
            // The fetch and update run as an async in externalScope and are awaited from the IO
            // dispatcher.
            val deferred = externalScope.async {
                val accountPremiumInfo = premiumRemoteDataSource.fetchAccountOrders(accountToken, DeviceIdentifier.getAndroidId())
                updatePremiumState(accountPremiumInfo = accountPremiumInfo, runMode = runMode)
            }
            deferred.await()
        }
    }

    /**
     * Returns at once when an update holds the lock. If another caller takes the lock between the
     * check and withLock, this call waits instead.
     */
    private suspend fun refreshPremiumState() {
        if (accountOrdersMutex.isLocked) {
            return
        }
        accountOrdersMutex.withLock {
            Logger.logPremium("[PREMIUM] - - - - - - - - - - - - - - - - - - - - - ")
            Logger.logPremium("[PREMIUM] PremiumRepository::refreshPremiumState(), ${currentThreadName()}")

            val curPremiumInfo = premiumLocalDataSource.load()
            // Every field is kept except refreshedAt. savePremiumInfo rebuilds the state with the
            // current account and time, which can change it without any new orders.
            val newPremiumInfo = curPremiumInfo.copy(curPremiumInfo.platformOrders, curPremiumInfo.accountOrders, curPremiumInfo.isTrialUsed, curPremiumInfo.isHistoricPlatformOrdersLoaded, curPremiumInfo.isInitialAccountOrdersLoaded, curPremiumInfo.remoteTimestamp, /* refreshedAt = */ currentTime().millis)
            savePremiumInfo(curPremiumInfo, newPremiumInfo, reason = "refresh")

            if (newPremiumInfo.isStale(AccountAuth.currentAccount(), newPremiumInfo.refreshedAt)) {
                startRefreshTask(RefreshTask.RestartReason.DEFAULT)
            }
            Logger.logPremium("[PREMIUM] PremiumRepository::refreshPremiumState(), end")
        }
    }

    /**
     * The 5 s throttling is done by the collector in init, not here. Because of DROP_OLDEST,
     * tryEmit does not fail, so this returns true.
     */
    fun isRefreshAllowed(): Boolean {
        val now = currentTime().millis
        var emitted = false
        refreshRequests.apply {
            emitted = tryEmit(now)
        }
        return emitted
    }

    /** A copy of this order with other auto-renew flags: the server's (remote) and the store's (local). */
    private fun PremiumOrder.withRenewFlags(remote: Boolean?, local: Boolean?): PremiumOrder =
        copy(orderId, productId, productType, productPrice, expiresAt, trialExpiresAt, autoResumesAt, remote, local,
            hasPaymentIssue, isVerified, subscriptionId, purchaseToken, userId, updatedAt)

    /**
     * These are shared by every instance in the process.
     */
    companion object {
        private var premiumAnalyticsSent = false
        // Guards updatePremiumState and refreshPremiumState.
        private val accountOrdersMutex = Mutex()
        // Guards verifyPlatformOrders only. It is never held together with accountOrdersMutex.
        private val platformOrdersMutex = Mutex()
    }
}

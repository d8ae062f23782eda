package app.premium

import app.auth.AccountAuth
import app.auth.AuthEvent
import app.core.DeviceIdentifier
import app.core.Logger
import app.core.RestartReason
import app.core.currentThreadName
import app.premium2.PremiumOrderEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import pl.meltadex.shared.RuntimeError
import pl.meltadex.shared.UnauthorizedError
import pl.meltadex.shared.premium.data.network.PremiumInfoResource
import pl.meltadex.shared.premium.data.network.PremiumOrderResource
import premium.mapping.PremiumOrderMapper

internal class PremiumRepository {

    /**
     * Check the observed orders online and update our `premiumState` with the orders returned.
     */
    private class InitOrdersCollector(private val repository: PremiumRepository) : FlowCollector<List<PremiumOrderEntity>> {
        override suspend fun emit(value: List<PremiumOrderEntity>) {
            collectOrders(value)
        }

        private suspend fun collectOrders(list: List<PremiumOrderEntity>) {
            Logger.info("[PREMIUM] PremiumRepository::init() premiumStoreDataSource.observeOrders().collect { $list }")
            // The flag is raised only when there are orders to verify, and lowered after the state
            // update. For an empty list it just stays false.
            repository.initialOrdersLoaded.update { list.isNotEmpty() }
            val premiumInfoResource = repository.fetchPlatformOrders(list)
            repository.updatePremiumState(orders = premiumInfoResource.orders)
            repository.initialOrdersLoaded.update { false }
        }
    }

    private class AuthEventCollector(private val repository: PremiumRepository) : FlowCollector<AuthEvent> {
        override suspend fun emit(value: AuthEvent) {
            handleAuthEvent(value)
        }

        private suspend fun handleAuthEvent(authEvent: AuthEvent) {
            Logger.info("[PREMIUM] PremiumRepository::init() AccountManager.getAuthEventStream().collect { $authEvent }, ${currentThreadName()}")
            when (authEvent) {
                is AuthEvent.AuthEventRestart -> {
                    // load user account
                    repository.updatePremiumState(account = authEvent.account.premiumInfo, restartReason = RestartReason.RESTART)
                }
                is AuthEvent.AuthEventLogout -> {
                    // unload user account by passing an empty order list
                    repository.updatePremiumState(account = PremiumInfoResource(emptyList()))
                }
            }
        }
    }

    private class TimeWindowMapper {
        suspend fun mapWindow(window: Pair<Long, Long>?, timestamp: Long): Pair<Long, Long> {
            // Each window starts where the previous one ended, or at 0 when there is none. For
            // example, a previous window (1000, 4000) and timestamp 9000 give (4000, 9000).
            return Pair(window?.second ?: 0, timestamp)
        }
    }

    /**
     * Refresh the premium state whenever a time window is emitted.
     */
    private class TimeWindowCollector(private val repository: PremiumRepository) : FlowCollector<Pair<Long, Long>> {
        override suspend fun emit(value: Pair<Long, Long>) {
            onWindow(value)
        }

        private suspend fun onWindow(window: Pair<Long, Long>) {
            repository.refreshPremiumStateWindow()
        }
    }

    // passes on only windows longer than five seconds
    private class ThrottledFlow(private val source: Flow<Pair<Long, Long>>) : Flow<Pair<Long, Long>> {
        override suspend fun collect(collector: FlowCollector<Pair<Long, Long>>) {
            source.collect { value ->
                val delta = value.second - value.first
                // Only windows longer than 5000 are passed on. (4000, 9000) has a delta of exactly
                // 5000 and is dropped, while (4000, 9001) passes. A first window (0, t) passes
                // whenever t exceeds 5000.
                if (delta > 1000 * 5)
                    collector.emit(value)
            }
        }
    }

    private class HistoricOrdersLoader(private val repository: PremiumRepository) {
        suspend operator fun invoke(scope: CoroutineScope): Boolean {
            return try {
                // Store orders are checked one after another. A RuntimeError from any single fetch
                // aborts the whole load, so no partial result reaches the state.
                val resourceOrders: List<PremiumOrderResource> = repository.store.fetchOrders().map { storeOrder ->
                    repository.fetchSubscriptionOrder(
                        subscriptionId = storeOrder.subscriptionId,
                        purchaseToken = storeOrder.purchaseToken,
                    )
                }
                // Unverified orders are dropped, and mapNotNull also drops verified orders the
                // mapper cannot turn into a subscription.
                val validOrders = resourceOrders.filter { it.isVerified }
                val subscriptions = validOrders.mapNotNull { validOrder ->
                    PremiumOrderMapper.toSubscription(validOrder)
                }
                repository.updatePremiumState(
                    orders = subscriptions,
                    disabledUntilStateUpdate = true
                )
                // true means the state was updated. false means a RuntimeError occurred and the
                // state is unchanged.
                true
            } catch (e: RuntimeError) {
                // ignore errors and do not modify state
                Logger.logThrowableWithMessage(e, "cannot load historic orders")
                false
            }
        }
    }

    private class AccountOrdersLoader(private val repository: PremiumRepository) {
        suspend operator fun invoke(scope: CoroutineScope): Boolean {
            return try {
                val authToken = AccountAuth.getAuthToken()
                // Only a placeholder is logged in place of the token, never its value.
                Logger.info("[PREMIUM] PremiumRepository::loadInitialAccountOrders(), authToken=${authToken?.let { "***" }}, ${currentThreadName()}")
                val hardwareId = DeviceIdentifier.getAndroidId()
                Logger.info("[PREMIUM] PremiumRepository::loadInitialAccountOrders(), hardwareId=$hardwareId, ${currentThreadName()}")

                // if neither authToken nor hardware-id is set, simply return success.
                if (authToken == null && hardwareId == null) {
                    Logger.info("[PREMIUM] PremiumRepository::loadInitialAccountOrders(), RETURN")
                    true
                } else {
                    val accountPremiumInfoResource = try {
                        repository.remoteDataSource.fetchAccountOrders(authToken, hardwareId)
                    } catch (e: UnauthorizedError) {
                        Logger.logThrowable(e)
                        // After an unauthorized response, the token is refreshed and the fetch is
                        // repeated using the hardware id alone.
                        AccountAuth.refreshToken(authToken!!)
                        repository.remoteDataSource.fetchAccountOrders(null, hardwareId)
                    }
                    // The account result replaces the account part of the state, and updateTimeout
                    // is set here.
                    repository.updatePremiumState(account = accountPremiumInfoResource, updateTimeout = true)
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

/*
 * Builds one screen state for buying premium by combining five flows: the repository's premium
 * info, a local info-loading state, a local product-list state, billing errors, and a
 * pending-purchase flag from the repository. Collecting uiState starts the work, because starting
 * the info flow calls loadOrders and subscribing to the products flow calls loadProducts. The
 * public methods only write the two MutableStateFlows or emit into billingError, and combine then
 * rebuilds the state. With WhileSubscribed(5000), sharing stops 5 seconds after the last collector
 * leaves, and a new collector restarts both loads.
 */
package premium

import android.app.Activity
import app.analytics.Analytics
import app.analytics.AnalyticsEvent
import app.analytics.PropertyBuilder
import app.core.Logger
import app.core.NetworkUtil
import app.premium.PremiumOrder
import app.premium.PremiumProductDetails
import app.premium.PremiumRepository
import app.premium.PriceInfo
import app.ui.BaseViewModel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import pl.meltadex.shared.BillingError
import pl.meltadex.shared.InvalidAuthTokenError
import pl.meltadex.shared.PurchaseCancelledError
import pl.meltadex.shared.RuntimeError
import pl.meltadex.shared.UnauthorizedError
import premium.PremiumError.LOAD_PREMIUM_INFO_ERROR
import premium.PremiumError.LOAD_PREMIUM_PRODUCTS_ERROR
import premium.PremiumError.NO_INTERNET_CONNECTION_ERROR
import premium.PremiumError.PURCHASE_CANCELLED
import premium.PremiumError.PURCHASE_ERROR
import premium.PremiumError.UNAUTHORIZED_ERROR
import premium.PremiumError.VERIFY_ERROR

class PremiumViewModel(
    private val premiumRepository: PremiumRepository,
) : BaseViewModel() {

    /**
     * onStart runs each time sharing starts, so orders are reloaded on every restart, not only
     * once.
     */
    private val infoFlow = premiumRepository.observePremiumState()
        .onStart { loadOrders() }
    /**
     * Starts as loading so the screen shows a spinner until the first loadOrders finishes.
     */
    private val premiumInfoState = MutableStateFlow(PremiumInfoState(isLoading = true))
    private val productsState = MutableStateFlow(PremiumProductsResult(isLoading = true))
    /**
     * onSubscription calls loadProducts only after the subscriber is attached, so the result it
     * writes cannot be missed.
     */
    private val productsFlow = productsState
        .onSubscription { loadProducts() }
    /**
     * Replay 1 with DROP_OLDEST means tryEmit never fails, and the latest value, error or null, is
     * replayed to each new collector.
     */
    private val billingError = MutableSharedFlow<BillingError?>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Whichever source emitted last wins, so a null from consumeError hides an earlier purchase
     * error until a new purchase update arrives.
     */
    private val billingErrorFlow = merge(
        billingError,
        premiumRepository.observePurchases()
            .map { it.error }
    )
    /**
     * combine emits nothing until each of the five flows has emitted at least once.
     */
    val uiState = combine(
        infoFlow,
        premiumInfoState,
        productsFlow,
        billingErrorFlow,
        premiumRepository.getInitialOrdersFlow()
    ) { info, infoState, productsResult, billingError, hasPendingPurchase ->
            Logger.info("[PREMIUM] PremiumViewModel, combine $info, $infoState, $productsResult, $billingError, $hasPendingPurchase")
            // A pending purchase holds the screen in loading even after both loads have finished.
            val isLoading = infoState.isLoading || productsResult.isLoading || hasPendingPurchase
            // A refresh is shown only when no full loading is shown, so the two indicators never
            // appear together.
            val isRefreshing = !isLoading && infoState.isRefreshing
            // The checks run in order: a products error comes first, no error shows while products
            // load, then a billing error, then the info error. For example, loaded products, a
            // PurchaseCancelledError and LOAD_PREMIUM_INFO_ERROR give PURCHASE_CANCELLED, and the
            // info error appears only after the billing error is consumed.
            val error = when {
                productsResult.error != null -> productsResult.error
                productsResult.isLoading -> null
                billingError != null -> when (billingError) {
                    is PurchaseCancelledError -> PremiumError.PURCHASE_CANCELLED
                    else -> PremiumError.PURCHASE_ERROR
                }

                else -> infoState.error
            }
            // A trial is offered only when no product is available and the trial has not yet been
            // used.
            val shouldAddTrial = productsResult.subscriptionProducts.none { it.isAvailable() }
                    && !info.isTrialUsed
            val products = productsResult.subscriptionProducts
                // with an active order, products are kept only when that order's product type is 3
                .filter {
                    if (info.hasActiveOrder()) {
                        info.currentOrder?.product?.type == 3
                    } else true
                }
                // an order of product type 1 keeps products only while it auto-renews
                .filter {
                    val order = info.currentOrder
                    // isAutoRenewing throws for an unverified order, which keeps products shown.
                    if (order != null && order.product?.type == 1 && order.isVerified) {
                        order.isAutoRenewing
                    } else true
                }
                .map { PremiumProductDetails(it.productId, it) }
                .associateBy { it.productId }
                .let { products ->
                    if (shouldAddTrial && products.isNotEmpty()) {
                        // The trial entry is added to a copy of the map and carries no product
                        // object.
                        products.toMutableMap().apply {
                            put("1_week_trial", PremiumProductDetails("1_week_trial", null))
                        }
                    } else products
                }
            PremiumState(
                isLoading = isLoading,
                isRefreshing = isRefreshing,
                error = error,
                info = info,
                products = products
            )
        }
        .stateIn(
            scope = scope,
            started = SharingStarted.WhileSubscribed(5000),
            PremiumState(isLoading = true)
        )

    /**
     * Without this first null, billingErrorFlow would have no value until a purchase update
     * arrived, and uiState would never leave its initial value.
     */
    init {
        // just trigger billing error state
        billingError.tryEmit(null)

        Logger.info("[PREMIUM] #########################################################################")
        Logger.info("[PREMIUM] PremiumViewModel::init()")
    }

    /**
     * Clears the error at the flow that produced it and keeps that flow's loading flags. Errors
     * not listed are ignored.
     */
    fun consumeError(error: PremiumError) {
        Logger.info("[PREMIUM] PremiumViewModel::consumeError(), error=$error")
        when(error) {
            LOAD_PREMIUM_INFO_ERROR, NO_INTERNET_CONNECTION_ERROR,
            VERIFY_ERROR, UNAUTHORIZED_ERROR -> premiumInfoState.update { PremiumInfoState(it.isLoading, it.isRefreshing, error = null) }

            LOAD_PREMIUM_PRODUCTS_ERROR -> productsState.update { it.copy(error = null) }

            PURCHASE_ERROR, PURCHASE_CANCELLED -> billingError.tryEmit(null)
            else -> {}
        }
    }

    /**
     * productId must be a key in the current uiState.value.products, and its entry must hold a
     * product.
     */
    fun launchPurchaseFlow(activity: Activity, productId: String) {
        Logger.info("[PREMIUM] ---------------------------------------------------")
        Logger.info("[PREMIUM] PremiumViewModel::launchPurchaseFlow(), product=${uiState.value.products[productId]}")
        scope.launch {
            Analytics.instance.track(
                AnalyticsEvent.CLICK_BUY_PREMIUM,
                PropertyBuilder.ofPairs("product_id" to productId)
            )
            premiumRepository.launchPurchaseFlow(
                activity,
                uiState.value.products[productId]?.subscriptionProduct!!
            )
        }
    }

    /**
     * On success the info state is reset to its defaults, which clears loading, refreshing and any
     * error.
     */
    fun loadOrders(
        forceRefresh: Boolean = false,
        delay: Long = 0
    ) {
        Logger.info("[PREMIUM] ---------------------------------------------------")
        Logger.info("[PREMIUM] PremiumViewModel::loadOrders()")
        scope.launch {
            try {
                // A delay of 0 returns at once.
                kotlinx.coroutines.delay(delay)
                premiumRepository.loadOrders(forceRefresh)
                premiumInfoState.value = PremiumInfoState()
            } catch (e: RuntimeError) {
                // Auth failures map to UNAUTHORIZED_ERROR and any other RuntimeError maps to
                // LOAD_PREMIUM_INFO_ERROR. Other exception types are not caught here.
                val error = when(e) {
                    is UnauthorizedError,
                    is InvalidAuthTokenError -> UNAUTHORIZED_ERROR

                    else -> LOAD_PREMIUM_INFO_ERROR
                }
                premiumInfoState.value = PremiumInfoState(error = error)
            }
        }
    }

    /**
     * On success the list replaces the old one with loading false. On failure the list is empty
     * and the error is set.
     */
    fun loadProducts(delay: Long = 0) {
        Logger.info("[PREMIUM] ---------------------------------------------------")
        Logger.info("[PREMIUM] PremiumViewModel::loadProducts()")
        scope.launch {
            try {
                kotlinx.coroutines.delay(delay)
                val products = premiumRepository.getSubscriptionProducts()
                productsState.value = PremiumProductsResult(products, isLoading = false)
            } catch (e: RuntimeError) {
                productsState.value = PremiumProductsResult(error = LOAD_PREMIUM_PRODUCTS_ERROR)
            }
        }
    }

    /**
     * When there is no network, only the error is set and no load starts.
     */
    fun refresh() {
        Logger.info("[PREMIUM] ---------------------------------------------------")
        Logger.info("[PREMIUM] PremiumViewModel::refresh()")
        if (!NetworkUtil.isNetworkAvailable()) {
            premiumInfoState.value = PremiumInfoState(error = NO_INTERNET_CONNECTION_ERROR)
        } else {
            // This sets isRefreshing, but uiState shows it only while nothing else is loading.
            premiumInfoState.value = PremiumInfoState(isRefreshing = true)
            loadOrders(forceRefresh = true)
        }
    }

    /**
     * Only the two load errors can be retried. The other errors do nothing here.
     */
    fun retryOnError(error: PremiumError) {
        Logger.info("[PREMIUM] ---------------------------------------------------")
        Logger.info("[PREMIUM] PremiumViewModel::retryOnError(), error=$error")
        when (error) {
            LOAD_PREMIUM_INFO_ERROR -> retryLoadInfo()
            LOAD_PREMIUM_PRODUCTS_ERROR -> retryLoadProducts()
            else -> {}
        }
    }

    /**
     * Loading is shown first, then orders are force-reloaded after 1000 ms.
     */
    fun retryLoadInfo() {
        premiumInfoState.value = PremiumInfoState(isLoading = true)
        loadOrders(forceRefresh = true, delay = 1000)
    }

    fun retryLoadProducts() {
        productsState.value = PremiumProductsResult(isLoading = true)
        loadProducts(delay = 1000)
    }

    /**
     * The network check runs before analytics and loading, so an offline tap leaves only
     * NO_INTERNET_CONNECTION_ERROR. Online, success clears the state and any RuntimeError becomes
     * VERIFY_ERROR.
     */
    fun verifyOrder(order: PremiumOrder) {
        Logger.info("[PREMIUM] PremiumViewModel::verifyOrder(), order=$order")
        if (!NetworkUtil.isNetworkAvailable()) {
            premiumInfoState.value = PremiumInfoState(
                isLoading = false,
                isRefreshing = false,
                error = NO_INTERNET_CONNECTION_ERROR
            )
            return
        }

        Analytics.instance.track(
            AnalyticsEvent.CLICK_VERIFY_PURCHASE,
            PropertyBuilder.ofPairs("subscription_id" to order.subscriptionId)
        )
        premiumInfoState.value = PremiumInfoState(isLoading = true)
        scope.launch {
            try {
                premiumRepository.verifyOrder(order)
                premiumInfoState.value = PremiumInfoState()
            } catch (e: RuntimeError) {
                premiumInfoState.value = PremiumInfoState(error = VERIFY_ERROR)
            }
        }
    }

    companion object

    /**
     * Each write replaces the whole value, so fields left out fall back to false or null.
     */
    data class PremiumInfoState(
        val isLoading: Boolean = false,
        val isRefreshing: Boolean = false,
        val error: PremiumError? = null
    )

    /**
     * The default empty list means "no products" while loading and after an error.
     */
    data class PremiumProductsResult(
        val subscriptionProducts: List<PriceInfo> = emptyList(),
        val isLoading: Boolean = false,
        val error: PremiumError? = null
    )
}

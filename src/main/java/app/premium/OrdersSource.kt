package app.premium

import android.app.Activity
import kotlinx.coroutines.flow.Flow

/**
 * The store the app sells premium through: its purchases, products and billing flow.
 */
interface OrdersSource {
    /** Purchases the store holds now, on every change. */
    fun ordersFlow(): Flow<List<SubscriptionOrder>>

    /** Purchase failures and cancellations. */
    fun premiumInfoFlow(): Flow<PurchaseAction>

    suspend fun loadProducts(isTrialUsed: Boolean): List<OfferDetails>

    suspend fun loadOrders(): List<SubscriptionOrder>

    suspend fun fetchOrders(): List<SubscriptionOrder>

    suspend fun launchPurchaseFlow(activity: Activity, offerDetails: OfferDetails)
}

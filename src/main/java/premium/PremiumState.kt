package premium

import app.premium.PremiumInfo
import app.premium.PremiumProductDetails

/**
 * What the premium screen shows: loading, refreshing, an error, the user's premium info (null
 * until known) and the products on offer by product id.
 */
data class PremiumState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val error: PremiumError? = null,
    val info: PremiumInfo? = null,
    val products: Map<String, PremiumProductDetails> = emptyMap(),
)

package premium.mapping

import app.network.PremiumService
import pl.meltadex.shared.premium.data.network.PremiumInfoResource
import pl.meltadex.shared.premium.data.network.VerificationResource

/**
 * The repository's view of the backend: verify a store purchase, fetch the account's orders.
 */
class PremiumOrderApi(private val service: PremiumService) {
    suspend fun verifySubscription(subscriptionId: String, purchaseToken: String, authToken: String?): VerificationResource =
        service.verifyPayment(subscriptionId, purchaseToken, authToken)

    suspend fun fetchAccountOrders(authToken: String?, hardwareId: String?): PremiumInfoResource =
        service.fetchPremiumInfo(authToken, hardwareId)
}

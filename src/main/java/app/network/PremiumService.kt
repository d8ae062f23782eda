package app.network

import pl.meltadex.shared.premium.data.network.PremiumInfoResource
import pl.meltadex.shared.premium.data.network.VerificationResource

/**
 * The backend's premium calls.
 */
interface PremiumService {
    suspend fun verifyPayment(id: String, token: String, authToken: String?): VerificationResource

    suspend fun fetchPremiumInfo(authToken: String?, hardwareId: String?): PremiumInfoResource
}

/*
 * Holds one premium order decoded by kotlinx.serialization, mapping snake_case JSON keys onto its
 * product, price, expiry, renewal, payment-issue and verification fields.
 */
package pl.meltadex.shared.premium.data.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only purchaseToken and userId have default values, so JSON without those keys decodes them as
 * null; every other field has no default and is expected in the payload.
 */
@Serializable
data class PremiumOrderResource(
    @SerialName("order_id")
    val orderId: Long,
    @SerialName("product_id")
    val productId: String?,
    @SerialName("product_type")
    val productType: Int,
    @SerialName("product_price")
    val productPrice: Double,
    @SerialName("expires_at")
    val expiresAt: Long,
    @SerialName("trial_expires_at")
    val trialExpiresAt: Long,
    @SerialName("auto_resumes_at")
    val autoResumesAt: Long,
    @SerialName("is_auto_renewing")
    val isAutoRenewing: Boolean,
    @SerialName("has_payment_issue")
    val hasPaymentIssue: Boolean,
    @SerialName("is_verified")
    val isVerified: Boolean,
    @SerialName("subscription_id")
    val subscriptionId: String?,
    @SerialName("purchase_token")
    val purchaseToken: String? = null,
    @SerialName("user_id")
    val userId: Long? = null,
)

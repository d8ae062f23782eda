package app.premium

/**
 * A subscription product as the premium screen shows it: its price text, the price per month when
 * known, and whether the store offers it with a trial.
 */
class PriceInfo(
    val productId: String,
    val price: String,
    val monthlyPrice: String?,
    private val trialAvailable: Boolean,
) {
    fun isAvailable(): Boolean = trialAvailable

    override fun toString() = "PriceInfo(productId=$productId, price=$price, monthlyPrice=$monthlyPrice, isAvailable=$trialAvailable)"
}

package app.premium

/**
 * One store offer of a subscription: the app's product id, the store's price text, and whether it
 * starts with a trial.
 */
data class OfferDetails(val id: String, val formattedPrice: String, val isTrial: Boolean)

package app.premium

import com.android.billingclient.api.ProductDetails

/**
 * What the billing flow needs to buy an offer: the store's product details and the offer token.
 */
class SubscriptionProductExtras(
    val offerDetails: OfferDetails,
    val productDetails: ProductDetails,
    val offerToken: String,
)

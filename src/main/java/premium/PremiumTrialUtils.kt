@file:JvmName("PremiumTrialUtils")

package premium

import app.premium.PremiumProductDetails

/**
 * True when a store subscription on offer starts with a trial.
 */
fun hasTrialSubscription(products: Map<String, PremiumProductDetails>): Boolean =
    products.values.any { it.subscriptionProduct?.isAvailable() == true }

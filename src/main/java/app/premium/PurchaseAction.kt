package app.premium

import pl.meltadex.shared.RuntimeError

/**
 * What the store reports about a purchase the user started.
 */
sealed class PurchaseAction(val error: RuntimeError?) {
    class ACKNOWLEDGE_FAILED(error: RuntimeError) : PurchaseAction(error)
}

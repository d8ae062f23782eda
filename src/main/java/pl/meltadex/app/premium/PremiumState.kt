package pl.meltadex.app.premium

/**
 * Where a premium load stands: still loading, done (premium or not) or failed.
 */
class PremiumState(@JvmField val state: State) {
    enum class State { LOADING, PREMIUM, NOT_PREMIUM, ERROR }
}

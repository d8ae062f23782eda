package app.auth

import pl.meltadex.shared.premium.data.network.PremiumInfoResource

/**
 * What AccountAuth tells its listeners: a user signed in (with the premium info the login answer
 * carried, null when there was none to pass), or the account was removed.
 */
sealed class AuthEvent {
    class Account(val premiumInfo: PremiumInfoResource?)

    data class AuthEventRestart(val account: Account) : AuthEvent()

    object AuthEventLogout : AuthEvent()
}

package app.account

import account.AccountInfo
import android.accounts.AccountManager
import android.accounts.OnAccountsUpdateListener
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.auth.AuthEvent
import app.core.DeviceIdentifier
import app.core.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent
import premium.mapping.PremiumOrderApi
import pl.meltadex.app.api.User
import pl.meltadex.app.sync.AccountAuthenticator
import pl.meltadex.shared.RuntimeError
import pl.meltadex.shared.InvalidAuthTokenError

/**
 * Coroutine front over AccountAuthenticator for the Kotlin code: the current account, its changes
 * and its auth token. Token calls block on AccountManager, so they run on the IO dispatcher.
 */
object AccountAuth {

    private val events = MutableSharedFlow<AuthEvent>(extraBufferCapacity = 16)

    private val context: Context
        get() = KoinJavaComponent.get(Context::class.java)

    @JvmStatic
    fun currentAccount(): AccountInfo? =
        AccountAuthenticator.getCurrentAccount(context)?.let { AccountInfo(it.name) }

    /** The current account now and after every change of the accounts. */
    @JvmStatic
    fun accountFlow(): Flow<AccountInfo?> = callbackFlow {
        val accountManager = AccountManager.get(context)
        val listener = OnAccountsUpdateListener { trySend(currentAccount()) }
        accountManager.addOnAccountsUpdatedListener(listener, Handler(Looper.getMainLooper()), true)
        awaitClose { accountManager.removeOnAccountsUpdatedListener(listener) }
    }.distinctUntilChanged()

    @JvmStatic
    fun authEventStream(): SharedFlow<AuthEvent> = events

    /** The token of the current account, or null without an account or when none can be had now. */
    suspend fun awaitAuthToken(): String? = try {
        fetchAuthToken()
    } catch (e: InvalidAuthTokenError) {
        null
    }

    /** Null without an account; a failure to get the token is an InvalidAuthTokenError. */
    suspend fun fetchAuthToken(): String? = withContext(Dispatchers.IO) {
        try {
            AccountAuthenticator.fetchAuthToken(context)
        } catch (e: RuntimeException) {
            throw InvalidAuthTokenError("cannot retrieve auth token", e)
        }
    }

    /** The cached token only; never asks the user. */
    suspend fun getAuthToken(): String? = withContext(Dispatchers.IO) {
        AccountAuthenticator.getCurrentAccount(context)?.let {
            AccountManager.get(context).peekAuthToken(it, "auth_token:read,write")
        }
    }

    /** Drops a token the server refused, so the next request gets a fresh one. */
    suspend fun refreshToken(token: String) = withContext(Dispatchers.IO) {
        AccountAuthenticator.invalidateCurrentToken(context, token)
    }

    /**
     * Something new belongs to the signed-in account (e.g. an order): its premium info is loaded
     * again with the token and handed on as at login. A failed load only leaves the state as it is.
     */
    suspend fun assignAccount(token: String) {
        if (currentAccount() != null) {
            try {
                val premiumInfo = KoinJavaComponent.get<PremiumOrderApi>(PremiumOrderApi::class.java)
                    .fetchAccountOrders(token, DeviceIdentifier.getAndroidId())
                events.tryEmit(AuthEvent.AuthEventRestart(AuthEvent.Account(premiumInfo)))
            } catch (e: RuntimeError) {
                Logger.logThrowableWithMessage(e, "cannot load the account's premium info")
            }
        }
    }

    @JvmStatic
    fun onLogin(user: User) {
        events.tryEmit(AuthEvent.AuthEventRestart(AuthEvent.Account(user.premium)))
    }

    @JvmStatic
    fun onLogout() {
        events.tryEmit(AuthEvent.AuthEventLogout)
    }
}

package app.premium

import app.context.AppContext
import com.android.billingclient.api.b_2
import com.android.billingclient.api.h_2
import com.android.billingclient.api.j_2
import com.android.billingclient.api.s_2
import app.core.Logger
import core.currentThreadName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class BillingClientConnector(
    private val appContext: AppContext,
    private val externalScope: CoroutineScope,
    private val listener: s_2,
): h_2 {
    /**
     * Reassigned under the lock in connect() but read without it from callbacks and coroutines.
     */
    @Volatile
    private lateinit var billingClient: b_2
    private val _connectionState = MutableStateFlow(0)
    val connectionState = _connectionState.asStateFlow()

    /**
     * Doubles after each scheduled retry. It drops back to 1 s once it passes the 5 min cap.
     */
    private var reconnectDelayMs = getInitialRetryDelayMs

    init {
        Logger.info("[PREMIUM] BillingClientConnector::init(), ${this.describeState()}")
        connect()
    }

    override fun a(billingResult: j_2) {
        Logger.info("[PREMIUM] BillingClientConnector::onBillingSetupFinished(), $billingResult, isReady=${billingClient.c()}, ${describeState()}")
        _connectionState.update { billingClient.b() }

        // A result of 0 resets the backoff. Any other result schedules a delayed retry.
        if (billingResult.b() == 0) {
            reconnectDelayMs = getInitialRetryDelayMs
        } else {
            reconnectWithBackoff()
        }
    }

    override fun b() {
        Logger.info("[PREMIUM] BillingClientConnector::onBillingServiceDisconnected(), isReady=${billingClient.c()}, ${describeState()}")
        _connectionState.update { billingClient.b() }
        reconnectWithBackoff()
    }

    @Synchronized
    fun connect() {
        Logger.info("[PREMIUM] BillingClientConnector::connect()")

        // connection state 3: closed
        if (!this::billingClient.isInitialized || billingClient.b() == 3) {
            Logger.info("[PREMIUM] BillingClientConnector::connect(), reset billing client...")
            billingClient =
                b_2.e(appContext.context())
                    .b()
                    .c(listener)
                    .a()

            _connectionState.update { billingClient.b() }
        }

        // connection state 0: disconnected
        if (billingClient.b() == 0) {
            Logger.info("[PREMIUM] BillingClientConnector::connect(), startConnection(), ${describeState()}")
            billingClient.i(this)

            _connectionState.update { billingClient.b() }
        }
    }

    suspend fun getConnectedBillingClient(): b_2 {
        Logger.info("[PREMIUM] BillingClientConnector::getConnectedBillingClient(), ${describeState()}")

        // Throws TimeoutCancellationException if state 2 isn't reached in 2 s. Polling every 200
        // ms gives about 10 checks.
        withTimeout(2000L) {
            // connection state 1: connecting, 2: connected
            if (billingClient.b() != 1 && billingClient.b() != 2) {
                connect()
            }

            while (billingClient.b() != 2) {
                Logger.info("[PREMIUM] BillingClientConnector, BillingClient get(), waiting...")
                delay(BILLING_CONNECTION_DELAY)
            }
        }

        return billingClient
    }

    fun describeState() =
        "connectionState=${
            BillingLabels.connectionStateLabel(
                if (this::billingClient.isInitialized) billingClient.b() else null
            )
        }, thread=${currentThreadName()}"

    fun reconnect() {
        Logger.info("[PREMIUM] BillingClientConnector::reconnect(), ${describeState()}")
        // A manual reconnect restarts the backoff at 1 s.
        reconnectWithBackoff(resetTimeout = true)
    }

    fun reconnectWithBackoff(resetTimeout: Boolean = false) {
        Logger.info("[PREMIUM] BillingClientConnector::reconnectWithBackoff(), ${describeState()}, resetTimeout=$resetTimeout")
        // connection state 1: connecting, 2: connected
        if (billingClient.b() != 1 && billingClient.b() != 2) {
            if (resetTimeout) {
                reconnectDelayMs = getInitialRetryDelayMs
            }
            // Captured before doubling, so this launch waits the current delay, not the next one.
            val delayMs = reconnectDelayMs
            externalScope.launch {
                Logger.info("[PREMIUM] BillingClientConnector::reconnectWithBackoff(), delay($delayMs), ${describeState()}")

                delay(delayMs)

                connect()
            }
            // Retries wait 1 s, 2 s and so on up to 256 s. Doubling to 512 s passes 300 s, so the
            // next retry waits 1 s again.
            reconnectDelayMs *= 2
            if (reconnectDelayMs > getMaxRetryDelayMs) {
                Logger.info("[PREMIUM] BillingClientConnector::reconnectWithBackoff(), reset connection")
                reconnectDelayMs = getInitialRetryDelayMs
                billingClient.a()
            }
        } else {
            Logger.info("[PREMIUM] BillingClientConnector::reconnectWithBackoff(), skip...")
        }
    }

    companion object {
        private const val getInitialRetryDelayMs = 1000L
        private const val getMaxRetryDelayMs = 5 * 60 * 1000L
        private const val BILLING_CONNECTION_DELAY = 200L
    }
}

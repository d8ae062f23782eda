/*
 * Keeps one Play Billing client connected and publishes its connection state as a flow. connect()
 * builds a new client when none exists or the old one is closed, then starts connecting with this
 * object as the setup listener. The two callbacks copy the client's state into the flow and, on
 * failure or disconnect, schedule a delayed connect() on externalScope with a doubling delay held
 * in reconnectDelayMs. Suspending callers use getConnectedBillingClient(), which polls until the
 * client reports connected. Construction already starts the first connection.
 */
package app.premium

import app.context.AppContext
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.PurchasesUpdatedListener
import app.core.Logger
import app.core.ConcurrencyKt.currentThreadName
import pl.meltadex.shared.BillingError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class BillingClientConnector(
    private val appContext: AppContext,
    private val externalScope: CoroutineScope,
    private val listener: PurchasesUpdatedListener,
): BillingClientStateListener {
    /**
     * Volatile so that a client replaced inside connect() is seen by callbacks and polling
     * coroutines running on other threads.
     */
    @Volatile
    private lateinit var billingClient: BillingClient
    /**
     * Mirrors billingClient.connectionState after each step that can change it; starts at 0, the
     * disconnected value.
     */
    private val _connectionState = MutableStateFlow(0)
    val connectionState = _connectionState.asStateFlow()

    /**
     * Next retry delay: doubled after each scheduled retry, and reset to 1000 ms on successful
     * setup, on reconnect() or after passing the cap.
     */
    private var reconnectDelayMs = getInitialRetryDelayMs

    /**
     * connect() runs here, so billingClient is assigned before any method reads it without an
     * isInitialized check.
     */
    init {
        Logger.info("[PREMIUM] BillingClientConnector::init(), ${this.describeState()}")
        connect()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Logger.info("[PREMIUM] BillingClientConnector::onBillingSetupFinished(), $billingResult, isReady=${billingClient.isReady}, ${describeState()}")
        _connectionState.update { billingClient.connectionState }

        // Response code 0 means setup succeeded; any other code schedules a retry after the
        // current backoff delay.
        if (billingResult.responseCode == 0) {
            reconnectDelayMs = getInitialRetryDelayMs
        } else {
            reconnectWithBackoff()
        }
    }

    override fun onBillingServiceDisconnected() {
        Logger.info("[PREMIUM] BillingClientConnector::onBillingServiceDisconnected(), isReady=${billingClient.isReady}, ${describeState()}")
        _connectionState.update { billingClient.connectionState }
        reconnectWithBackoff()
    }

    /**
     * Synchronized so the check-then-build and check-then-start steps run as one unit for
     * concurrent callers.
     */
    @Synchronized
    fun connect() {
        Logger.info("[PREMIUM] BillingClientConnector::connect()")

        // connection state 3: closed
        if (!this::billingClient.isInitialized || billingClient.connectionState == 3) {
            Logger.info("[PREMIUM] BillingClientConnector::connect(), reset billing client...")
            // The closed client is replaced by a new one with the same purchases listener and
            // pending one-time purchases enabled.
            billingClient =
                BillingClient.newBuilder(appContext.context)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .setListener(listener)
                    .build()

            _connectionState.update { billingClient.connectionState }
        }

        // connection state 0: disconnected
        if (billingClient.connectionState == 0) {
            Logger.info("[PREMIUM] BillingClientConnector::connect(), startConnection(), ${describeState()}")
            // Only a disconnected client is started, so calls made while connecting or connected
            // leave the client as it is.
            billingClient.startConnection(this)

            _connectionState.update { billingClient.connectionState }
        }
    }

    /**
     * Returns whatever client billingClient holds once it reports connected, which may be one that
     * connect() built during the wait.
     */
    suspend fun getConnectedBillingClient(): BillingClient {
        Logger.info("[PREMIUM] BillingClientConnector::getConnectedBillingClient(), ${describeState()}")

        // Throws a BillingError if state 2 isn't reached in 2 s (a billing error, not a silent
        // cancellation). Polling every 200 ms gives about 10 checks.
        withTimeoutOrNull(2000L) {
            // connection state 1: connecting, 2: connected
            if (billingClient.connectionState != 1 && billingClient.connectionState != 2) {
                // Starts an attempt only when none is under way, so waiting callers do not restart
                // a connection in progress.
                connect()
            }

            // If the attempt fails and the state falls back to 0, this loop keeps polling until a
            // callback-driven retry connects or the timeout ends it.
            while (billingClient.connectionState != 2) {
                Logger.info("[PREMIUM] BillingClientConnector, BillingClient get(), waiting...")
                delay(BILLING_CONNECTION_DELAY)
            }
        } ?: throw BillingError("billing client not connected", describeState())

        return billingClient
    }

    /**
     * Passes null as the state before the first client is built, as happens in the log line in
     * init.
     */
    fun describeState() =
        "connectionState=${
            BillingLabels.connectionStateLabel(
                if (this::billingClient.isInitialized) billingClient.connectionState else null
            )
        }, thread=${currentThreadName()}"

    /**
     * Public retry entry point; unlike the callbacks, it restarts the backoff at 1000 ms.
     */
    fun reconnect() {
        Logger.info("[PREMIUM] BillingClientConnector::reconnect(), ${describeState()}")
        reconnectWithBackoff(resetTimeout = true)
    }

    fun reconnectWithBackoff(resetTimeout: Boolean = false) {
        Logger.info("[PREMIUM] BillingClientConnector::reconnectWithBackoff(), ${describeState()}, resetTimeout=$resetTimeout")
        // connection state 1: connecting, 2: connected
        if (billingClient.connectionState != 1 && billingClient.connectionState != 2) {
            if (resetTimeout) {
                reconnectDelayMs = getInitialRetryDelayMs
            }
            val delayMs = reconnectDelayMs
            // connect() runs later on externalScope, so this method returns at once; delayMs holds
            // the value from before the doubling below.
            externalScope.launch {
                Logger.info("[PREMIUM] BillingClientConnector::reconnectWithBackoff(), delay($delayMs), ${describeState()}")

                delay(delayMs)

                connect()
            }
            // Example: delays go 1000, 2000, 4000 up to 256000 ms; after scheduling 256000, the
            // doubled 512000 exceeds the 300000 ms cap, so the delay resets to 1000 and the
            // connection is ended.
            reconnectDelayMs *= 2
            if (reconnectDelayMs > getMaxRetryDelayMs) {
                Logger.info("[PREMIUM] BillingClientConnector::reconnectWithBackoff(), reset connection")
                reconnectDelayMs = getInitialRetryDelayMs
                // Ending the connection closes the client (state 3), so the pending connect()
                // builds a fresh client instead of restarting the old one.
                billingClient.endConnection()
            }
        } else {
            Logger.info("[PREMIUM] BillingClientConnector::reconnectWithBackoff(), skip...")
        }
    }

    companion object {
        /**
         * Backoff runs from 1 s up to a 5 minute cap; BILLING_CONNECTION_DELAY is the polling
         * interval used in getConnectedBillingClient.
         */
        private const val getInitialRetryDelayMs = 1000L
        private const val getMaxRetryDelayMs = 5 * 60 * 1000L
        private const val BILLING_CONNECTION_DELAY = 200L
    }
}

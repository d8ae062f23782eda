package pl.meltadex.app.premium

import android.content.Context
import app.analytics.EventProperties
import app.core.Logger
import app.premium.PremiumRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent
import pl.meltadex.shared.RuntimeError
import premium.PremiumFeatures

/**
 * The Java screens' and jobs' view of premium: the gate's answer, and a load of the account's
 * orders whose outcome comes back as a [PremiumState].
 */
class PremiumManager private constructor() {

    fun interface Callback {
        fun onPremiumState(state: PremiumState?)
    }

    fun isPremium(context: Context): Boolean = PremiumFeatures.INSTANCE.isPremium

    /** False when there is no repository to load with; the callback then gets nothing. */
    fun loadPremiumState(context: Context, callback: Callback): Boolean {
        val repository = KoinJavaComponent.getOrNull<PremiumRepository>(PremiumRepository::class.java) ?: return false
        val scope = KoinJavaComponent.get<CoroutineScope>(CoroutineScope::class.java, named("premiumScope"))
        callback.onPremiumState(PremiumState(PremiumState.State.LOADING))
        scope.launch {
            val state = try {
                repository.loadOrders(false)
                if (PremiumFeatures.INSTANCE.isPremium) PremiumState.State.PREMIUM else PremiumState.State.NOT_PREMIUM
            } catch (e: RuntimeError) {
                PremiumState.State.ERROR
            }
            callback.onPremiumState(PremiumState(state))
        }
        return true
    }

    fun log(context: Context, message: String, properties: EventProperties) {
        Logger.logPremium("[PREMIUM] $message $properties")
    }

    companion object {
        private val instance = PremiumManager()

        @JvmStatic
        fun getInstance(): PremiumManager = instance
    }
}

// Stands in for the ad SDK's engine (adsdk.*, the banner side of core.*), which is not served: the banner
// request and its controller, which shows core's placeholder creative in the largest fixed size asked.
package adsdk

import android.content.Context
import core.AdLoaded
import core.ConsentRepository
import core.DefaultAdController
import core.SettingsReader
import core.SettingsStore
import org.koin.core.Koin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import pl.wp.ads.api.common.GetPageViewIdImpl
import pl.wp.ads.banner.BannerAdPlacement
import kotlin.reflect.KClass

object AdsKoinContext {
    @JvmStatic fun getKoin(): Koin = core.AdsKoin.getKoin()
}

class AppContext(@JvmField val context: Context)

class AppContextDefinition(private val appContext: AppContext) : (Scope, ParametersHolder) -> AppContext {
    override fun invoke(scope: Scope, parameters: ParametersHolder) = appContext
}

interface AdController

sealed interface AdState
data object NotLoaded : AdState
data object Loaded : AdState

fun interface Reader {
    fun read(): Any?
}

class GetConfig(store: SettingsStore) : SettingsReader(store) {
    fun find(key: Any): Any? = getOrNull(key)
}

class ReadConsent(@JvmField val repository: ConsentRepository)

class Consent(@JvmField val value: String)
class CurrencyCode(@JvmField val value: String)
class HashedEmail(@JvmField val value: String)
class UserId(@JvmField val value: String)
class ConfigValue

data object ConsentSetting {
    @JvmField val KEY = this
}
data object CurrencySetting {
    @JvmField val KEY = this
}
data object HashedEmailSetting {
    @JvmField val KEY = this
}
data object UserIdSetting {
    @JvmField val KEY = this
}
data object BooleanSetting {
    @JvmField val KEY = this
}
data object ListSetting {
    @JvmField val KEY = this
}
data object ObjectSetting {
    @JvmField val KEY = this
}

interface AdaptiveSizeSpec
class AnchoredSizeSpec(val width: Int) : AdaptiveSizeSpec
class InlineSizeSpec(val width: Int, val maxHeight: Int?) : AdaptiveSizeSpec
class FixedSize(val height: Int, val width: Int)

/** A raw kotlin.time.Duration value, as the Java builder passes it. */
class RefreshInterval(@JvmField val value: Long)

interface AdListener {
    fun onAdLoadFailed()
    fun onAdReady()
}

class BannerScope
class BannerControllerScope

class BannerAdParams(
    val tagId: String,
    val fixedSizes: List<FixedSize>,
    val adaptiveSizes: List<AdaptiveSizeSpec>,
    val pageViewId: GetPageViewIdImpl?,
    val currency: Reader,
    val userId: Reader,
    val enabled: Reader,
    val configObject: Reader,
    val consent: Reader,
    val configList: Reader,
    val hashedEmail: Reader,
    val refreshInterval: RefreshInterval?,
)

class ParamsDeclaration(
    private val scope: Scope, private val params: BannerAdParams, private val secondaryTypes: List<KClass<*>>,
) : () -> Unit {
    override fun invoke() = scope.declare(params, null, secondaryTypes)
}

class ListenerDeclaration(
    private val scope: Scope, private val listener: AdListener, private val secondaryTypes: List<KClass<*>>,
) : () -> Unit {
    override fun invoke() = scope.declare(listener, null, secondaryTypes)
}

class BannerAdController(params: BannerAdParams, listener: AdListener) : AdController {
    private val size = params.fixedSizes.maxByOrNull { it.width * it.height }
    private val ad = DefaultAdController(params.tagId, size?.width ?: 0, size?.height ?: 0,
        listener::onAdReady, listener::onAdLoadFailed)
    @JvmField val loader = ad.loader
    val state: AdState get() = if (ad.state is AdLoaded) Loaded else NotLoaded

    fun bind(placement: BannerAdPlacement) = ad.bind(placement)

    fun cancel() = ad.cancel()
}

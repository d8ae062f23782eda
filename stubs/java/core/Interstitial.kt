// Stands in for the ad SDK's engine (core.*), which is not served: the interstitial request (capping, load,
// show through InterstitialModalActivity, impressions kept in SharedPreferences, events to the listener).
package core

import adsdk.AppContext
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONArray
import org.json.JSONObject
import pl.wp.ads.api.common.GetPageViewIdImpl
import pl.wp.ads.render.AdContainer
import java.util.Collections
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration

class InterstitialParamsScope
class InterstitialRequestScope

sealed interface AdLimitRule
data class AdLimit(val value: Int) : AdLimitRule
data object NoAdLimit : AdLimitRule

class CappingConfig(val limit: AdLimitRule, val reshowTime: Duration, val interCampaign: Duration)

class InterstitialParams(
    val tagId: String,
    val pageViewId: GetPageViewIdImpl?,
    val currency: ValueReader,
    val userId: ValueReader,
    val configFlag: ValueReader,
    val configItem: ValueReader,
    val consent: ValueReader,
    val configList: ValueReader,
    val hashedEmail: ValueReader,
    val capping: CappingConfig,
)

enum class InterstitialFailure { ShowWithoutLoad, AdLoadFailed, BlockedByCapping, AdAlreadyShown }
enum class InterstitialShowError { ShowWithoutLoad, AdAlreadyShown }
enum class AdEvent { ModalShown, ModalDismissed }

interface InterstitialEventsListener {
    fun onDismissed()
    fun onError(failure: InterstitialFailure)
    fun onLoaded()
    fun onShown()
}

sealed interface InterstitialEvent {
    data object Loaded : InterstitialEvent
    data object Shown : InterstitialEvent
    data object Dismissed : InterstitialEvent
    data class Failed(val failure: InterstitialFailure) : InterstitialEvent
}

/** The engine events of one request. */
class InterstitialEvents {
    val flow = MutableSharedFlow<InterstitialEvent>(extraBufferCapacity = 16)

    fun emit(event: InterstitialEvent) {
        flow.tryEmit(event)
    }
}

class InterstitialErrorEmitter(private val events: InterstitialEvents) {
    fun emit(error: InterstitialShowError) = events.emit(InterstitialEvent.Failed(InterstitialFailure.valueOf(error.name)))
}

class AdsDispatchers(@JvmField val main: CoroutineContext)

class BindEngineEventsToInterstitialListener(
    @JvmField val scope: CoroutineScope,
    @JvmField val dispatchers: AdsDispatchers,
    val events: InterstitialEvents,
    val listener: InterstitialEventsListener,
)

class BindEngineEventsTask(
    private val bind: BindEngineEventsToInterstitialListener, completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        bind.events.flow.collect { event ->
            when (event) {
                InterstitialEvent.Loaded -> bind.listener.onLoaded()
                InterstitialEvent.Shown -> bind.listener.onShown()
                InterstitialEvent.Dismissed -> bind.listener.onDismissed()
                is InterstitialEvent.Failed -> bind.listener.onError(event.failure)
            }
        }
    }
}

class SharedPreferencesStorage(context: Context, name: String) {
    private val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getString(key: String): String? = preferences.getString(key, null)
}

class ImpressionTimestamp(@JvmField val value: Long)
class InterstitialImpression(@JvmField val timestamp: ImpressionTimestamp, @JvmField val tagId: String)

class InterstitialImpressionsStorage(@JvmField val keyValueStorage: SharedPreferencesStorage) {
    /** The stored impressions, those at or after [since] when given. */
    fun readImpressions(since: ImpressionTimestamp?): List<InterstitialImpression> {
        val array = JSONArray(keyValueStorage.getString(KEY) ?: "[]")
        return (0 until array.length()).map { array.getJSONObject(it) }
            .map { InterstitialImpression(ImpressionTimestamp(it.getLong("time")), it.getString("tagId")) }
            .filter { since == null || it.timestamp.value >= since.value }
    }

    companion object {
        private const val KEY = "interstitial_impressions"

        @JvmStatic
        fun serializeImpressions(impressions: List<InterstitialImpression>): String = JSONArray(
            impressions.map { JSONObject().put("time", it.timestamp.value).put("tagId", it.tagId) }).toString()
    }
}

/** Loads an ad unless the capping of the request forbids one now. */
class LoadInterstitialAd(
    @JvmField val scope: CoroutineScope,
    @JvmField val dispatchers: AdsDispatchers,
    private val params: InterstitialParams,
    private val controller: DefaultAdController,
    private val impressions: InterstitialImpressionsStorage,
    private val events: InterstitialEvents,
) {
    fun load() {
        val now = System.currentTimeMillis()
        val capping = params.capping
        val recent = impressions.readImpressions(ImpressionTimestamp(now - capping.reshowTime.inWholeMilliseconds))
            .filter { it.tagId == params.tagId }
        val overLimit = capping.limit is AdLimit && recent.size >= capping.limit.value
        val tooSoon = recent.any { now - it.timestamp.value < capping.interCampaign.inWholeMilliseconds }
        if (overLimit || tooSoon) {
            events.emit(InterstitialEvent.Failed(InterstitialFailure.BlockedByCapping))
        } else {
            controller.loader.load()
        }
    }
}

class LoadInterstitialAdTask(private val loadAd: LoadInterstitialAd, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = loadAd.load()
}

class ShownAds {
    @JvmField val shownCreationHashes: MutableSet<String> = Collections.synchronizedSet(HashSet())
}

class TagId(@JvmField val value: String)
class OpenInterstitialModal(@JvmField val appContext: AppContext, @JvmField val scopeId: String)
class RecordInterstitialImpression(@JvmField val impressionsStorage: InterstitialImpressionsStorage, @JvmField val tagId: TagId)

class ShowInterstitialAd(
    @JvmField val adController: AdController,
    @JvmField val errorEmitter: InterstitialErrorEmitter,
    @JvmField val shownAds: ShownAds,
    @JvmField val openModal: OpenInterstitialModal,
    @JvmField val recordImpression: RecordInterstitialImpression,
)

/** Puts the loaded creative into the modal and shows its close button. */
class InterstitialPresenter(private val controller: DefaultAdController) {
    fun attach(container: AdContainer, closeButton: View) {
        controller.bind(container)
        closeButton.visibility = View.VISIBLE
    }
}

class InterstitialTracker(private val events: InterstitialEvents) {
    fun track(event: AdEvent) = events.emit(
        if (event == AdEvent.ModalShown) InterstitialEvent.Shown else InterstitialEvent.Dismissed)
}

class InterstitialAnalytics(val tracker: InterstitialTracker)

fun Window.configureModalWindow(content: ViewGroup) {
    addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    content.setBackgroundColor(Color.BLACK)
}

// Stands in for the ad SDK's engine (core.*), which is not served: the ad controller and the native ad
// request. It has no ad server: a loaded ad is a placeholder creative, a solid coloured view with the word "Ad".
package core

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import org.koin.core.scope.Scope
import pl.meltadex.app.R
import pl.wp.ads.api.common.GetPageViewIdImpl
import pl.wp.ads.render.AdContainer
import java.util.UUID
import kotlin.reflect.KClass

interface AdController

sealed interface AdState
data object AdNotLoaded : AdState
class AdLoaded(@JvmField val creationHash: String) : AdState

/** The placeholder creative; a size of 0 dp fills the container. */
object PlaceholderAd {
    const val COLOR = 0xFFFFB300.toInt()

    fun view(context: Context, widthDp: Int, heightDp: Int): View = TextView(context).apply {
        val density = context.resources.displayMetrics.density
        text = context.getString(R.string.ads_placeholder_label)
        gravity = Gravity.CENTER
        setBackgroundColor(COLOR)
        layoutParams = FrameLayout.LayoutParams(
            if (widthDp > 0) (widthDp * density).toInt() else ViewGroup.LayoutParams.MATCH_PARENT,
            if (heightDp > 0) (heightDp * density).toInt() else ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER)
    }
}

/** Loads one ad for a tag and shows it in the placement bound to it. */
class DefaultAdController(
    private val tagId: String,
    private val widthDp: Int,
    private val heightDp: Int,
    private val onReady: () -> Unit,
    private val onFailed: () -> Unit,
) : AdController {
    var state: AdState = AdNotLoaded
        private set
    private var placement: AdContainer? = null
    @JvmField val loader = Loader()

    inner class Loader {
        fun load() {
            if (tagId.isBlank()) {
                state = AdNotLoaded
                onFailed()
                return
            }
            state = AdLoaded(UUID.randomUUID().toString())
            render()
            onReady()
        }
    }

    fun bind(placement: AdContainer) {
        this.placement = placement
        render()
    }

    fun cancel() {
        state = AdNotLoaded
        placement?.clearViews()
    }

    private fun render() {
        val placement = placement ?: return
        if (state is AdLoaded) placement.`setView$core_release`(PlaceholderAd.view(placement.context, widthDp, heightDp))
    }
}

fun interface ValueReader {
    fun read(): Any?
}

/** A raw kotlin.time.Duration value, as the Java builders pass it. */
class RefreshInterval(@JvmField val value: Long)

interface NativeAdEventsListener {
    fun onAdLoadFailed()
    fun onAdReady()
}

class NativeAdScope
class NativeAdParamsScope

class TitleAsset(val len: Int)
class ImageAsset(val type: Int?, val w: Int?, val wMin: Int?, val h: Int?, val hMin: Int?, val mimes: List<String>?)
class DataAsset(val type: Int, val len: Int?)
class NativeAsset(val id: Int, val required: Boolean, val title: TitleAsset?, val img: ImageAsset?, val data: DataAsset?)
class NativeAssets(val items: List<NativeAsset>)

class NativeAdParams(
    val tagId: String,
    val pageViewId: GetPageViewIdImpl?,
    val assets: NativeAssets,
    val currency: ValueReader,
    val userId: ValueReader,
    val configFlag: ValueReader,
    val configObject: ValueReader,
    val consent: ValueReader,
    val configList: ValueReader,
    val configEntry: ValueReader,
    val hashedEmail: ValueReader,
    val refreshInterval: RefreshInterval?,
)

class DeclareNativeAdParams(
    private val scope: Scope, private val params: NativeAdParams, private val secondaryTypes: List<KClass<*>>,
) : () -> Unit {
    override fun invoke() = scope.declare(params, null, secondaryTypes)
}

class DeclareNativeAdListener(
    private val scope: Scope, private val listener: NativeAdEventsListener, private val secondaryTypes: List<KClass<*>>,
) : () -> Unit {
    override fun invoke() = scope.declare(listener, null, secondaryTypes)
}

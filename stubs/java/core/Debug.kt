// Stands in for the ad SDK's engine (core.*), which is not served: the debug settings behind
// pl.wp.ads.debug.ui.DebugModeActivity, the startup work of the init providers and the Google Ad Manager init.
package core

import adsdk.AppContext
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.scope.Scope
import pl.meltadex.app.R
import pl.wp.ads.debug.DebugModeInitializer
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class AdsConfig(@JvmField val commandDispatcher: CoroutineContext)

class AdsConfigProvider(private val scope: Scope) : () -> AdsConfig {
    override fun invoke(): AdsConfig = scope.get()
}

class DebugModeProvider(private val scope: Scope) : () -> DebugMode {
    override fun invoke(): DebugMode = scope.get()
}

class LifecycleCallbacksProvider(private val scope: Scope) : () -> AdsActivityLifecycleCallbacks {
    override fun invoke(): AdsActivityLifecycleCallbacks = scope.get()
}

/** Keeps the resumed activity of the host app. */
class AdsActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    var resumedActivity: WeakReference<Activity>? = null
        private set

    override fun onActivityResumed(activity: Activity) {
        resumedActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        if (resumedActivity?.get() === activity) resumedActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

data class DebugSettings(
    val webviewDebug: Boolean = false,
    val kafLog: Boolean = false,
    val rekStaging: Boolean = false,
    val noGam: Boolean = false,
    val ifa: String? = null,
    val statId: String = "",
)

/** The debug settings, kept in the SDK's SharedPreferences. */
class DebugMode(private val scope: Scope) {
    @Volatile var settings = DebugSettings()
        private set

    private fun preferences() =
        scope.get<AppContext>().context.getSharedPreferences("pl.wp.ads.debug", Context.MODE_PRIVATE)

    fun load(): DebugSettings {
        val preferences = preferences()
        settings = settings.copy(
            webviewDebug = preferences.getBoolean("webview_debug", false),
            kafLog = preferences.getBoolean("kaflog", false),
            rekStaging = preferences.getBoolean("rekstaging", false),
            noGam = preferences.getBoolean("no_gam", false))
        return settings
    }

    fun save(settings: DebugSettings) {
        preferences().edit()
            .putBoolean("webview_debug", settings.webviewDebug)
            .putBoolean("kaflog", settings.kafLog)
            .putBoolean("rekstaging", settings.rekStaging)
            .putBoolean("no_gam", settings.noGam)
            .apply()
        this.settings = settings
    }

    /** The SDK's own statistics id, made once. */
    fun statId(): String {
        val preferences = preferences()
        return preferences.getString("stat_id", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("stat_id", it).apply() }
    }
}

/** Reads the stored debug settings at process start. */
class DebugModeStartup(private val initializer: DebugModeInitializer, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        (initializer.debugMode.value as DebugMode).load()
    }
}

class DebugModePresenter(private val debugMode: DebugMode) : CoroutineScope {
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main
    val state = MutableStateFlow(DebugSettings())

    fun start() {
        state.value = debugMode.load()
    }

    /** No advertising id service runs on this host, so the IFA stays unknown. */
    fun loadIds() {
        state.value = state.value.copy(ifa = null, statId = debugMode.statId())
    }

    fun setWebviewDebug(on: Boolean) = update(state.value.copy(webviewDebug = on))
    fun setKafLog(on: Boolean) = update(state.value.copy(kafLog = on))
    fun setRekStaging(on: Boolean) = update(state.value.copy(rekStaging = on))
    fun setNoGam(on: Boolean) = update(state.value.copy(noGam = on))

    /** Stops the work of one screen; the presenter serves the next one. */
    fun cancel() = job.cancelChildren()

    private fun update(settings: DebugSettings) {
        debugMode.save(settings)
        state.value = settings
    }
}

class PresenterLaunchBlock(private val presenter: DebugModePresenter, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = presenter.loadIds()
}

/** Shows the presenter's settings on the debug screen while it lives. */
class DebugModeActivityBlock(private val activity: Activity, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        KoinProvider.koin().get<DebugModePresenter>().state.collect { settings ->
            activity.requireViewById<CheckBox>(R.id.webviewDebug).isChecked = settings.webviewDebug
            activity.requireViewById<CheckBox>(R.id.kaflog).isChecked = settings.kafLog
            activity.requireViewById<CheckBox>(R.id.rekstaging).isChecked = settings.rekStaging
            activity.requireViewById<CheckBox>(R.id.noGam).isChecked = settings.noGam
            activity.requireViewById<TextView>(R.id.ifa).text = settings.ifa ?: activity.getString(R.string.ads_debug_ifa_unknown)
            activity.requireViewById<TextView>(R.id.statId).text = settings.statId
        }
    }
}

class GamScope(@JvmField val dispatcher: CoroutineContext)

class GamConfig(@JvmField val coroutineScope: GamScope) {
    @Volatile var initialized = false
}

/** Google Ad Manager is not served here and the placeholder ads need none, so the init only records that it ran. */
class GamInitTask(private val config: GamConfig, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        config.initialized = true
    }
}

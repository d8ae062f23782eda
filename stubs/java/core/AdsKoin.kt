// Stands in for the ad SDK's engine (core.* / adsdk.*), which is not served: its own Koin, apart from the
// app's, and the definitions of the plain stand-in engine in this folder and in stubs/java/adsdk.
package core

import adsdk.AppContext
import adsdk.BannerAdController
import adsdk.BannerControllerScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.core.Koin
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** The SDK's own Koin, made on first use. Every holder name the facade uses answers this one. */
object AdsKoin {
    private val application by lazy { koinApplication { modules(engineModule) } }

    @JvmStatic fun getKoin(): Koin = application.koin

    @JvmStatic fun application(): Koin = getKoin()
}

object SdkKoinContext {
    @JvmStatic fun getKoin(): Koin = AdsKoin.getKoin()
}

object KoinProvider {
    @JvmStatic fun koin(): Koin = AdsKoin.getKoin()
}

/** Finds the scope of a request by id, as the interstitial modal does. */
object ScopeRegistry {
    @JvmStatic fun current(): Koin = AdsKoin.getKoin()
}

fun sdkKoin(): Koin = AdsKoin.getKoin()

private val engineModule = module {
    single { SettingsStore() }
    single { SettingsReader(get()) }
    single { SettingsWriter(get()) }
    single { SettingsRemover(get()) }
    single { GetConfig(get()) }
    single { adsdk.GetConfig(get()) }
    single { ConsentStore() }
    single { ConsentRepository(get()) }
    single { ConsentReader(get()) }
    single { ConsentWriter(get(), ConsentPublisher(get())) }
    single { ConsentClearer(get()) }
    single { ReadConsent(get()) }
    single { adsdk.ReadConsent(get()) }
    single { AdsDispatchers(Dispatchers.Main) }
    single { AdsConfig(Dispatchers.Main) }
    single { ShownAds() }
    // The application context is declared at process start by pl.wp.ads.AppContextProvider; it is looked
    // up on each use, because a test host may start the application more than once.
    single { DebugMode(this) }
    single { DebugModePresenter(get()) }
    single { AdsActivityLifecycleCallbacks() }
    single { GamConfig(GamScope(Dispatchers.Main)) }

    scope<BannerControllerScope> {
        scoped<adsdk.AdController> { BannerAdController(get(), get()) }
    }
    scope<NativeAdScope> {
        scoped<AdController> {
            val listener = get<NativeAdEventsListener>()
            DefaultAdController(get<NativeAdParams>().tagId, 0, 0, listener::onAdReady, listener::onAdLoadFailed)
        }
    }
    scope<InterstitialRequestScope> {
        scoped { InterstitialEvents() }
        scoped { CoroutineScope(SupervisorJob() + Dispatchers.Main) }
        scoped<AdController> {
            val events = get<InterstitialEvents>()
            DefaultAdController(get<InterstitialParams>().tagId, 0, 0,
                { events.emit(InterstitialEvent.Loaded) },
                { events.emit(InterstitialEvent.Failed(InterstitialFailure.AdLoadFailed)) })
        }
        scoped { InterstitialImpressionsStorage(SharedPreferencesStorage(get<AppContext>().context, "pl.wp.ads")) }
        scoped { LoadInterstitialAd(get(), get(), get(), get<AdController>() as DefaultAdController, get(), get()) }
        scoped {
            ShowInterstitialAd(get(), InterstitialErrorEmitter(get()), get(), OpenInterstitialModal(get(), id),
                RecordInterstitialImpression(get(), TagId(get<InterstitialParams>().tagId)))
        }
        // Connected at once, during build(), so an error from a show() right after reaches the listener.
        scoped { BindEngineEventsToInterstitialListener(get(), AdsDispatchers(Dispatchers.Main.immediate), get(), get()) }
        scoped { InterstitialPresenter(get<AdController>() as DefaultAdController) }
        scoped { InterstitialAnalytics(InterstitialTracker(get())) }
    }
}

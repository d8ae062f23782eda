package pl.meltadex.app

import app.analytics.Analytics
import app.analytics.CompositeTracker
import app.analytics.FeatureFlags
import app.context.AppContext
import app.values.ContextProvider
import config.RemoteConfig
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * What the app's classes resolve from Koin (KoinComponent.get / inject). Each part declares its own here.
 */
val appModule = module {
    // Context itself is declared by androidContext() in BaseApplication.
    single { AppContext(androidContext()) }
    single<ContextProvider> { get<AppContext>() }
    // The backends by their CompositeTracker type: 1 Mixpanel, 2 Core, 32 Firebase.
    single<Analytics> { CompositeTracker(get(), listOf(1, 2, 32)) }
    single<FeatureFlags> { RemoteConfig.getInstance() }
}

package pl.meltadex.app

import app.analytics.Analytics
import app.analytics.CompositeTracker
import app.analytics.FeatureFlags
import app.context.AppContext
import app.values.ContextProvider
import config.RemoteConfig
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import org.koin.core.qualifier.named
import androidx.datastore.core.DataStore
import app.core.DataStoreKt
import app.network.PremiumClient
import app.network.PremiumService
import app.premium.PremiumRepository2
import app.premium.PremiumInfo
import app.premium.PremiumRepository
import kotlinx.coroutines.flow.StateFlow
import premium.PremiumFeatures
import app.premium.PremiumGooglePlayStoreDataSource
import app.premium2.DataStorePremiumStore
import app.premium2.PremiumDataCodec
import app.premium2.PremiumDataStore
import app.premium2.PremiumInfoEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import premium.mapping.PremiumOrderApi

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
    // Premium: the repository over the Play store, the encrypted saved state and the backend.
    single(named("premiumScope")) { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    single<PremiumRepository2> { PremiumGooglePlayStoreDataSource(get(), get(named("premiumScope"))) }
    @Suppress("UNCHECKED_CAST")
    single<PremiumDataStore> {
        DataStorePremiumStore(DataStoreKt.createDataStore(get(), PremiumDataCodec.INSTANCE, "premium_info") as DataStore<PremiumInfoEntity>)
    }
    single<PremiumService> { PremiumClient() }
    single { PremiumOrderApi(get()) }
    single { PremiumRepository(get(), get(), get(), get(named("premiumScope"))) }
    // The gate (PremiumFeatures) reads the repository's current premium state from here.
    single<StateFlow<PremiumInfo?>>(named(PremiumFeatures.PREMIUM_INFO)) { get<PremiumRepository>().getPremiumStateFlow() }
}

// Stands in for the ad SDK's engine (core.*), which is not served: the settings and consent stores that
// pl.wp.ads.api.config.Configurator writes and Configuration and the request builders read.
package core

import java.util.concurrent.ConcurrentHashMap

/** One map of values, keyed by the key objects below. */
class SettingsStore {
    @JvmField val values: MutableMap<Any, Any> = ConcurrentHashMap()

    /**
     * The requests read what Configurator writes under other names: core's *Key (interstitial, native) and
     * adsdk's *Setting with adsdk's value types (banner). Each is that one setting.
     */
    fun find(key: Any): Any? = when (key) {
        ConsentKey -> (values[TcfConsentKey] as TcfConsent?)?.let { Consent(it.value) }
        adsdk.ConsentSetting -> (values[TcfConsentKey] as TcfConsent?)?.let { adsdk.Consent(it.value) }
        CurrencyKey -> values[CurrencySetting]
        UserIdKey -> values[UserIdSetting]
        HashedEmailKey -> values[HashedEmailSetting]
        adsdk.CurrencySetting -> (values[CurrencySetting] as CurrencyCode?)?.let { adsdk.CurrencyCode(it.value) }
        adsdk.UserIdSetting -> (values[UserIdSetting] as UserId?)?.let { adsdk.UserId(it.value) }
        adsdk.HashedEmailSetting -> (values[HashedEmailSetting] as HashedEmail?)?.let { adsdk.HashedEmail(it.value) }
        else -> values[key]
    }
}

open class SettingsReader(private val store: SettingsStore) {
    fun get(key: Any): Any = store.find(key) ?: throw IllegalStateException("$key is not set")

    fun getOrNull(key: Any): Any? = store.find(key)
}

class SettingsWriter(private val store: SettingsStore) {
    fun set(key: Any, value: Any) {
        store.values[key] = value
    }
}

class SettingsRemover(private val store: SettingsStore) {
    fun remove(key: Any) {
        store.values.remove(key)
        // Native requests read the published consent directly; clearing the consent clears it too.
        if (key == TcfConsentKey) store.values.remove(ConsentKey)
    }
}

class GetConfig(store: SettingsStore) : SettingsReader(store)

/** The TCF consent as the host app gave it. */
class ConsentStore {
    @JvmField val store = SettingsStore()
    @JvmField val reader = SettingsReader(store)
    @JvmField val writer = SettingsWriter(store)
    @JvmField val remover = SettingsRemover(store)
}

/** The consent that ad requests read: ConsentStore's, which Configurator writes and clears. */
class ConsentRepository(consentStore: ConsentStore) {
    @JvmField val consents = consentStore.store
    @JvmField val storage = consents
}

class ConsentPublisher(private val repository: ConsentRepository) {
    /** For native requests, which read this value directly rather than through find. */
    fun publish(consent: String) {
        repository.consents.values[ConsentKey] = Consent(consent)
    }
}

class ConsentReader(@JvmField val consentStore: ConsentStore)
class ConsentWriter(@JvmField val consentStore: ConsentStore, @JvmField val consentPublisher: ConsentPublisher)
class ConsentClearer(@JvmField val consentStore: ConsentStore)

class ReadConsent(@JvmField val repository: ConsentRepository) {
    @JvmField val storage = repository.consents
}

class CurrencyCode(@JvmField val value: String)
class HashedEmail(@JvmField val value: String)
class UserId(@JvmField val value: String)
class YearOfBirth(@JvmField val value: Int)
class TcfConsent(@JvmField val value: String)
class Consent(@JvmField val value: String)
class ConfigEntry
class ConfigObject

enum class DomainColorSchema { Light, Dark, Auto }
enum class DomainSdkFlavor { WPARTNER, WPM }

data class EidSource(val value: String)
class EidAgentType(@JvmField val value: Int)
class EidUid(@JvmField val id: String, @JvmField val agentType: EidAgentType)
class ExtendedId(@JvmField val source: EidSource, @JvmField val uids: List<EidUid>)

data object ColorSchemaSetting
data object CreationLoadingTimeoutSetting
data object CurrencySetting
data object DoNotTrackSetting
data object ExtendedIdentitySetting
data object FlavorSetting
data object HashedEmailSetting
data object UserIdSetting
data object YearOfBirthSetting
data object TcfConsentKey
data object ConsentKey
data object UserIdKey
data object HashedEmailKey
data object IsKidPersonKey
data object ViewIdsKey
data object RulesKey
data object ConfigListKey
data object ConfigObjectKey
data object CurrencyKey {
    @JvmField val KEY = this
}
data object ConfigEntryKey {
    @JvmField val KEY = this
}
data object ConfigFlagKey {
    @JvmField val KEY = this
}

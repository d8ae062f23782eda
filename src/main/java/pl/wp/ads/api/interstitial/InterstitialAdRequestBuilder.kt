package pl.wp.ads.api.interstitial

import core.AdController
import core.AdLimit
import core.BindEngineEventsToInterstitialListener
import core.CappingConfig
import core.ConsentKey
import core.CurrencyKey
import core.GetConfig
import core.HashedEmailKey
import core.InterstitialEventsListener
import core.InterstitialParams
import core.InterstitialParamsScope
import core.InterstitialRequestScope
import core.IsKidPersonKey
import core.LoadInterstitialAd
import core.NoAdLimit
import core.ReadConsent
import core.RulesKey
import core.ShowInterstitialAd
import core.UserIdKey
import core.ValueReader
import core.ViewIdsKey
import core.sdkKoin

import org.koin.core.qualifier.named

import pl.wp.ads.api.common.GetPageViewIdImpl
import pl.wp.ads.api.common.PageViewIdProvider

import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.seconds

/**
 * Builder for [InterstitialAdRequest].
 */
@Suppress("unused")
class InterstitialAdRequestBuilder {

    /**
     * inject is lazy, so the instance is resolved from the SDK Koin on first use.
     */
    private val getConfig: GetConfig by sdkKoin().inject()

    private val readConsent: ReadConsent by sdkKoin().inject()

    private var tagId: String? = null
    private var pageViewIdProvider: PageViewIdProvider? = null
    private var listener: InterstitialListener? = null
    private var cappingConfig: CappingConfig? = null

    /**
     * Configures capping rules.
     *
     * If you do not set capping manually, default will be used:
     * - Limit – no limit;
     * - Reshow time – 1 hour;
     * - Time between ads – min. 30 sec.
     *
     * @param adLimit Maximal amount of ads, -1 (default) if no limit.
     * @param reshowTime Reshow time (1 hour by default).
     * @param interCampaignMinutes Time between display of 2 campaigns (30 seconds by default).
     * @return *this* for fluent configuration.
     */
    fun capping(
        adLimit: Int = -1,
        reshowTime: Duration = 3600.seconds,
        interCampaignMinutes: Duration = 30.seconds
    ) = apply {
        // Any negative adLimit, not only -1, means no limit, while 0 becomes AdLimit(0). Each call
        // replaces the previous capping.
        cappingConfig = CappingConfig(
            if (adLimit < 0) NoAdLimit else AdLimit(adLimit),
            reshowTime,
            interCampaignMinutes
        )
    }

    /**
     * Configures capping rules.
     *
     * @param adLimit Maximal amount of ads, -1 if no limit.
     * @param reshowTime Reshow time in seconds.
     * @param interCampaignSeconds Time between display of 2 campaigns in seconds.
     */
    fun capping(adLimit: Int, reshowTime: Int, interCampaignSeconds: Int) = capping(
        adLimit = adLimit,
        reshowTime = reshowTime.seconds,
        interCampaignMinutes = interCampaignSeconds.seconds
    )

    /**
     * Sets tag id.
     *
     * @return *this* for fluent configuration.
     */
    fun tagId(tagId: String) = apply {
        this.tagId = tagId
    }

    /**
     * Sets page view id.
     *
     * @param pageViewIdProvider Page view id provider.
     * @return *this* for fluent configuration.
     */
    fun pageViewIdProvider(pageViewIdProvider: PageViewIdProvider) = apply {
        this.pageViewIdProvider = pageViewIdProvider
    }

    /**
     * Sets [InterstitialListener].
     *
     * @return InterstitialAdRequestBuilder for fluent configuration.
     */
    fun listener(listener: InterstitialListener) = apply {
        this.listener = listener
    }

    /**
     * Builds [InterstitialAdRequest].
     *
     * @throws NoParameter Thrown if any of required parameters is not set.
     * @return [InterstitialAdRequest]
     */
    @Throws(NoParameter::class)
    fun build(): InterstitialAdRequest {
        val koin = sdkKoin()
        // Only tagId is required; a missing pageViewIdProvider passes on as null.
        val tagId = tagId ?: throw NoParameter("tagId")
        val pageViewIdProvider = pageViewIdProvider?.let { GetPageViewIdImpl(it) }
        // Without a capping call, this uses no limit, a 1 hour reshow and 30 seconds between
        // campaigns, the same values as capping() with defaults.
        val params = InterstitialParams(
            tagId,
            pageViewIdProvider,

            // ad-specific config props
            getCurrency(),
            getUserId(),
            configFlagReader(),
            configItemReader(),
            getConsent(),
            configListReader(),
            getHashedEmail(),
            cappingConfig ?: CappingConfig(NoAdLimit, 1.hours, 30.seconds)
        )
        // The adapter is created even when no listener was set, receiving null.
        val listenerAdapter = InterstitialListenerAdapter(listener)

        // The params scope holds the request data; the request scope is linked to it
        // and its id is registered back in the params scope.
        val paramsScope = koin.createScope<InterstitialParamsScope>()
        paramsScope.declare(params)
        paramsScope.declare<InterstitialEventsListener>(listenerAdapter)
        val requestScope = koin.createScope<InterstitialRequestScope>()
        // After linking, the get calls below can resolve params and listenerAdapter declared in
        // paramsScope.
        requestScope.linkTo(paramsScope)
        paramsScope.declare(requestScope.id, named<InterstitialParamsScope>())
        return InterstitialAdRequest(
            requestScope.get<ShowInterstitialAd>(),
            requestScope.get<LoadInterstitialAd>(),
            requestScope.get<AdController>(),
            requestScope.get<BindEngineEventsToInterstitialListener>()
        )
    }

    /**
     * Each reader wraps a lookup in a lambda instead of reading the value here. Currency and the
     * kid flag use get, while the other keys use getOrNull and may yield null.
     */
    private fun getCurrency() = ValueReader { getConfig.get(CurrencyKey) }

    private fun getUserId() = ValueReader { getConfig.getOrNull(UserIdKey) }

    private fun getConsent() = ValueReader { readConsent.repository.consents.find(ConsentKey) }

    private fun getHashedEmail() = ValueReader { getConfig.getOrNull(HashedEmailKey) }

    private fun configFlagReader() = ValueReader { configFlag }

    private fun configListReader() = ValueReader { configList }

    private fun configItemReader() = ValueReader { configItem }

    /**
     * A getter rather than a stored value, so every access queries getConfig again.
     */
    private val configFlag get() = getConfig.get(IsKidPersonKey)

    private val configList get() = getConfig.getOrNull(ViewIdsKey)

    private val configItem get() = getConfig.getOrNull(RulesKey)
}

/*
 * Gathers native ad settings fluently, then build() turns them into a NativeAdRequest wired
 * through Koin. tagId and assets are required; the listener, refresh interval and page-view-id
 * provider may stay null. Config, consent, currency, user id and hashed email are passed as
 * readers that call back into this builder, so they are fetched when read, not at build time.
 * build creates a parameters scope holding the params and listener, links a new ad scope to it,
 * and resolves the AdController from that ad scope.
 */
package pl.wp.ads.api.nativead;

import core.AdController;
import core.AdsKoin;
import core.ConfigEntry;
import core.ConfigEntryKey;
import core.ConfigFlagKey;
import core.ConfigListKey;
import core.ConfigObject;
import core.ConfigObjectKey;
import core.Consent;
import core.ConsentKey;
import core.CurrencyCode;
import core.CurrencyKey;
import core.DeclareNativeAdListener;
import core.DeclareNativeAdParams;
import core.GetConfig;
import core.HashedEmail;
import core.HashedEmailKey;
import core.NativeAdEventsListener;
import core.NativeAdParams;
import core.NativeAdParamsScope;
import core.NativeAdScope;
import core.NativeAssets;
import core.ReadConsent;
import core.RefreshInterval;
import core.UserId;
import core.UserIdKey;
import core.ValueReader;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

import org.koin.core.Koin;
import org.koin.core.qualifier.TypeQualifier;
import org.koin.core.scope.Scope;
import org.koin.mp.KoinPlatformTools;

import pl.wp.ads.api.common.GetPageViewIdImpl;
import pl.wp.ads.api.common.PageViewIdProvider;

public final class NativeAdRequestBuilder {
    /**
     * assets and tagId must be set before build; the remaining settable fields may be left null.
     */
    public NativeAssets assets;
    public RefreshInterval autoRefreshInterval;
    /**
     * Both lazies resolve from the Koin root scope only on first getValue, so constructing the
     * builder does not look up GetConfig or ReadConsent.
     */
    public final Lazy configLazy;
    public final Lazy readConsentLazy;
    public NativeListener listener;
    public PageViewIdProvider pageViewIdProvider;
    public String tagId;

    public NativeAdRequestBuilder() {
        Koin koinApp = AdsKoin.application();
        LazyThreadSafetyMode configMode = KoinPlatformTools.INSTANCE.defaultLazyMode();
        Scope configScope = koinApp.getScopeRegistry().getRootScope();
        this.configLazy = LazyKt.lazy(configMode, () -> configScope.get(Reflection.getOrCreateKotlinClass(GetConfig.class), null, null));
        Koin consentKoinApp = AdsKoin.application();
        LazyThreadSafetyMode consentMode = KoinPlatformTools.INSTANCE.defaultLazyMode();
        Scope consentScope = consentKoinApp.getScopeRegistry().getRootScope();
        this.readConsentLazy = LazyKt.lazy(consentMode, () -> consentScope.get(Reflection.getOrCreateKotlinClass(ReadConsent.class), null, null));
    }

    public final NativeAdRequestBuilder assets(Assets assets) {
        Intrinsics.checkNotNullParameter(assets, "assets");
        // Assets are converted at call time, and a later call replaces the earlier result.
        this.assets = AssetsKt.toDomainModel(assets);
        return this;
    }

    /**
     * The int is taken as seconds (DurationUnit.SECONDS) and passed on as the long that RefreshInterval
     * stores.
     */
    public final NativeAdRequestBuilder autoRefreshInterval(int seconds) {
        return autoRefreshIntervalValue(DurationKt.toDuration(seconds, DurationUnit.SECONDS));
    }

    /**
     * A later call replaces any earlier interval.
     */
    public final NativeAdRequestBuilder autoRefreshIntervalValue(long duration) {
        this.autoRefreshInterval = new RefreshInterval(duration);
        return this;
    }

    /**
     * Assets are checked before tagId, so a builder missing both throws NoParameter("assets").
     * Each call creates fresh scopes and a new controller.
     */
    public final NativeAdRequest build() {
        Koin koinApp = AdsKoin.application();
        NativeAssets domainAssets = this.assets;
        if (domainAssets != null) {
            String tagIdValue = this.tagId;
            if (tagIdValue != null) {
                // These readers query config and consent each time they are read, through the
                // builder's lazies.
                ValueReader configEntrySource = configEntrySource();
                ValueReader consent = new NativeConsentReader<>(this);
                ValueReader currency = new NativeCurrencyReader<>(this);
                ValueReader userId = new NativeUserIdReader<>(this);
                ValueReader configListSource = configListSource();
                ValueReader configFlagSource = configFlagSource();
                ValueReader configObjectSource = configObjectSource();
                PageViewIdProvider provider = this.pageViewIdProvider;
                // With no provider set, the params get a null page-view-id source.
                GetPageViewIdImpl pageViewId = provider != null ? new GetPageViewIdImpl(provider) : null;
                ValueReader hashedEmail = new NativeHashedEmailReader<>(this);
                RefreshInterval refreshInterval = this.autoRefreshInterval;
                NativeListener nativeListener = this.listener;
                NativeAdParams params = new NativeAdParams(tagIdValue, pageViewId, domainAssets, currency, userId, configFlagSource, configObjectSource, consent, configListSource, configEntrySource, hashedEmail, refreshInterval);
                // The adapter accepts a null listener and then drops events.
                NativeAdEventsListener adapter = new NativeListenerAdapter(nativeListener);
                Intrinsics.checkNotNullParameter(koinApp, "<this>");
                Intrinsics.checkNotNullParameter(params, "params");
                Intrinsics.checkNotNullParameter(adapter, "listener");
                // The params scope carries the request parameters and listener; the ad scope is linked to it
                KoinPlatformTools platformTools = KoinPlatformTools.INSTANCE;
                String paramsScopeId = platformTools.generateId();
                TypeQualifier paramsQualifier = new TypeQualifier(Reflection.getOrCreateKotlinClass(NativeAdParamsScope.class));
                Scope scope = koinApp.getScopeRegistry().createScope(paramsScopeId, paramsQualifier, (Object) null);
                // Each declaration runs while holding the scope's monitor.
                synchronized (scope) { new DeclareNativeAdParams(scope, params, CollectionsKt.emptyList()).invoke(); }
                synchronized (scope) { new DeclareNativeAdListener(scope, adapter, CollectionsKt.emptyList()).invoke(); }
                String adScopeId = platformTools.generateId();
                TypeQualifier adQualifier = new TypeQualifier(Reflection.getOrCreateKotlinClass(NativeAdScope.class));
                Scope rootScope = koinApp.getScopeRegistry().createScope(adScopeId, adQualifier, (Object) null);
                // Linking lets lookups in the ad scope fall back to the params scope, where the
                // params and listener were declared.
                rootScope.linkTo(scope);
                return new NativeAdRequest((AdController) rootScope.get(Reflection.getOrCreateKotlinClass(AdController.class), null, null));
            }
            // Reached only when assets were set but tagId was not.
            throw new NoParameter("tagId");
        }
        throw new NoParameter("assets");
    }

    public final NativeAdRequestBuilder listener(NativeListener nativeListener) {
        Intrinsics.checkNotNullParameter(nativeListener, "listener");
        this.listener = nativeListener;
        return this;
    }

    public final NativeAdRequestBuilder pageViewIdProvider(PageViewIdProvider provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        this.pageViewIdProvider = provider;
        return this;
    }

    public final NativeAdRequestBuilder tagId(String tagId) {
        Intrinsics.checkNotNullParameter(tagId, "tagId");
        this.tagId = tagId;
        return this;
    }

    private final ConfigEntry readConfigEntry() {
        // Entry, flag and currency use get, while the list, object, hashed email and user id use
        // getOrNull.
        return (ConfigEntry) ((GetConfig) this.configLazy.getValue()).get(ConfigEntryKey.KEY);
    }

    private final boolean readConfigFlag() {
        // The Boolean is unboxed, so a null value would throw NullPointerException.
        return ((Boolean) ((GetConfig) this.configLazy.getValue()).get(ConfigFlagKey.KEY)).booleanValue();
    }

    private final List<Object> readConfigList() {
        return (List) ((GetConfig) this.configLazy.getValue()).getOrNull(ConfigListKey.INSTANCE);
    }

    private final ConfigObject readConfigObject() {
        return (ConfigObject) ((GetConfig) this.configLazy.getValue()).getOrNull(ConfigObjectKey.INSTANCE);
    }

    public final String readConsent() {
        // Reads the consent storage's value map directly and returns null when no Consent is
        // stored under ConsentKey.INSTANCE.
        Consent consent = (Consent) ((ReadConsent) this.readConsentLazy.getValue()).storage.values.get(ConsentKey.INSTANCE);
        if (consent != null) {
            return consent.value;
        }
        return null;
    }

    public final String readCurrency() {
        return ((CurrencyCode) ((GetConfig) this.configLazy.getValue()).get(CurrencyKey.KEY)).value;
    }

    final String readHashedEmail() {
        HashedEmail hashedEmail = (HashedEmail) ((GetConfig) this.configLazy.getValue()).getOrNull(HashedEmailKey.INSTANCE);
        if (hashedEmail != null) {
            return hashedEmail.value;
        }
        return null;
    }

    final String readUserId() {
        UserId userId = (UserId) ((GetConfig) this.configLazy.getValue()).getOrNull(UserIdKey.INSTANCE);
        if (userId != null) {
            return userId.value;
        }
        return null;
    }

    /**
     * Each source returns a fresh lambda that re-reads config on every read call.
     */
    public final ValueReader configEntrySource() {
        return () -> readConfigEntry();
    }

    public final ValueReader configFlagSource() {
        return () -> readConfigFlag();
    }

    public final ValueReader configListSource() {
        return () -> readConfigList();
    }

    public final ValueReader configObjectSource() {
        return () -> readConfigObject();
    }
}

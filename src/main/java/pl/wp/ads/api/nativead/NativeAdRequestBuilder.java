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

import gk.o0_2;
import gk.t_2;

import java.util.List;

import ln.c_2;

import oj.m_2;
import oj.n_2;
import oj.o_2;

import org.koin.core.scope.Scope;

import pj.v_2;

import pl.wp.ads.api.common.GetPageViewIdImpl;
import pl.wp.ads.api.common.PageViewIdProvider;

import qk.e_2;
import qk.f_2;

import zm.a_2;

/**
 * Collects parameters for one native ad. Assets and tagId are required; listener, page view id
 * provider and refresh interval are optional.
 */
public final class NativeAdRequestBuilder {
    public NativeAssets assets;
    public RefreshInterval autoRefreshInterval;
    public final m_2 configLazy;
    public final m_2 readConsentLazy;
    public NativeListener listener;
    public PageViewIdProvider pageViewIdProvider;
    public String tagId;

    /**
     * Config and consent readers are resolved lazily from the Koin root scope, so a builder
     * touches neither until a value is read.
     */
    public NativeAdRequestBuilder() {
        a_2 koinApp = AdsKoin.application();
        o_2 configMode = sn.a_2.a.b();
        Scope configScope = koinApp.k().e();
        this.configLazy = n_2.b(configMode, () -> configScope.e(o0_2.b(GetConfig.class), null, null));
        a_2 consentKoinApp = AdsKoin.application();
        o_2 consentMode = sn.a_2.a.b();
        Scope consentScope = consentKoinApp.k().e();
        this.readConsentLazy = n_2.b(consentMode, () -> consentScope.e(o0_2.b(ReadConsent.class), null, null));
    }

    public final NativeAdRequestBuilder assets(Assets assets2) {
        t_2.f(assets2, "assets");
        this.assets = AssetsKt.toDomainModel(assets2);
        return this;
    }

    /**
     * The int is taken as seconds (f_2.SECONDS) and passed on as the long that RefreshInterval
     * stores.
     */
    public final NativeAdRequestBuilder autoRefreshInterval(int i) {
        return autoRefreshIntervalValue(e_2.B(i, f_2.SECONDS));
    }

    /**
     * The value is stored unchecked; zero or negative values are not rejected here.
     */
    public final NativeAdRequestBuilder autoRefreshIntervalValue(long j) {
        this.autoRefreshInterval = new RefreshInterval(j);
        return this;
    }

    /**
     * Assets is checked before tagId, so with both missing the error names "assets". Each build
     * creates two new scopes and a new controller.
     */
    public final NativeAdRequest build() {
        a_2 koinApp = AdsKoin.application();
        NativeAssets domainAssets = this.assets;
        if (domainAssets != null) {
            String tagIdValue = this.tagId;
            if (tagIdValue != null) {
                ValueReader configEntrySource = configEntrySource();
                // Readers are passed instead of values, so consent, currency, user id and config
                // are read when asked, not at build time.
                ValueReader consent = new NativeAdRequestBuilder$getConsent$1<>(this);
                ValueReader currency = new NativeAdRequestBuilder$getCurrency$1<>(this);
                ValueReader userId = new NativeAdRequestBuilder$getUserId$1<>(this);
                ValueReader configListSource = configListSource();
                ValueReader configFlagSource = configFlagSource();
                ValueReader configObjectSource = configObjectSource();
                PageViewIdProvider pageViewIdProvider2 = this.pageViewIdProvider;
                // Without a provider, pageViewId is null in the params.
                GetPageViewIdImpl pageViewId = pageViewIdProvider2 != null ? new GetPageViewIdImpl(pageViewIdProvider2) : null;
                ValueReader hashedEmail = new NativeAdRequestBuilder$getHashedEmail$1<>(this);
                RefreshInterval refreshInterval = this.autoRefreshInterval;
                NativeListener nativeListener = this.listener;
                NativeAdParams params = new NativeAdParams(tagIdValue, pageViewId, domainAssets, currency, userId, configFlagSource, configObjectSource, consent, configListSource, configEntrySource, hashedEmail, refreshInterval);
                // The listener may be null; the adapter then drops events.
                NativeAdEventsListener adapter = new NativeListenerAdapter(nativeListener);
                t_2.f(koinApp, "<this>");
                t_2.f(params, "params");
                t_2.f(adapter, "listener");
                // The params scope carries the request parameters and listener; the ad scope is linked to it
                sn.a_2 platformTools = sn.a_2.a;
                String paramsScopeId = sn.b_2.a(platformTools);
                c_2 paramsQualifier = new c_2(o0_2.b(NativeAdParamsScope.class));
                // The params scope is created and filled first, so its declarations exist before
                // the ad scope links to it.
                Scope scope = koinApp.k().createScope(paramsScopeId, paramsQualifier, (Object) null);
                platformTools.h(scope, new DeclareNativeAdParams(scope, params, v_2.l()));
                platformTools.h(scope, new DeclareNativeAdListener(scope, adapter, v_2.l()));
                String adScopeId = sn.b_2.a(platformTools);
                c_2 adQualifier = new c_2(o0_2.b(NativeAdScope.class));
                Scope rootScope = koinApp.k().createScope(adScopeId, adQualifier, (Object) null);
                rootScope.v(scope);
                // The controller is resolved only after both declarations and the link are in
                // place.
                return new NativeAdRequest((AdController) rootScope.e(o0_2.b(AdController.class), null, null));
            }
            throw new NoParameter("tagId");
        }
        throw new NoParameter("assets");
    }

    public final NativeAdRequestBuilder listener(NativeListener nativeListener) {
        t_2.f(nativeListener, "listener");
        this.listener = nativeListener;
        return this;
    }

    public final NativeAdRequestBuilder pageViewIdProvider(PageViewIdProvider pageViewIdProvider2) {
        t_2.f(pageViewIdProvider2, "provider");
        this.pageViewIdProvider = pageViewIdProvider2;
        return this;
    }

    public final NativeAdRequestBuilder tagId(String str) {
        t_2.f(str, "tagId");
        this.tagId = str;
        return this;
    }

    private final ConfigEntry readConfigEntry() {
        return (ConfigEntry) ((GetConfig) this.configLazy.getValue()).get(ConfigEntryKey.KEY);
    }

    /**
     * Uses get rather than getOrNull, and the result is unboxed, so an absent flag cannot yield
     * null here.
     */
    private final boolean readConfigFlag() {
        return ((Boolean) ((GetConfig) this.configLazy.getValue()).get(ConfigFlagKey.KEY)).booleanValue();
    }

    /**
     * The list and object use getOrNull, so an absent entry reaches the engine as null.
     */
    private final List<Object> readConfigList() {
        return (List) ((GetConfig) this.configLazy.getValue()).getOrNull(ConfigListKey.INSTANCE);
    }

    private final ConfigObject readConfigObject() {
        return (ConfigObject) ((GetConfig) this.configLazy.getValue()).getOrNull(ConfigObjectKey.INSTANCE);
    }

    /**
     * Returns null when no consent is stored.
     */
    public final String readConsent() {
        Consent consent = (Consent) ((ReadConsent) this.readConsentLazy.getValue()).storage.values.get(ConsentKey.INSTANCE);
        if (consent != null) {
            return consent.value;
        }
        return null;
    }

    /**
     * Read with get, with no null fallback, unlike user id and hashed email.
     */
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
     * Each source re-reads config on every call instead of caching a value.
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

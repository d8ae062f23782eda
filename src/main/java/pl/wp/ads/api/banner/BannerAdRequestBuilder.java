/*
 * Collects banner settings fluently and turns them into a BannerAdRequest. The ads configuration
 * and consent services are resolved lazily from the ads container's root scope, so nothing is
 * looked up until a reader first asks for a value. build checks the tag id, maps the chosen sizes
 * into fixed and adaptive lists, and puts the parameters and listener into a fresh banner scope. A
 * second new scope is linked to it, and the ad controller resolved there is wrapped in the
 * returned request.
 */
package pl.wp.ads.api.banner;

import adsdk.AdController;
import adsdk.AdaptiveSizeSpec;
import adsdk.AdsKoinContext;
import adsdk.BannerAdParams;
import adsdk.BannerControllerScope;
import adsdk.BannerScope;
import adsdk.BooleanSetting;
import adsdk.ConfigValue;
import adsdk.FixedSize;
import adsdk.GetConfig;
import adsdk.ListSetting;
import adsdk.ListenerDeclaration;
import adsdk.ObjectSetting;
import adsdk.ParamsDeclaration;
import adsdk.ReadConsent;
import adsdk.Reader;
import adsdk.RefreshInterval;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Reflection;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

import kotlin.collections.CollectionsKt;

import org.koin.core.Koin;
import org.koin.core.qualifier.TypeQualifier;
import org.koin.core.scope.Scope;
import org.koin.mp.KoinPlatformTools;

import pl.wp.ads.api.common.GetPageViewIdImpl;
import pl.wp.ads.api.common.PageViewIdProvider;

public final class BannerAdRequestBuilder {
    public final Lazy configLazy;
    public final Lazy consentLazy;
    public BannerListener listener;
    public PageViewIdProvider pageViewIdProvider;
    public RefreshInterval refreshInterval;
    public List<? extends SizeType> sizes;
    public String tagId;

    public BannerAdRequestBuilder() {
        Koin configKoin = AdsKoinContext.getKoin();
        KoinPlatformTools platformTools = KoinPlatformTools.INSTANCE;
        LazyThreadSafetyMode configLazyMode = platformTools.defaultLazyMode();
        Scope configRootScope = configKoin.getScopeRegistry().getRootScope();
        // The lookup object resolves GetConfig from the root scope on first access, using the
        // platform's default thread-safety mode.
        this.configLazy = LazyKt.lazy(configLazyMode, new GetConfigLookup(configRootScope, null, null));
        Koin consentKoin = AdsKoinContext.getKoin();
        LazyThreadSafetyMode consentLazyMode = platformTools.defaultLazyMode();
        Scope consentRootScope = consentKoin.getScopeRegistry().getRootScope();
        this.consentLazy = LazyKt.lazy(consentLazyMode, new ReadConsentLookup(consentRootScope, null, null));
        // Without a call to size or sizes, a single 300x250 banner is requested.
        this.sizes = CollectionsKt.listOf(BannerSize.Banner300x250);
    }

    /**
     * Static accessors used by the reader classes in this package. Each call goes through the lazy
     * field, so the first one triggers the container lookup.
     */
    public static final boolean isConfigEnabled(BannerAdRequestBuilder bannerAdRequestBuilder) {
        return ((Boolean) ((GetConfig) bannerAdRequestBuilder.configLazy.getValue()).get(BooleanSetting.KEY)).booleanValue();
    }

    public static final GetConfig getConfig(BannerAdRequestBuilder bannerAdRequestBuilder) {
        return (GetConfig) bannerAdRequestBuilder.configLazy.getValue();
    }

    public static final ReadConsent getReadConsent(BannerAdRequestBuilder bannerAdRequestBuilder) {
        return (ReadConsent) bannerAdRequestBuilder.consentLazy.getValue();
    }

    public static final List readConfigList(BannerAdRequestBuilder bannerAdRequestBuilder) {
        return (List) ((GetConfig) bannerAdRequestBuilder.configLazy.getValue()).find(ListSetting.KEY);
    }

    public static final ConfigValue readConfigObject(BannerAdRequestBuilder bannerAdRequestBuilder) {
        return (ConfigValue) ((GetConfig) bannerAdRequestBuilder.configLazy.getValue()).find(ObjectSetting.KEY);
    }

    public final BannerAdRequestBuilder pageViewIdProvider(PageViewIdProvider provider) {
        this.pageViewIdProvider = provider;
        return this;
    }

    public final BannerAdRequestBuilder listener(BannerListener listener) {
        this.listener = listener;
        return this;
    }

    public final BannerAdRequestBuilder size(SizeType size) {
        this.sizes = CollectionsKt.listOf(size);
        return this;
    }

    /**
     * The list is stored by reference, so changes the caller makes to it before build are seen
     * there.
     */
    public final BannerAdRequestBuilder sizes(List<? extends SizeType> sizes) {
        this.sizes = sizes;
        return this;
    }

    public final BannerAdRequestBuilder tagId(String tagId) {
        this.tagId = tagId;
        return this;
    }

    /**
     * Converts whole seconds to a kotlin.time Duration, which reaches the overload as a raw long.
     * If neither overload is called, the refresh interval passed to the params stays null.
     */
    public final BannerAdRequestBuilder autoRefreshInterval(int seconds) {
        return autoRefreshInterval_LRDsOJo(DurationKt.toDuration(seconds, DurationUnit.SECONDS));
    }

    public final BannerAdRequestBuilder autoRefreshInterval_LRDsOJo(long duration) {
        this.refreshInterval = new RefreshInterval(duration);
        return this;
    }

    public final BannerAdRequest build() {
        Koin koin = AdsKoinContext.getKoin();
        // Every size goes into the fixed list, adaptive ones through their fallback, while only
        // adaptive sizes go into the adaptive list. For example, Banner300x250 plus one anchored
        // size give two fixed sizes and one adaptive spec.
        List<FixedSize> fixedSizes = SizeMappersKt.toFixedSizes(this.sizes);
        List<AdaptiveSizeSpec> adaptiveSizes = SizeMappersKt.toAdaptiveSizes(this.sizes);
        String tagId = this.tagId;
        // The tag id is the only required setting; without it build throws NoParameter with the
        // message "Parameter tagId is not passed".
        if (tagId == null) {
            throw new NoParameter("tagId");
        }
        // Without a page view id provider the params get null in its place. The readers passed
        // here read config or consent only when invoked, so they see the values current at that
        // time rather than at build time.
        BannerAdParams params = new BannerAdParams(tagId, fixedSizes, adaptiveSizes, this.pageViewIdProvider != null ? new GetPageViewIdImpl(this.pageViewIdProvider) : null, new BannerCurrencyReader(this), new BannerUserIdReader(this), getEnabledReader(), getObjectReader(), new BannerConsentReader(this), getListReader(), new BannerHashedEmailReader(this), this.refreshInterval);
        BannerListenerAdapter adapter = new BannerListenerAdapter(this.listener);
        // A scope holding the request parameters and listener, linked to the scope the controller is resolved from.
        KoinPlatformTools platformTools = KoinPlatformTools.INSTANCE;
        String paramsScopeId = platformTools.generateId();
        TypeQualifier paramsQualifier = new TypeQualifier(Reflection.getOrCreateKotlinClass(BannerScope.class));
        Scope paramsScope = koin.getScopeRegistry().createScope(paramsScopeId, paramsQualifier, null);
        synchronized (paramsScope) { new ParamsDeclaration(paramsScope, params, CollectionsKt.emptyList()).invoke(); }
        synchronized (paramsScope) { new ListenerDeclaration(paramsScope, adapter, CollectionsKt.emptyList()).invoke(); }
        // Each build creates two new scopes under generated ids, so requests do not share params
        // or listeners.
        String controllerScopeId = platformTools.generateId();
        TypeQualifier controllerQualifier = new TypeQualifier(Reflection.getOrCreateKotlinClass(BannerControllerScope.class));
        Scope controllerScope = koin.getScopeRegistry().createScope(controllerScopeId, controllerQualifier, null);
        // Linking lets definitions resolved in the controller scope find the params and listener
        // declared in the banner scope.
        controllerScope.linkTo(paramsScope);
        return new BannerAdRequest((AdController) controllerScope.get(Reflection.getOrCreateKotlinClass(AdController.class), null, null));
    }

    /**
     * Each of these readers reads its config setting again on every call.
     */
    public final Reader getListReader() {
        return () -> readConfigList(this);
    }

    public final Reader getEnabledReader() {
        return () -> isConfigEnabled(this);
    }

    public final Reader getObjectReader() {
        return () -> readConfigObject(this);
    }
}

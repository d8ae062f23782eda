package app.core;

import android.os.Build;
import android.provider.Settings;

import context.AppContext;

import fa.i_2;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import prefs.Preferences;

/**
 * Process-wide device ID lookup. The ID is kept in deviceIdCache and persisted as "device_id" in
 * the "device_utils" preferences.
 */
public final class DeviceIdentifier implements jg.a_2 {
    public static final DeviceIdentifier INSTANCE = new DeviceIdentifier();

    public static final Lazy contextLazy = LazyKt.lazy(xg.b_2.a.b(), new ContextLazyInitializer(INSTANCE, null, null));
    public static String deviceIdCache;

    public static final class ContextLazyInitializer extends Lambda implements Function0 {
        public final Function0 defaultParameters;
        public final jg.a_2 holder;
        public final rg.a_2 qualifier;

        public ContextLazyInitializer(jg.a_2 holder, rg.a_2 qualifier, Function0 defaultParameters) {
            super(0);
            this.holder = holder;
            this.qualifier = qualifier;
            this.defaultParameters = defaultParameters;
        }

        @Override
        public final Object invoke() {
            return this.holder.o().h().d().f(Reflection.getOrCreateKotlinClass(AppContext.class), this.qualifier, this.defaultParameters);
        }
    }

    public static final class NoOpCallback extends Lambda implements Function1 {
        public static final NoOpCallback INSTANCE = new NoOpCallback();

        public NoOpCallback() {
            super(1);
        }

        public final void accept(String id) {
            Intrinsics.checkNotNullParameter(id, "it");
        }

        @Override
        public Object invoke(Object obj) {
            accept((String) obj);
            return Unit.INSTANCE;
        }
    }

    public final AppContext getContext() {
        return (AppContext) contextLazy.getValue();
    }

    /**
     * Returns the cached ID without a callback. The result may be null while the ID is still being
     * fetched.
     */
    public static final String getDeviceId() {
        String fetchDeviceId;
        String str = deviceIdCache;
        if (str != null) {
            fetchDeviceId = str;
        } else {
            fetchDeviceId = fetchDeviceId(NoOpCallback.INSTANCE);
        }
        return fetchDeviceId;
    }

    /**
     * Looks up the memory cache first, then the stored preference, then ya.g_2.p().getId().
     * onDeviceIdReady never runs if no ID is obtained.
     */
    public static final String fetchDeviceId(final Function1 onDeviceIdReady) {
        Intrinsics.checkNotNullParameter(onDeviceIdReady, "onDeviceIdReady");
        String str = deviceIdCache;
        if (str != null) {
            onDeviceIdReady.invoke(str);
            return str;
        }
        Preferences.Companion companion = Preferences.Companion;
        DeviceIdentifier identifier = INSTANCE;
        String storedId = companion.of(identifier.getContext(), "device_utils").getString("device_id", null);
        deviceIdCache = storedId;
        if (storedId != null) {
            onDeviceIdReady.invoke(storedId);
            return storedId;
        }
        h8.l_2 id = ya.g_2.p().getId();
        Intrinsics.checkNotNullExpressionValue(id, "getId(...)");
        // When id.p() is true, the value from id.m() is stored now. Otherwise the listener given
        // to id.f stores it later.
        if (id.p()) {
            identifier.cacheDeviceId(identifier.getContext(), (String) id.m(), onDeviceIdReady);
        } else {
            final class OnIdFetched extends Lambda implements Function1 {
                public OnIdFetched() {
                    super(1);
                }

                public final void accept(String fetchedId) {
                    DeviceIdentifier instance = DeviceIdentifier.INSTANCE;
                    instance.cacheDeviceId(instance.getContext(), fetchedId, onDeviceIdReady);
                }

                @Override
                public Object invoke(Object obj) {
                    accept((String) obj);
                    return Unit.INSTANCE;
                }
            }
            Function1 callback = new OnIdFetched();
            id.f(result -> callback.invoke(result));
        }
        // This is null unless an ID was stored above or the listener has already run.
        return deviceIdCache;
    }

    /**
     * A null deviceId is ignored and the callback is not run. The memory cache is set before the
     * callback, then the ID is written to preferences.
     */
    public final void cacheDeviceId(AppContext appContext, String deviceId, Function1 onDeviceIdReady) {
        if (deviceId != null) {
            deviceIdCache = deviceId;
            onDeviceIdReady.invoke(deviceId);
            Preferences.Companion.of(appContext, "device_utils").putString("device_id", deviceId);
        }
    }

    public final boolean isAvailable() {
        return i_2.x();
    }

    @Override
    public ig.a_2 o() {
        return jg.a_2.a_3.a(this);
    }

    /**
     * Falls back from android_id to Build.SERIAL to getDeviceId. Empty values and the listed
     * constants count as missing, and the result may be null.
     */
    public static final String getAndroidId() {
        String string = Settings.Secure.getString(INSTANCE.getContext().getContext().getContentResolver(), "android_id");
        if (string == null || string.length() == 0 || Intrinsics.areEqual(string, "9774d56d682e549c")) {
            string = Build.SERIAL;
        }
        if (string == null || string.length() == 0 || Intrinsics.areEqual(string, "unknown")) {
            return getDeviceId();
        }
        return string;
    }
}

/*
 * Produces a device identifier for the app. fetchDeviceId checks the memory cache first, then the
 * "device_id" entry in the "device_utils" preferences, then Firebase Installations. cacheDeviceId
 * stores a fetched id in memory and in preferences and notifies the caller. getAndroidId tries the
 * system Android ID, then the build serial, and then falls back to that identifier. AppContext is
 * resolved lazily from the Koin root scope, so Koin must be started before any of these calls.
 */
package app.core;

import android.os.Build;
import android.provider.Settings;

import app.context.AppContext;

import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import org.koin.mp.KoinPlatformTools;

import app.prefs.Preferences;

public final class DeviceIdentifier implements KoinComponent {
    public static final DeviceIdentifier INSTANCE = new DeviceIdentifier();

    /**
     * Resolves AppContext from Koin's root scope with no qualifier or parameters; once resolved,
     * the instance is reused by later calls.
     */
    public static final Lazy contextLazy = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), new ContextLazyInitializer(INSTANCE, null, null));
    /**
     * Null until an id is read from preferences or stored by cacheDeviceId.
     */
    public static String deviceIdCache;

    public static final class ContextLazyInitializer extends Lambda implements Function0 {
        public final Function0 defaultParameters;
        public final KoinComponent holder;
        public final Qualifier qualifier;

        public ContextLazyInitializer(KoinComponent holder, Qualifier qualifier, Function0 defaultParameters) {
            super(0);
            this.holder = holder;
            this.qualifier = qualifier;
            this.defaultParameters = defaultParameters;
        }

        @Override
        public final Object invoke() {
            return this.holder.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AppContext.class), this.qualifier, this.defaultParameters);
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

    public static final String getDeviceId() {
        String fetchDeviceId;
        String str = deviceIdCache;
        if (str != null) {
            fetchDeviceId = str;
        } else {
            // With nothing cached, this may start the Firebase lookup and return null, because the
            // no-op callback discards the later result. The id is still cached when it arrives.
            fetchDeviceId = fetchDeviceId(NoOpCallback.INSTANCE);
        }
        return fetchDeviceId;
    }

    /**
     * Looks up the memory cache first, then the stored preference, then the Firebase installation id.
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
        // The cache is overwritten with the stored value even when that value is null.
        deviceIdCache = storedId;
        if (storedId != null) {
            onDeviceIdReady.invoke(storedId);
            return storedId;
        }
        // getId returns a Task that may still be running, so isSuccessful only detects a lookup
        // that has already completed.
        Task<String> id = FirebaseInstallations.getInstance().getId();
        Intrinsics.checkNotNullExpressionValue(id, "getId(...)");
        // When the task has succeeded, its result is stored now. Otherwise the success listener
        // stores it later.
        if (id.isSuccessful()) {
            identifier.cacheDeviceId(identifier.getContext(), id.getResult(), onDeviceIdReady);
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
            // Only success is handled. On failure nothing is cached, so the next call starts the
            // Firebase lookup again.
            id.addOnSuccessListener(result -> callback.invoke(result));
        }
        // On the asynchronous path this returns the current cache, which stays null until the
        // listener fires.
        return deviceIdCache;
    }

    /**
     * A null id is ignored. The memory cache is set before the callback runs and preferences are
     * written after it, so a callback that throws skips the write to preferences.
     */
    public final void cacheDeviceId(AppContext appContext, String deviceId, Function1 onDeviceIdReady) {
        if (deviceId != null) {
            deviceIdCache = deviceId;
            onDeviceIdReady.invoke(deviceId);
            Preferences.Companion.of(appContext, "device_utils").putString("device_id", deviceId);
        }
    }

    public final boolean isRooted() {
        return CommonUtils.isRooted();
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public static final String getAndroidId() {
        String string = Settings.Secure.getString(INSTANCE.getContext().getContext().getContentResolver(), "android_id");
        // An empty Android ID, or this particular fixed value, is treated as missing and replaced
        // by Build.SERIAL.
        if (string == null || string.length() == 0 || Intrinsics.areEqual(string, "9774d56d682e549c")) {
            string = Build.SERIAL;
        }
        // If the serial is also empty or "unknown", the result comes from getDeviceId and may be
        // null while Firebase has not answered.
        if (string == null || string.length() == 0 || Intrinsics.areEqual(string, "unknown")) {
            return getDeviceId();
        }
        return string;
    }
}

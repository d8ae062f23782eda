/*
 * Writes SDK settings and TCF consent through a chainable builder in which every setter returns
 * this. Four collaborators are resolved lazily from the Koin root scope: SettingsWriter and
 * SettingsRemover for settings, ConsentWriter and ConsentClearer for consent. For each nullable
 * argument, null removes the stored value and a non-null value is wrapped in its core type and
 * written, so passing null means reset rather than ignore. Currency and flavor reject null and are
 * always written, and doNotTrack takes a primitive.
 */
package pl.wp.ads.api.config;

import core.ColorSchemaSetting;
import core.ConsentClearer;
import core.ConsentWriter;
import core.CreationLoadingTimeoutSetting;
import core.CurrencyCode;
import core.CurrencySetting;
import core.DoNotTrackSetting;
import core.ExtendedIdentitySetting;
import core.FlavorSetting;
import core.HashedEmail;
import core.HashedEmailSetting;
import core.SdkKoinContext;
import core.SettingsRemover;
import core.SettingsWriter;
import core.TcfConsent;
import core.TcfConsentKey;
import core.UserId;
import core.UserIdSetting;
import core.YearOfBirth;
import core.YearOfBirthSetting;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.scope.Scope;
import org.koin.mp.KoinPlatformTools;

import kotlin.time.Duration;

/**
 * Sets sdk configuration.
 */
public final class Configurator {

    /**
     * Each of the four lazies resolves its collaborator only when a setter first needs it, so
     * building a Configurator does not itself fetch them from Koin.
     */
    public final Lazy settingsWriter;
    public final Lazy settingsRemover;
    public final Lazy consentWriter;
    public final Lazy consentClearer;

    public Configurator() {
        // Each root scope is taken now; the dependencies are resolved on first use
        Koin koin = SdkKoinContext.getKoin();
        KoinPlatformTools platformTools = KoinPlatformTools.INSTANCE;
        LazyThreadSafetyMode mode = platformTools.defaultLazyMode();
        final Scope writerScope = koin.getScopeRegistry().getRootScope();
        this.settingsWriter = LazyKt.lazy(mode, new Function0<Object>() {
            @Override
            public final Object invoke() {
                return writerScope.get(Reflection.getOrCreateKotlinClass(SettingsWriter.class), null, null);
            }
        });
        koin = SdkKoinContext.getKoin();
        mode = platformTools.defaultLazyMode();
        final Scope removerScope = koin.getScopeRegistry().getRootScope();
        this.settingsRemover = LazyKt.lazy(mode, new Function0<Object>() {
            @Override
            public final Object invoke() {
                return removerScope.get(Reflection.getOrCreateKotlinClass(SettingsRemover.class), null, null);
            }
        });
        koin = SdkKoinContext.getKoin();
        mode = platformTools.defaultLazyMode();
        final Scope consentWriterScope = koin.getScopeRegistry().getRootScope();
        this.consentWriter = LazyKt.lazy(mode, new Function0<Object>() {
            @Override
            public final Object invoke() {
                return consentWriterScope.get(Reflection.getOrCreateKotlinClass(ConsentWriter.class), null, null);
            }
        });
        koin = SdkKoinContext.getKoin();
        mode = platformTools.defaultLazyMode();
        final Scope consentClearerScope = koin.getScopeRegistry().getRootScope();
        this.consentClearer = LazyKt.lazy(mode, new Function0<Object>() {
            @Override
            public final Object invoke() {
                return consentClearerScope.get(Reflection.getOrCreateKotlinClass(ConsentClearer.class), null, null);
            }
        });
    }

    /**
     * Null removes the color schema setting; otherwise the API value is mapped to
     * DomainColorSchema before storage, and Configuration reads it back through the inverse
     * mapping.
     */
    public final Configurator colorSchema(ColorSchema schema) {
        if (schema == null) {
            ((SettingsRemover) this.settingsRemover.getValue()).remove(ColorSchemaSetting.INSTANCE);
        } else {
            ((SettingsWriter) this.settingsWriter.getValue()).set(ColorSchemaSetting.INSTANCE, ColorSchemaKt.toCoreColorSchema(schema));
        }
        return this;
    }

    /**
     * Null clears the TCF consent from the consent store and publishes nothing.
     */
    public final Configurator consentString(String consent) {
        if (consent == null) {
            ((ConsentClearer) this.consentClearer.getValue()).consentStore.remover.remove(TcfConsentKey.INSTANCE);
            return this;
        }
        ConsentWriter writer = (ConsentWriter) this.consentWriter.getValue();
        // Stored before publish, so the store already holds the new string by the time the
        // publisher runs.
        writer.consentStore.writer.set(TcfConsentKey.INSTANCE, new TcfConsent(consent));
        writer.consentPublisher.publish(consent);
        return this;
    }

    /**
     * The Duration is stored as given, with no range check here; Configuration reads the same
     * setting back.
     */
    public final Configurator creationLoadingTimeout_BwNAW2A(Duration timeout) {
        if (timeout == null) {
            ((SettingsRemover) this.settingsRemover.getValue()).remove(CreationLoadingTimeoutSetting.INSTANCE);
            return this;
        }
        ((SettingsWriter) this.settingsWriter.getValue()).set(CreationLoadingTimeoutSetting.INSTANCE, timeout);
        return this;
    }

    public final Configurator currency(String currency) {
        // Currency must be non-null, since there is no removal path; the string is wrapped in
        // CurrencyCode without any format check here.
        Intrinsics.checkNotNullParameter(currency, "currency");
        SettingsWriter writer = (SettingsWriter) this.settingsWriter.getValue();
        writer.set(CurrencySetting.INSTANCE, new CurrencyCode(currency));
        return this;
    }

    /**
     * The boolean is boxed into the setting; false is written explicitly rather than removing the
     * entry, so this setting can be turned off but never cleared.
     */
    public final Configurator doNotTrack(boolean doNotTrack) {
        ((SettingsWriter) this.settingsWriter.getValue()).set(DoNotTrackSetting.INSTANCE, doNotTrack);
        return this;
    }

    /**
     * Null removes the extended identity setting; otherwise the config's identities are converted
     * to one ExtendedId per source, in the order the sources were first added, and written as that
     * list.
     */
    public final Configurator extendedIdentityConfig(ExtendedIdentityConfig config) {
        if (config == null) {
            ((SettingsRemover) this.settingsRemover.getValue()).remove(ExtendedIdentitySetting.INSTANCE);
            return this;
        }
        ((SettingsWriter) this.settingsWriter.getValue()).set(ExtendedIdentitySetting.INSTANCE, config.getEids$core_release());
        return this;
    }

    public final Configurator flavor(SdkFlavor flavor) {
        // Flavor is mapped to DomainSdkFlavor before storage; mapToDomain throws for a constant
        // outside WPARTNER and WPM.
        Intrinsics.checkNotNullParameter(flavor, "flavor");
        ((SettingsWriter) this.settingsWriter.getValue()).set(FlavorSetting.INSTANCE, SdkFlavorKt.mapToDomain(flavor));
        return this;
    }

    /**
     * Null removes the stored hash; a non-null string is wrapped as given, with no check that it
     * is actually hashed.
     */
    public final Configurator hashedUserEmail(String hashedUserEmail) {
        if (hashedUserEmail == null) {
            ((SettingsRemover) this.settingsRemover.getValue()).remove(HashedEmailSetting.INSTANCE);
            return this;
        }
        SettingsWriter writer = (SettingsWriter) this.settingsWriter.getValue();
        writer.set(HashedEmailSetting.INSTANCE, new HashedEmail(hashedUserEmail));
        return this;
    }

    /**
     * Follows the same pattern as hashedUserEmail: null removes the setting, otherwise the id is
     * wrapped in UserId and written.
     */
    public final Configurator userId(String userId) {
        if (userId == null) {
            ((SettingsRemover) this.settingsRemover.getValue()).remove(UserIdSetting.INSTANCE);
            return this;
        }
        SettingsWriter writer = (SettingsWriter) this.settingsWriter.getValue();
        writer.set(UserIdSetting.INSTANCE, new UserId(userId));
        return this;
    }

    public final Configurator yearOfBirth(Integer yearOfBirth) {
        if (yearOfBirth == null) {
            ((SettingsRemover) this.settingsRemover.getValue()).remove(YearOfBirthSetting.INSTANCE);
            return this;
        }
        SettingsWriter writer = (SettingsWriter) this.settingsWriter.getValue();
        // Unboxed only after the null check above; no range check is made on the year, so 0 or
        // 3000 would be written as is.
        int intValue = yearOfBirth;
        writer.set(YearOfBirthSetting.INSTANCE, new YearOfBirth(intValue));
        return this;
    }
}

/*
 * Reads the SDK's current settings and TCF consent back out as public API values. Two readers,
 * resolved lazily from the Koin root scope, back it: SettingsReader for most getters and
 * ConsentReader for the consent string. Required settings are read with get and converted, with
 * flavor and color schema mapped to API enums. Optional ones use getOrNull and come back as null
 * when unset. Nothing but the readers is cached here, so each getter sees the latest stored value.
 */
package pl.wp.ads.api.config;

import core.ColorSchemaSetting;
import core.ConsentReader;
import core.CreationLoadingTimeoutSetting;
import core.CurrencyCode;
import core.CurrencySetting;
import core.DoNotTrackSetting;
import core.DomainColorSchema;
import core.DomainSdkFlavor;
import core.FlavorSetting;
import core.HashedEmail;
import core.HashedEmailSetting;
import core.SdkKoinContext;
import core.SettingsReader;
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
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.scope.Scope;
import org.koin.mp.KoinPlatformTools;

import kotlin.time.Duration;

public final class Configuration {
    public final Lazy consentReader;
    public final Lazy settingsReader;

    public Configuration() {
        // The root scope is taken now; the dependencies are resolved on first use
        Koin koin = SdkKoinContext.getKoin();
        KoinPlatformTools platformTools = KoinPlatformTools.INSTANCE;
        // The lazy mode comes from Koin's platform default, so the thread-safety of first
        // resolution follows Koin rather than being fixed here.
        LazyThreadSafetyMode mode = platformTools.defaultLazyMode();
        final Scope settingsScope = koin.getScopeRegistry().getRootScope();
        this.settingsReader = LazyKt.lazy(mode, new Function0<Object>() {
            @Override
            public final Object invoke() {
                return settingsScope.get(Reflection.getOrCreateKotlinClass(SettingsReader.class), null, null);
            }
        });
        koin = SdkKoinContext.getKoin();
        mode = platformTools.defaultLazyMode();
        final Scope consentScope = koin.getScopeRegistry().getRootScope();
        this.consentReader = LazyKt.lazy(mode, new Function0<Object>() {
            @Override
            public final Object invoke() {
                return consentScope.get(Reflection.getOrCreateKotlinClass(ConsentReader.class), null, null);
            }
        });
    }

    public final String getConsentString() {
        TcfConsent consent;
        String string;
        ConsentReader reader = (ConsentReader) this.consentReader.getValue();
        // Null is returned when no TCF consent is stored or the stored consent holds no value;
        // otherwise its raw string comes back.
        if ((consent = (TcfConsent) reader.consentStore.reader.getOrNull(TcfConsentKey.INSTANCE)) == null || (string = consent.value) == null) {
            return null;
        }
        return string;
    }

    /**
     * Read with get, not getOrNull, and unwrapped straight from CurrencyCode, so this getter
     * expects the setting to be present.
     */
    public final String getCurrency() {
        return ((CurrencyCode) ((SettingsReader) this.settingsReader.getValue()).get(CurrencySetting.INSTANCE)).value;
    }

    public final boolean getDoNotTrack() {
        return ((Boolean) ((SettingsReader) this.settingsReader.getValue()).get(DoNotTrackSetting.INSTANCE)).booleanValue();
    }

    /**
     * The stored DomainSdkFlavor is mapped to the API enum; a domain constant outside the two
     * known ones throws NoWhenBranchMatchedException.
     */
    public final SdkFlavor getFlavor() {
        DomainSdkFlavor apiSdkFlavor = (DomainSdkFlavor) ((SettingsReader) this.settingsReader.getValue()).get(FlavorSetting.INSTANCE);
        return SdkFlavorKt.toApiSdkFlavor(apiSdkFlavor);
    }

    /**
     * Returns null when no year of birth is set, so callers must handle absence rather than a
     * default year.
     */
    public final Integer getYearOfBirth() {
        YearOfBirth yearOfBirth = (YearOfBirth) ((SettingsReader) this.settingsReader.getValue()).getOrNull(YearOfBirthSetting.INSTANCE);
        if (yearOfBirth != null) {
            return yearOfBirth.value;
        }
        return null;
    }

    public final String getHashedUserEmail() {
        HashedEmail hashedEmail = (HashedEmail) ((SettingsReader) this.settingsReader.getValue()).getOrNull(HashedEmailSetting.INSTANCE);
        String str = null;
        if (hashedEmail != null) {
            str = hashedEmail.value;
        }
        return str;
    }

    public final String getUserId() {
        String str;
        UserId userId = (UserId) ((SettingsReader) this.settingsReader.getValue()).getOrNull(UserIdSetting.INSTANCE);
        String str2 = null;
        if (userId != null && (str = userId.value) != null) {
            str2 = str;
        }
        return str2;
    }

    public final Duration getCreationLoadingTimeout_UwyO8pc() {
        // Same setting that Configurator writes through creationLoadingTimeout_BwNAW2A as a Duration.
        return (Duration) ((SettingsReader) this.settingsReader.getValue()).get(CreationLoadingTimeoutSetting.INSTANCE);
    }

    /**
     * Mapped through toApiColorSchema, which throws for any domain value other than Light, Dark or
     * Auto.
     */
    public final ColorSchema getColorSchema() {
        DomainColorSchema apiColorSchema = (DomainColorSchema) ((SettingsReader) this.settingsReader.getValue()).get(ColorSchemaSetting.INSTANCE);
        return ColorSchemaKt.toApiColorSchema(apiColorSchema);
    }
}

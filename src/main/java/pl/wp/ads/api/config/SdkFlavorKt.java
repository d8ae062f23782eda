/*
 * Maps between the public SdkFlavor enum and the core DomainSdkFlavor, WPARTNER to WPARTNER and
 * WPM to WPM, throwing NoWhenBranchMatchedException for anything else.
 */
package pl.wp.ads.api.config;

import core.DomainSdkFlavor;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class SdkFlavorKt {

    public static final SdkFlavor toApiSdkFlavor(DomainSdkFlavor domainFlavor) {
        Intrinsics.checkNotNullParameter(domainFlavor, "<this>");
        // Branches on the raw ordinal, so the order of the DomainSdkFlavor constants matters:
        // ordinal 0 gives WPARTNER, 1 gives WPM, and any other value throws.
        int i = domainFlavor.ordinal();
        if (i != 0) {
            if (i == 1) {
                return SdkFlavor.WPM;
            }
            throw new NoWhenBranchMatchedException();
        }
        return SdkFlavor.WPARTNER;
    }

    public static final DomainSdkFlavor mapToDomain(SdkFlavor sdkFlavor) {
        Intrinsics.checkNotNullParameter(sdkFlavor, "<this>");
        // Looks up a case number by SdkFlavor ordinal; for example WPM gives 2 and returns
        // DomainSdkFlavor.WPM, while a slot left at 0 throws.
        int i = WhenMappings.$EnumSwitchMapping$0[sdkFlavor.ordinal()];
        if (i != 1) {
            if (i == 2) {
                return DomainSdkFlavor.WPM;
            }
            throw new NoWhenBranchMatchedException();
        }
        return DomainSdkFlavor.WPARTNER;
    }

    public static final class WhenMappings {
        public static final int[] $EnumSwitchMapping$0;

        static {
            // Table for the domain enum; built but not kept
            int[] domainMapping = new int[DomainSdkFlavor.values().length];
            try {
                domainMapping[0] = 1;
            } catch (NoSuchFieldError unused) {
            }
            try {
                domainMapping[1] = 2;
            } catch (NoSuchFieldError unused2) {
            }
            // Each try leaves a slot at 0 if its constant is missing at runtime, and mapToDomain
            // then treats that slot as unmatched.
            int[] iArr = new int[SdkFlavor.values().length];
            try {
                iArr[SdkFlavor.WPARTNER.ordinal()] = 1;
            } catch (NoSuchFieldError unused3) {
            }
            try {
                iArr[SdkFlavor.WPM.ordinal()] = 2;
            } catch (NoSuchFieldError unused4) {
            }
            $EnumSwitchMapping$0 = iArr;
        }
    }
}

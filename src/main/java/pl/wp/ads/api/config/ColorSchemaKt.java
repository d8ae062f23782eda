/*
 * Converts in both directions between the public ColorSchema enum and the core DomainColorSchema,
 * one constant for one: Light, Dark and Auto. The domain-to-api direction switches on the enum
 * itself. The api-to-domain direction first looks up a case number in the WhenMappings table by
 * ordinal. In both directions an unmatched constant ends in NoWhenBranchMatchedException.
 */
package pl.wp.ads.api.config;

import core.DomainColorSchema;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class ColorSchemaKt {

    /**
     * Maps the core api color schema to sdk api color schema.
     * @return api color schema
     */
    public static final ColorSchema toApiColorSchema(DomainColorSchema coreSchema) {
        Intrinsics.checkNotNullParameter(coreSchema, "<this>");
        DomainColorSchema domainSchema = coreSchema;
        switch (domainSchema) {
            case Light:
                return ColorSchema.Light;
            case Dark:
                return ColorSchema.Dark;
            case Auto:
                return ColorSchema.Auto;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public static final DomainColorSchema toCoreColorSchema(ColorSchema schema) {
        Intrinsics.checkNotNullParameter(schema, "<this>");
        // The ordinal is turned into a case number first; for example Dark maps to 2 and returns
        // DomainColorSchema.Dark, while a slot left at 0 falls to default and throws.
        switch (WhenMappings.$EnumSwitchMapping$0[schema.ordinal()]) {
            case 1:
                return DomainColorSchema.Light;
            case 2:
                return DomainColorSchema.Dark;
            case 3:
                return DomainColorSchema.Auto;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Holds the ordinal-to-case table read by toCoreColorSchema, filled once in the static block.
     */
    public static final class WhenMappings {
        public static final int[] $EnumSwitchMapping$0;

        static {
            // Sized by the ColorSchema constants present at runtime; each try catches
            // NoSuchFieldError, so a missing constant leaves its slot at 0 instead of failing
            // class setup.
            int[] iArr = new int[ColorSchema.values().length];
            try {
                iArr[ColorSchema.Light.ordinal()] = 1;
            } catch (NoSuchFieldError unused) {
            }
            try {
                iArr[ColorSchema.Dark.ordinal()] = 2;
            } catch (NoSuchFieldError unused2) {
            }
            try {
                iArr[ColorSchema.Auto.ordinal()] = 3;
            } catch (NoSuchFieldError unused3) {
            }
            $EnumSwitchMapping$0 = iArr;
            // Table for the domain enum; built but not kept
            int[] domainMapping = new int[DomainColorSchema.values().length];
            try {
                domainMapping[0] = 1;
            } catch (NoSuchFieldError unused4) {
            }
            try {
                domainMapping[1] = 2;
            } catch (NoSuchFieldError unused5) {
            }
            try {
                domainMapping[2] = 3;
            } catch (NoSuchFieldError unused6) {
            }
        }
    }
}

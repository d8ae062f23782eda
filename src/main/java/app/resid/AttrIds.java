/*
 * Holds integer identifiers for attribute resources as compile-time constants: font attributes,
 * downloadable-font provider settings and a few single attributes.
 */
package app.resid;

public abstract class AttrIds {
    public static final int alpha = 2130968631;

    /**
     * The five font constants share one declaration, but their values are not consecutive, so code
     * must name each one rather than step from one value to the next.
     */
    public static final int
            font = 2130969137,
            fontStyle = 2130969146,
            fontVariationSettings = 2130969147,
            fontWeight = 2130969148,
            ttcIndex = 2130969904;

    /**
     * These seven provider constants form an unbroken run, each one greater than the one before.
     */
    public static final int fontProviderAuthority = 2130969139;
    public static final int fontProviderCerts = 2130969140;
    public static final int fontProviderFetchStrategy = 2130969141;
    public static final int fontProviderFetchTimeout = 2130969142;
    public static final int fontProviderPackage = 2130969143;
    public static final int fontProviderQuery = 2130969144;
    public static final int fontProviderSystemFontFamily = 2130969145;

    public static final int lStar = 2130969251;

    public static final int nestedScrollViewStyle = 2130969497;

    public static final int queryPatterns = 2130969575;
    public static final int shortcutMatchRequired = 2130969628;
}

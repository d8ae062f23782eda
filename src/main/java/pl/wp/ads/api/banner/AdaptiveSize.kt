package pl.wp.ads.api.banner

/**
 * Defines adaptive banner size options to be used as a [SizeType].
 *
 * @property fallback Alternative banner size that will be used if adaptive method fails.
 */
sealed class AdaptiveSize(open val fallback: BannerSize) : SizeType {

    /**
     * Defines anchored adaptive sizes – fixed-size banners anchored to either the top or bottom of the screen.
     *
     * @property fallback Alternative banner size that will be used if adaptive method fails.
     * @property width Banner width.
     */
    data class Anchored(
        override val fallback: BannerSize,
        val width: Int
    ) : AdaptiveSize(fallback)

    /**
     * Defines inline adaptive sizes – you can specify the banner in a provided maximum height and the SDK picks the maximum height available.
     *
     * @property fallback Alternative banner size that will be used if adaptive method fails.
     * @property width Banner width.
     * @property maxHeight Maximum banner height.
     */
    data class Inline(
        override val fallback: BannerSize,
        val width: Int,
        val maxHeight: Int? = null
    ) : AdaptiveSize(fallback)
}

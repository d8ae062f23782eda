package pl.wp.ads.api.banner

/**
 * A banner size to request: a fixed [BannerSize] or an [AdaptiveSize].
 */
interface SizeType

package pl.wp.ads.api.banner

/**
 * Fixed banner sizes, in dp.
 */
enum class BannerSize(val width: Int, val height: Int) : SizeType {
    Banner300x250(300, 250)
}

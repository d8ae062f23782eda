package pl.wp.ads.api.banner

/**
 * Callbacks of a banner request.
 */
interface BannerListener {
    fun onLoaded()

    fun onFailed()
}

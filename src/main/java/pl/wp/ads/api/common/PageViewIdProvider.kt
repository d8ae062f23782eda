package pl.wp.ads.api.common

/**
 * Gives the id of the page view the ad is shown in; asked on each use.
 */
fun interface PageViewIdProvider {
    fun getCurrentPageViewId(): String
}

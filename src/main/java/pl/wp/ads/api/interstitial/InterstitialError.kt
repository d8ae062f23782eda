package pl.wp.ads.api.interstitial

/**
 * Errors reported through [InterstitialListener.onError].
 */
enum class InterstitialError { ShowWithoutLoad, AdLoadFailed, BlockedByCapping, AdAlreadyShown }

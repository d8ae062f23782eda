package pl.wp.ads.api.nativead

/**
 * Callbacks of a native ad request.
 */
interface NativeListener {
    fun onLoaded()

    fun onFailed()
}

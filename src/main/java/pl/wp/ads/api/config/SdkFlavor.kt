package pl.wp.ads.api.config

/**
 * The publisher flavor the sdk runs for.
 */
enum class SdkFlavor { WPARTNER, WPM }

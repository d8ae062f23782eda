package pl.wp.ads.api.config

/**
 * Color schema of the ads.
 */
enum class ColorSchema { Light, Dark, Auto }

package pl.wp.ads.interstitial

import android.content.Context
import pl.wp.ads.render.AdContainer

/**
 * The ad container of the interstitial modal; the creative fills it.
 */
internal class InterstitialAdContainer(context: Context) : AdContainer(context)

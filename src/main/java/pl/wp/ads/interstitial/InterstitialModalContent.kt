package pl.wp.ads.interstitial

import android.content.Context
import android.widget.FrameLayout

/**
 * Root view of the interstitial modal: holds the ad container and the close button.
 */
internal class InterstitialModalContent(context: Context) : FrameLayout(context)

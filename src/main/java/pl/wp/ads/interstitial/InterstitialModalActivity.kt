/*
 * Builds a modal ad screen in code: a content view holding an ad container and a close button,
 * with the presenter and analytics looked up in the scope named by the intent's "scopeId" extra.
 * onCreate adds both views, passes them to the presenter and tracks a shown event. Tapping close
 * finishes the activity and tracks a dismissed event.
 */
package pl.wp.ads.interstitial

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import pl.meltadex.app.R.drawable as Drawables

import core.AdEvent
import core.InterstitialAnalytics
import core.InterstitialPresenter
import core.ScopeRegistry
import core.configureModalWindow

import pl.wp.ads.render.AdContainer

/**
 * Activity that hosts the interstitial modal UI.
 *
 * The close (✕) button starts hidden.
 *
 * Back-navigation is intentionally suppressed — dismissal requires tapping the close button.
 */
internal class InterstitialModalActivity : Activity() {

    private val contentView: ViewGroup by lazy { InterstitialModalContent(this) }
    private val adContainer: AdContainer by lazy { InterstitialAdContainer(this) }
    private val closeButton by lazy { createCloseButton() }
    /**
     * Lazy, so the scope lookup reads the intent only once onCreate touches it, after the platform
     * has set the intent.
     */
    private val presenter: InterstitialPresenter by lazy { resolvePresenter() }
    private val analytics by lazy { resolveAnalytics() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(contentView)
        window.configureModalWindow(contentView)

        closeButton.setOnClickListener { onCloseClicked(it) }

        contentView.addView(adContainer)
        contentView.addView(closeButton)
        // The presenter gets both views after they are in the hierarchy; nothing in this class
        // makes the close button visible.
        presenter.attach(adContainer, closeButton)
        analytics.tracker.track(AdEvent.ModalShown)
    }

    override fun onBackPressed() {
        // Intentionally empty — back press must not dismiss the modal.
        // Dismissal is only allowed via the explicit close button.
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    private fun onCloseClicked(view: View) {
        // finish() does not return early, so the dismissed event is still tracked right after.
        finish()
        analytics.tracker.track(AdEvent.ModalDismissed)
    }

    /**
     * This and resolveAnalytics each look up the scope separately, reading the extra again on
     * every call.
     */
    private fun resolvePresenter(): InterstitialPresenter =
        resolveCurrentScope().get(InterstitialPresenter::class, null, null)

    private fun resolveAnalytics(): InterstitialAnalytics =
        resolveCurrentScope().get(InterstitialAnalytics::class, null, null)

    // The scope id extra is required; a missing extra fails here.
    private fun resolveCurrentScope() =
        ScopeRegistry.current().getScope(intent.getStringExtra("scopeId") as String)

    private fun createCloseButton(): Button = Button(this).apply {
        text = "✕"
        textSize = 16f
        // A 32dp square; at density 2.0 this is 64 by 64 pixels.
        layoutParams = FrameLayout.LayoutParams(
            (32 * resources.displayMetrics.density).toInt(),
            (32 * resources.displayMetrics.density).toInt(),
        ).apply {
            gravity = Gravity.END or Gravity.TOP
        }
        setTextColor(Color.WHITE)
        setBackgroundResource(Drawables.interstitial_close_button_background)
        // Zero minimums and padding stop the Button defaults from growing or crowding the 32dp
        // glyph.
        minWidth = 0
        minHeight = 0
        isAllCaps = false
        gravity = Gravity.CENTER
        setPadding(0, 0, 0, 0)
        includeFontPadding = false
        visibility = View.GONE
    }
}

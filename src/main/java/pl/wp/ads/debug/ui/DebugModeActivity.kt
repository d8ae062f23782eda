/*
 * Shows a debug settings screen whose checkboxes forward each toggle to a DebugModePresenter and
 * whose two text views copy their text to the clipboard when tapped. The activity is its own
 * CoroutineScope backed by a MainScope, and the presenter is a scope as well. onCreate must set
 * the layout before any lazy view is read, then starts the presenter and launches one block in
 * each scope. onDestroy cancels both scopes.
 */
package pl.wp.ads.debug.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import pl.meltadex.app.R.layout as Layouts
import pl.meltadex.app.R.id as ViewIds

import core.DebugModeActivityBlock
import core.DebugModePresenter
import core.KoinProvider
import core.PresenterLaunchBlock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

class DebugModeActivity : Activity(), CoroutineScope {
    /**
     * Main-thread scope that backs coroutineContext; it is cancelled in onDestroy.
     */
    private val scope: CoroutineScope = MainScope()
    /**
     * Resolved from Koin on the first .value read in onCreate; the same instance then serves the
     * listeners and onDestroy.
     */
    private val presenter: Lazy<DebugModePresenter> = KoinProvider.koin().inject()
    private val webviewDebugCheck: Lazy<CheckBox> = lazyView(this, ViewIds.webviewDebug)
    private val kafLogCheck: Lazy<CheckBox> = lazyView(this, ViewIds.kaflog)
    private val rekStagingCheck: Lazy<CheckBox> = lazyView(this, ViewIds.rekstaging)
    private val noGamCheck: Lazy<CheckBox> = lazyView(this, ViewIds.noGam)
    private val ifaText: Lazy<TextView> = lazyView(this, ViewIds.ifa)
    private val statIdText: Lazy<TextView> = lazyView(this, ViewIds.statId)

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.activity_debug_mode)
        with(presenter.value) {
            start()
            // Inside with, this is the presenter, so the block runs in the presenter's scope until
            // presenter.cancel() is called.
            this.launch(block = PresenterLaunchBlock(this, null))
        }
        // Runs in the activity's own scope and ends with cancel() in onDestroy.
        this@DebugModeActivity.launch(block = DebugModeActivityBlock(this@DebugModeActivity, null))

        // Each toggle passes the new state straight to the presenter; this class stores nothing.
        webviewDebugCheck.value.setOnCheckedChangeListener { _, checked ->
            presenter.value.setWebviewDebug(checked)
        }

        kafLogCheck.value.setOnCheckedChangeListener { _, checked ->
            presenter.value.setKafLog(checked)
        }

        rekStagingCheck.value.setOnCheckedChangeListener { _, checked ->
            presenter.value.setRekStaging(checked)
        }

        noGamCheck.value.setOnCheckedChangeListener { _, checked ->
            presenter.value.setNoGam(checked)
        }

        // The text is read at tap time, so whatever is currently shown gets copied.
        ifaText.value.setOnClickListener {
            copyToClipboard(ifaText.value.text.toString(), "IFA")
        }

        statIdText.value.setOnClickListener {
            copyToClipboard(statIdText.value.text.toString(), "Stat ID")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
        presenter.value.cancel()
    }

    private fun copyToClipboard(text: String, label: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(label, text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "$label copied to clipboard", Toast.LENGTH_SHORT).show()
    }

    private companion object {
        /**
         * The !! throws if the id is not in the current layout.
         */
        private fun <T : View> Activity.findView(id: Int): T = findViewById<T>(id)!!

        // Looks the view up only on first access, after setContentView has run
        private fun <T : View> lazyView(activity: Activity, id: Int): Lazy<T> =
            lazy { activity.findView<T>(id) }
    }
}

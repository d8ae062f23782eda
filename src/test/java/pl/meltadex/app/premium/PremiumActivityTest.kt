package pl.meltadex.app.premium

import android.content.Intent
import android.os.Looper
import com.android.billingclient.api.ProxyBillingActivity
import android.widget.TextView
import com.google.android.material.R as MaterialR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.meltadex.app.R
import pl.meltadex.stub.BackendRule
import premium.PremiumFeatures

/** The premium screen against the backend stand-in and a device without the Play Store. */
@RunWith(RobolectricTestRunner::class)
class PremiumActivityTest {

    @get:Rule
    val backend = BackendRule()

    /** Runs the main looper until [done] holds (the repository and billing work on other threads). */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun opensNotPremiumAndShowsThatTheOffersCannotLoad() {
        val activity = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        idleUntil { activity.currentState != null && activity.snackbar != null }

        val info = activity.currentState
        assertNotNull(info)
        assertFalse(info!!.hasActiveOrder())
        assertFalse(PremiumFeatures.INSTANCE.isPremium)
        // no Play Store: billing never connects, so the offers fail with the screen's own error
        val text = activity.snackbar!!.view.findViewById<TextView>(MaterialR.id.snackbar_text)!!.text.toString()
        assertEquals(activity.getString(R.string.premium_error_load_products), text)
        // the activity a purchase flow starts is declared
        assertNotNull(Intent(activity, ProxyBillingActivity::class.java).resolveActivity(activity.packageManager))
    }
}

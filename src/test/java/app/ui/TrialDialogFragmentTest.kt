package app.ui

import android.accounts.Account
import android.accounts.AccountManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.premium.PremiumRepository
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.meltadex.app.R
import pl.meltadex.stub.BackendRule
import premium.PremiumFeatures

/** The 1-week trial for a signed-in user: the backend stand-in refuses it (403). */
@RunWith(RobolectricTestRunner::class)
class TrialDialogFragmentTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun theTrialIsRefusedWithTheCodesMessage() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // a user of the stand-in, signed in on the device
        val connection = URL(backend.server().url + "/register.json").openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.use { it.write("username=hiker&email=hiker@example.org&password=secret1&privacy_consent=true".toByteArray()) }
        val token = Regex("\"auth_token\"\\s*:\\s*\"([^\"]+)\"").find(connection.inputStream.reader().readText())!!.groupValues[1]
        val account = Account("hiker", activity.getString(R.string.account_type))
        AccountManager.get(activity).apply {
            addAccountExplicitly(account, "secret1", null)
            setAuthToken(account, "auth_token:read,write", token)
        }
        val dialog = TrialDialogFragment()
        dialog.show(activity.supportFragmentManager, "StartTrialDialogFragment")
        shadowOf(Looper.getMainLooper()).idle()

        dialog.activateTrial(activity.applicationContext)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.toast_trial_already_used), ShadowToast.getTextOfLatestToast())
        val repository = KoinJavaComponent.get<PremiumRepository>(PremiumRepository::class.java)
        assertEquals(true, repository.getPremiumStateFlow().value?.isTrialUsed)
        assertFalse(PremiumFeatures.INSTANCE.isPremium)
    }
}

package app.privacy;

import java.io.IOException;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.domain.PrivacyConsentRevokedEvent;
import de.greenrobot.event.EventBus;
import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.User;
import pl.meltadex.app.api.User.PrivacyConsent;
import pl.meltadex.app.sync.AccountAuthenticator;
import pl.meltadex.app.sync.AccountTestBase;
import retrofit.RetrofitError;

@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest extends AccountTestBase {

    @Test
    public void consentRevokedAtTheStandInBringsUpTheDialogAndAgreeingRestoresIt() throws Exception {
        User user = registerAtServer("privy");
        addAccount(user);
        ApiService api = ApiService.Factory.createApiService();
        api.updatePrivacyConsent(user.getAuthToken(), PrivacyConsent.FALSE);
        // An account whose consent this device has not learnt yet: the loader job asks the stand-in.
        AccountAuthenticator.setPrivacyConsent(app, PrivacyConsent.UNKNOWN);

        // As on a device, the default process carries the package name (WorkManager runs jobs only there),
        // and the connection is validated (its network constraint asks for that).
        app.getApplicationInfo().processName = app.getPackageName();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        // WorkManager keeps one instance per process, made for the first Application; this host makes one per test.
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        PrivacyConsentScheduler.scheduleForConsent(app);
        waitFor(() -> EventBus.getDefault().getStickyEvent(PrivacyConsentRevokedEvent.class) != null);
        EventBus.getDefault().removeStickyEvent(PrivacyConsentRevokedEvent.class);
        assertEquals(PrivacyConsent.FALSE, AccountAuthenticator.getCurrentUser(app).getPrivacyConsent());

        // The dialog MapActivity shows on that event; agreeing hands the consent to the updater job.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PrivacyConsentDialog dialog = PrivacyConsentDialog.newInstance(false);
        dialog.show(host.getSupportFragmentManager(), "PrivacyConsentDialogFragment");
        waitFor(() -> dialog.binding != null);
        dialog.binding.agreeButton.performClick();

        waitFor(() -> AccountAuthenticator.getCurrentUser(app).getPrivacyConsent() == PrivacyConsent.TRUE);
        assertEquals(PrivacyConsent.TRUE, api.getPrivacyConsent(user.getAuthToken()).getPrivacyConsent());
    }

    @Test
    public void aFailedAnswerAfterTheDialogClosedIsOnlyLogged() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PrivacyConsentDialog dialog = PrivacyConsentDialog.newInstance(false);
        dialog.show(host.getSupportFragmentManager(), "PrivacyConsentDialogFragment");
        waitFor(() -> dialog.binding != null);
        dialog.dismissNow();

        dialog.failure(RetrofitError.networkError("http://127.0.0.1/", new IOException("offline")));
    }
}

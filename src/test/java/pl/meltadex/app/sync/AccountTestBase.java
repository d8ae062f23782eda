package pl.meltadex.app.sync;

import static org.junit.Assert.assertTrue;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import pl.meltadex.app.R;
import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.User;
import pl.meltadex.app.routes.RouteSyncAdapter;
import pl.meltadex.app.tracks.TrackSyncAdapter;
import pl.meltadex.stub.BackendRule;

/** The backend stand-in, an authenticator response as the system hands one over, and waiting for replies. */
public abstract class AccountTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final BackendRule backend = new BackendRule();
    protected Bundle accountResult;

    @Before
    public void startAsAndroidDoes() {
        // The process-wide syncers would keep the previous test's application.
        RouteSyncAdapter.syncer = null;
        TrackSyncAdapter.syncer = null;
        // As Android at process start: the Facebook SDK's start-up provider starts the SDK.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "pl.meltadex.app.FacebookInitProvider");
    }

    protected AccountAuthenticatorResponse response() {
        return new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { accountResult = value; }
            @Override public void onRequestContinued() { }
            @Override public void onError(int errorCode, String errorMessage) { }
        });
    }

    /** The screen addAccount sends the system to, as the app's authenticator answers. */
    protected Intent addAccountIntent(Bundle options) {
        Bundle bundle = new AccountAuthenticator(app).addAccount(response(), app.getString(R.string.account_type),
                "auth_token:read,write", null, options);
        return bundle.getParcelable(AccountManager.KEY_INTENT);
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A form POST straight to the stand-in, for what a test needs to exist there first. */
    protected User post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.server().getUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String json = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return ApiService.Factory.createGson().fromJson(json, User.class);
    }

    protected User registerAtServer(String username) throws Exception {
        return post("/register.json", "username", username, "email", username + "@example.com",
                "password", "secret1", "privacy_consent", "true", "device_id", "d1", "hardware_id", "h1");
    }

    /** Adds the account the way LoginActivity finishes a login. */
    protected void addAccount(User user) throws InterruptedException {
        AccountAuthenticator.setAccountForUser(app, user, response(), new AccountAuthenticator.AccountCallback() {
            @Override public void onSuccess() { }
            @Override public void onError() { }
        });
        waitFor(() -> AccountAuthenticator.getCurrentAccount(app) != null);
    }

    /** A user of the stand-in, signed in on the device. */
    protected User signIn(String username) throws Exception {
        User user = registerAtServer(username);
        addAccount(user);
        return user;
    }
}

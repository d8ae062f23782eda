package pl.meltadex.app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.internal.Validate;
import com.facebook.login.LoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginFragmentTest extends AccountTestBase {

    @Test
    public void newFacebookIdentityRegistersThroughTheDialog() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, addAccountIntent(null)).setup().get();
        FacebookLoginFragment fragment = (FacebookLoginFragment) activity.getSupportFragmentManager()
                .findFragmentById(activity.binding.loginFacebookFragment.getId());

        // The button hands over to the SDK's own sign-in activity, which can't sign in here.
        fragment.binding.loginButton.performClick();
        assertEquals(FacebookActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Its browser-tab login can come back to the app: the SDK finds its redirect activity.
        assertTrue(Validate.hasCustomTabRedirectActivity(activity, "fbconnect://cct." + activity.getPackageName()));

        // What Facebook's own sign-in hands back.
        AccessToken token = new AccessToken("fb-token-1", "0", "42", null, null, null, null, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        fragment.onSuccess(new LoginResult(token, Collections.emptySet(), Collections.emptySet()));

        // The stand-in wants an email and the consent for a new identity.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FacebookPrivacyConsentDialogFragment") != null);
        RegisterDialog dialog = (RegisterDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("FacebookPrivacyConsentDialogFragment");
        dialog.binding.emailInput.setText("fb@example.com");
        dialog.binding.checkboxLayout.consentCheckbox.setChecked(true);
        dialog.binding.loginButton.performClick();

        waitFor(() -> AccountAuthenticator.getCurrentAccount(app) != null);
        assertEquals("fb@example.com", AccountAuthenticator.getCurrentUser(app).getEmail());
    }
}

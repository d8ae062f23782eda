/*
 * Drives the registration screen with a username already registered at the backend. The username
 * field must show the already-exists error. After only the username is changed, the same form must
 * create the user, make it current and finish the screen.
 */
package pl.meltadex.app.sync;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.meltadex.app.R;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AccountTestBase {

    @Test
    public void takenUsernameGetsItsErrorNewOneCreatesTheUser() throws Exception {
        registerAtServer("taken");
        Bundle options = new Bundle();
        // The register_user flag goes into the options of the add-account intent that starts the
        // screen.
        options.putBoolean("bundle:register_user", true);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, addAccountIntent(options)).setup().get();

        activity.binding.usernameInput.setText("taken");
        activity.binding.emailInput.setText("walker@example.com");
        activity.binding.passwordInput.setText("pass1");
        // Consent is ticked before the first click, so the taken username is the only thing the
        // first attempt can fail on.
        activity.binding.privacyConsent.consentCheckbox.setChecked(true);
        activity.binding.registerButton.performClick();
        waitFor(() -> activity.binding.usernameInput.getError() != null);
        assertEquals(activity.getString(R.string.register_error_username_already_exists),
                activity.binding.usernameInput.getError().toString());

        // Email, password and consent stay as set above; the second click differs only in the
        // username.
        activity.binding.usernameInput.setText("walker");
        activity.binding.registerButton.performClick();
        waitFor(activity::isFinishing);
        assertEquals("walker", AccountAuthenticator.getCurrentUser(app).getUsername());
        // The stand-in now knows the user: the password logs in.
        assertEquals("walker", post("/login.json", "username", "walker", "password", "pass1").getUsername());
    }
}

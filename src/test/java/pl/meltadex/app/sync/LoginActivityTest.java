/*
 * Drives the login screen for a user already registered at the backend. A wrong password must put
 * the incorrect-credentials error on the email field and leave no current account. The right
 * password must then finish the screen, make that user current and report the account name through
 * the result the shared base collects.
 */
package pl.meltadex.app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.meltadex.app.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AccountTestBase {

    @Test
    public void wrongPasswordShowsTheErrorRightOneAddsTheAccount() throws Exception {
        registerAtServer("hiker");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, addAccountIntent(null)).setup().get();

        activity.binding.emailInput.setText("hiker");
        activity.binding.passwordInput.setText("wrong");
        activity.binding.loginButton.performClick();
        // The click's outcome arrives later, so the test polls for the error before asserting
        // instead of reading it right after the click.
        waitFor(() -> activity.binding.emailInput.getError() != null);
        assertEquals(activity.getString(R.string.error_incorrect_username_or_password),
                activity.binding.emailInput.getError().toString());
        assertNull(AccountAuthenticator.getCurrentAccount(app));

        // Only the password changes; the email field still holds the name typed above, and secret1
        // must be the password registerAtServer gave that user.
        activity.binding.passwordInput.setText("secret1");
        activity.binding.loginButton.performClick();
        waitFor(activity::isFinishing);
        assertEquals("hiker", AccountAuthenticator.getCurrentUser(app).getUsername());
        assertEquals("hiker", accountResult.getString(android.accounts.AccountManager.KEY_ACCOUNT_NAME));
    }
}

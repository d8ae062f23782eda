/*
 * Shows a sign-up form, checks it locally, sends the registration to the API through Retrofit and,
 * on success, hands the returned user to AccountAuthenticator to create the device account. The
 * activity is its own callback for three sources: Retrofit (success, failure),
 * FacebookLoginFragment (onLoginSuccess) and AccountAuthenticator (onSuccess, onError,
 * showLoading, hideLoading). The API path and the Facebook path both end in registerUser, which
 * forwards the AccountAuthenticatorResponse extra from the launching intent. setProgressVisible
 * swaps the form for a progress bar while a request runs, and failure and onError swap them back.
 */
package pl.meltadex.app.sync;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.tracking.Analytics;
import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.binding.ActivityRegisterBinding;
import app.core.DeviceIdentifier;
import app.core.Logger;
import app.permission.FormatUtils;
import app.permission.NetworkUtils;
import app.ui2.TextViewUtils;

import pl.meltadex.app.R;
import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterActivity extends AppCompatActivity implements Callback<User>, FacebookLoginFragment.FacebookLoginListener, AccountAuthenticator.AccountCallback {

    /**
     * Assigned in onCreate and read by every handler, so no listener or callback may run before
     * onCreate has inflated the layout.
     */
    public ActivityRegisterBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityRegisterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        TextViewUtils.applyMeizuHintFix(binding.usernameInput,  binding.emailInput, binding.passwordInput);
        binding.termsView.setText(FormatUtils.fromHtml(getString(R.string.register_terms)));
        binding.termsView.setMovementMethod(LinkMovementMethod.getInstance());

        // Prefills the email field with the email AccountAuthenticator finds for this context, so
        // a returning user need not retype it.
        binding.emailInput.setText(AccountAuthenticator.findAccountEmail(this));
        binding.passwordInput.addTextChangedListener(new TextViewUtils.TextChangeListener(s -> {
            onPasswordChanged(s);
        }));
        binding.privacyConsent.consentCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onPrivacyCheckedChanged(buttonView, isChecked);
        });
        binding.registerButton.setOnClickListener(v -> {
            onRegisterClick(v);
        });
        binding.loginButton.setOnClickListener(v -> {
            openLogin(v);
        });

        Analytics.getInstance(this).logEvent(AnalyticsEvent.OPEN_REGISTER_ACTIVITY);
    }

    /**
     * Undoes what attemptRegister does on an empty password: the toggle is disabled there and
     * comes back as soon as the user types again.
     */
    private void onPasswordChanged(String s) {
        // re-enable the password visibility toggle
        binding.passwordLayout.setPasswordVisibilityToggleEnabled(true);
    }

    public final void onPrivacyCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a check clears the error; unchecking adds no error until the next submit runs
        // validation again.
        if (isChecked && binding.privacyConsent.errorLabel.getError() != null) {
            binding.privacyConsent.errorLabel.setError(null); // clear error
        }
    }

    private void onRegisterClick(View v) {
        // The click is logged whether or not validation passes, so this event counts taps, not
        // sent requests.
        attemptRegister();
        Analytics.getInstance(this).logEvent(AnalyticsEvent.CLICK_REGISTER_BUTTON);
    }

    private void openLogin(View v) {
        // Passes the AccountManager response on so LoginActivity can complete the same account
        // request, then finishes so back does not return to this form.
        AccountAuthenticatorResponse response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        startActivity(intent);
        finish();
        Analytics.getInstance(this).logEvent(AnalyticsEvent.CLICK_REGISTER_LOGIN_BUTTON);
    }

    /**
     * Attempts to register user using the specified email, username and password.
     * If there are form errors (invalid email, username, missing fields, etc.), the
     * errors are presented and no actual register attempt is made.
     */
    public final void attemptRegister() {

        // reset errors
        binding.usernameInput.setError(null);
        // Together with the username reset above, clears every error from the last attempt so only
        // this attempt's problems remain shown.
        binding.emailInput.setError(null);
        binding.passwordInput.setError(null);
        binding.privacyConsent.errorLabel.setError(null);

        // get user input
        String username = TextViewUtils.getTrimmedText(binding.usernameInput);
        String email = TextViewUtils.getTrimmedText(binding.emailInput);
        String password = TextViewUtils.getTrimmedText(binding.passwordInput);
        boolean privacyConsentAccepted = binding.privacyConsent.consentCheckbox.isChecked();

        // Each failing check overwrites focusView, and the checks run from consent up to username,
        // so the topmost bad field gets focus. Example: empty username and a malformed email set
        // focus to email, then to username.
        View focusView = null;
        boolean valid = true;

        // check for valid privacy consent
        if (!privacyConsentAccepted) {
            binding.privacyConsent.errorLabel.setError(getString(R.string.register_error_privacy_consent));
            focusView = binding.privacyConsent.errorLabel;
            valid = false;
        }

        // check for valid password
        if (TextUtils.isEmpty(password)) {
            // An empty password forces masking and disables the visibility toggle;
            // onPasswordChanged turns the toggle back on once text is entered.
            binding.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // disable the password visibility toggle
            binding.passwordLayout.setPasswordVisibilityToggleEnabled(false);
            binding.passwordInput.setError(getString(R.string.register_error_password_required));
            focusView = binding.passwordInput;
            valid = false;
        }

        // check for valid email
        if (TextUtils.isEmpty(email)) {
            binding.emailInput.setError(getString(R.string.register_error_email_required));
            focusView = binding.emailInput;
            valid = false;
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.emailInput.setError(getString(R.string.register_error_email_invalid));
            focusView = binding.emailInput;
            valid = false;
        }

        // check for valid username
        if (TextUtils.isEmpty(username)) {
            binding.usernameInput.setError(getString(R.string.register_error_username_required));
            focusView = binding.usernameInput;
            valid = false;
        }

        // Every branch that sets valid to false also sets focusView, so focusView is non-null
        // here.
        if (!valid) {
            // there was an error; don't attempt to register and focus the
            // form field with an error
            focusView.requestFocus();
        }
        else if (!NetworkUtils.isConnected(this)) {
            // With no connection only a toast is shown; progress is never started, so the form
            // stays usable.
            Toast.makeText(this, R.string.toast_no_internet_connection, Toast.LENGTH_LONG).show();
        }
        else {
            // show progress and send the register request
            setProgressVisible(true);

            // execute retrofit request
            String deviceId = DeviceIdentifier.getDeviceId();
            // Reaching this branch requires the consent checkbox to be checked, which is why
            // consent is sent as TRUE; the reply arrives in success or failure.
            String deviceAlternateId = DeviceIdentifier.getAndroidId();
            ApiService apiService = ApiService.Factory.createApiService();
            apiService.register(username, email, password, User.PrivacyConsent.TRUE, deviceId, deviceAlternateId, this);
        }
    }

    @Override
    public void success(User user, Response response) {
        // Progress is left shown here; it stays until AccountAuthenticator calls hideLoading,
        // onSuccess or onError.
        registerUser(user);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        Logger.logThrowableWithMessage(retrofitError, "cannot register");
        setProgressVisible(false);

        // The server message is matched by substring. The two email cases exclude each other, but
        // the username check is separate, so both fields can get errors at once and focus then
        // goes to username.
        ApiService.Error error = ApiService.Factory.getApiServiceError(retrofitError);
        View focusView = null;
        if (error.getMessage().contains(ApiService.Error.EMAIL_ALREADY_EXISTS)) {
            binding.emailInput.setError(getString(R.string.register_error_email_already_exists));
            focusView = binding.emailInput;
        }
        else if (error.getMessage().contains(ApiService.Error.INVALID_EMAIL)) {
            binding.emailInput.setError(getString(R.string.register_error_email_invalid));
            focusView = binding.emailInput;
        }
        if (error.getMessage().contains(ApiService.Error.USERNAME_ALREADY_EXISTS)) {
            binding.usernameInput.setError(getString(R.string.register_error_username_already_exists));
            focusView = binding.usernameInput;
        }
        // If no known error text matched, no field is marked and a generic failure toast is shown
        // instead.
        if (focusView != null) {
            focusView.requestFocus();
        } else {
            Toast.makeText(this, getString(R.string.register_failed), Toast.LENGTH_SHORT).show();
        }

        // The raw server message is logged as the event property, for matched and unmatched errors
        // alike.
        EventProperties params = EventProperties.of("error_message", error.getMessage());
        Analytics.getInstance(this).logEventWithProperties(AnalyticsEvent.REGISTER_FAILURE, params);
    }

    @Override
    public void onLoginSuccess(User user) {
        // A Facebook login ends on the same account setup as a form registration.
        registerUser(user);
    }

    @Override
    public void onSuccess() {
        Toast.makeText(this, getString(R.string.register_successful), Toast.LENGTH_SHORT).show();
        finish();
        Analytics.getInstance(RegisterActivity.this).logEvent(AnalyticsEvent.REGISTER_SUCCESS);
    }

    @Override
    public void onError() {
        // Account creation failed after the server accepted the user, so the form comes back with
        // a generic message and a fixed analytics reason.
        setProgressVisible(false);
        Toast.makeText(this, getString(R.string.register_failed), Toast.LENGTH_SHORT).show();

        EventProperties params = EventProperties.of("error_message", "account manager error");
        Analytics.getInstance(RegisterActivity.this).logEventWithProperties(AnalyticsEvent.REGISTER_FAILURE, params);
    }

    @Override
    public void hideLoading() {
        setProgressVisible(false);
    }

    @Override
    public void showLoading() {
        setProgressVisible(true);
    }

    private void setProgressVisible(final boolean show) {
        // Form and progress bar fade in opposite directions over the platform's short animation
        // time; visibility is set at the start and set again when each fade ends.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        binding.form.setVisibility(show ? View.GONE : View.VISIBLE);
        binding.form.animate()
                .setDuration(shortAnimTime)
                .alpha(show ? 0.0f : 1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        binding.form.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });

        binding.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.progressBar.animate()
                .setDuration(shortAnimTime)
                .alpha(show ? 1.0f : 0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        binding.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }

    private void registerUser(User user) {
        // The extra is null when AccountManager did not start this activity; it is passed on as
        // is.
        AccountAuthenticatorResponse authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        AccountAuthenticator.setAccountForUser(this, user, authenticatorResponse, this);
    }
}

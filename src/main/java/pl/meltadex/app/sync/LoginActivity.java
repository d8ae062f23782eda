/*
 * Shows the email and password sign-in screen and turns a successful login into an account for the
 * account authenticator. A login from the form and a User passed up by FacebookLoginFragment
 * through FacebookLoginListener both end in finishAccountLogin. That method hands the user and the
 * authenticator response from the launching intent to AccountAuthenticator.setAccountForUser. The
 * result comes back through onSuccess, which closes the screen, or onError, which shows the form
 * again. setLoadingState switches between the form and a progress bar while a request is running.
 */
package pl.meltadex.app.sync;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;

import app.core.DeviceIdentifier;
import app.core.Logger;

import app.binding.LoginBinding;

import app.permission.NetworkUtils;

import pl.meltadex.app.R;
import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.tracking.Analytics;

import app.ui2.TextViewUtils;

public class LoginActivity extends AppCompatActivity implements Callback<User>, FacebookLoginFragment.FacebookLoginListener, AccountAuthenticator.AccountCallback {

	public LoginBinding binding;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bind the views
		binding = LoginBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		TextViewUtils.applyMeizuHintFix(binding.emailInput, binding.passwordInput);
		// Any typing turns the visibility toggle back on, because attemptLogin turns it off when
		// the password is empty.
		binding.passwordInput.addTextChangedListener(new TextViewUtils.TextChangeListener(this::onPasswordTextChanged));
		binding.passwordInput.setOnEditorActionListener(this::onEditorAction);
		binding.loginButton.setOnClickListener(this::onLoginClick);
		binding.loginForgotPasswordButton.setOnClickListener(this::onForgotPasswordClick);
		binding.loginRegisterButton.setOnClickListener(this::onRegisterClick);
		// prefill username
		User currentUser = AccountAuthenticator.getCurrentUser(this);
		if (currentUser != null) {
			binding.emailInput.setText(currentUser.getEmail());
		}
		// analytics
		Analytics.getTracker(this).track(AnalyticsEvent.OPEN_LOGIN_ACTIVITY);
	}

	public final void onPasswordTextChanged(String text) {
		binding.passwordLayout.setPasswordVisibilityToggleEnabled(true);
	}

	/**
	 * Returning false leaves the action to the default TextView handling too; unlike onLoginClick,
	 * a login started this way sends no click event.
	 */
	public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			attemptLogin();
		}
		return false;
	}

	public final void onLoginClick(View view) {
		attemptLogin();
		Analytics.getTracker(this).track(AnalyticsEvent.CLICK_LOGIN_BUTTON);
	}

	public final void onForgotPasswordClick(View view) {
		// The link opens only if some app can handle it; the click is tracked either way.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.uri_forgot_password)));
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
		Analytics.getTracker(this).track(AnalyticsEvent.CLICK_FORGOT_PASSWORD);
	}

	public final void onRegisterClick(View view) {
		// start the register activity and finish the login activity
		AccountAuthenticatorResponse response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		startActivity(intent);
		finish();
		Analytics.getTracker(this).track(AnalyticsEvent.CLICK_LOGIN_REGISTER_BUTTON);
	}

	/**
	 * Clear errors, show progress bar and send credentials to API service.
	 */
	public final void attemptLogin() {
		// clear all errors
		binding.emailInput.setError(null);
		binding.passwordInput.setError(null);
		// read data from UI
		String email = TextViewUtils.getTrimmedText(binding.emailInput);
		// Both fields are trimmed, so input of only spaces counts as empty.
		String password = TextViewUtils.getTrimmedText(binding.passwordInput);
		boolean valid = true;
		View focusView = null;
		// validate password
		if (TextUtils.isEmpty(password)) {
			// fix for password being replaced by password formatting in a hint
			binding.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			binding.passwordLayout.setPasswordVisibilityToggleEnabled(false);
			binding.passwordInput.setError(getString(R.string.error_password_required));
			focusView = binding.passwordInput;
			valid = false;
		}
		// validate username
		if (TextUtils.isEmpty(email)) {
			// Email is checked after password, so when both are empty, focus goes to the email
			// field. Every failing check sets focusView, so it is never null when valid is false.
			binding.emailInput.setError(getString(R.string.error_username_or_email_required));
			focusView = binding.emailInput;
			valid = false;
		}
		// focus the view and cancel
		if (!valid) {
			//noinspection ConstantConditions
			focusView.requestFocus();
			return;
		}
		// is Internet connection available?
		if (!NetworkUtils.isOnline(this)) {
			// When offline, no request is made and the loading state is not shown.
			Toast.makeText(this, R.string.toast_no_internet_connection, Toast.LENGTH_LONG).show();
			return;
		}
		// show progress bar and call the server
		setLoadingState(true);
		String deviceToken = DeviceIdentifier.getDeviceId();
		String deviceName = DeviceIdentifier.getAndroidId();
		// Retrofit delivers the result to success or failure on the main thread, so those methods
		// can touch views.
		ApiService.Factory.createApiService().login(email, password, deviceToken, deviceName, this);
	}

	@Override
	public void success(User user, Response response) {
		// Loading stays on until the account step reports back through onSuccess or onError.
		finishAccountLogin(user);
	}

	@Override
	public void failure(RetrofitError error) {
		Logger.logThrowableWithMessage(error, "cannot login");
		setLoadingState(false);
		ApiService.Error apiServiceError = ApiService.Factory.getApiServiceError(error);
		// The whole message is compared, so the field error appears only when this is the single
		// code returned.
		if (ApiService.Error.INVALID_USERNAME_OR_PASSWORD.equals(apiServiceError.getMessage())) {
			binding.emailInput.setError(getString(R.string.error_incorrect_username_or_password));
			binding.emailInput.requestFocus();
		} else {
			Toast.makeText(this, getString(R.string.error_login_failed), Toast.LENGTH_SHORT).show();
		}
		// analytics
		EventProperties properties = EventProperties.of("error_message", apiServiceError.getMessage());
		Analytics.getTracker(this).track(AnalyticsEvent.LOGIN_FAILURE, properties);
	}

	@Override
	public void showLoading() {
		setLoadingState(true);
	}

	@Override
	public void hideLoading() {
		setLoadingState(false);
	}

	@Override
	public void onLoginSuccess(User user) {
		finishAccountLogin(user);
	}

	/**
	 * Set isLoading UI state - disable login form and show progress bar.
	 */
	private void setLoadingState(final boolean isLoading) {
		// Visibility is set at once and again when each fade ends, so a view is hidden or usable
		// straight away and stays matching isLoading afterwards. The view being hidden turns GONE
		// before its fade, so only the view being shown visibly fades.
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		// fade in or out the login form
		binding.loginForm.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		binding.loginForm.animate().setDuration(shortAnimTime).alpha(isLoading ? 0 : 1).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				binding.loginForm.setVisibility(isLoading ? View.GONE : View.VISIBLE);
			}
		});
		// fade in or out the progress bar
		binding.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		binding.progressBar.animate().setDuration(shortAnimTime).alpha(isLoading ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				binding.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Return data to account authenticator.
	 */
	public final void finishAccountLogin(final User user) {
		AccountAuthenticatorResponse response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
		// This activity is the AccountCallback, so the account step reports back through onSuccess
		// or onError here.
		AccountAuthenticator.setAccountForUser(this, user, response, this);
	}

	@Override
	public void onError() {
		// Runs when the account step fails after the server accepted the login; the form comes
		// back and the failure is tracked with a fixed message, not a server one.
		setLoadingState(false);
		Toast.makeText(this, getString(R.string.error_login_failed), Toast.LENGTH_SHORT).show();
		// analytics
		EventProperties properties = EventProperties.of("error_message", "account manager error");
		Analytics.getTracker(this).track(AnalyticsEvent.LOGIN_FAILURE, properties);
	}

	@Override
	public void onSuccess() {
		Toast.makeText(this, getString(R.string.login_successful), Toast.LENGTH_SHORT).show();
		// A successful account step is the only path in this activity that closes the screen after
		// a login.
		finish();
		// analytics
		Analytics.getTracker(this).track(AnalyticsEvent.LOGIN_SUCCESS);
	}
}

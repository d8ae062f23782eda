/*
 * Runs sign-in through Facebook. The Facebook login button returns its result to this fragment
 * through a CallbackManager fed from onActivityResult, and a successful Facebook login sends the
 * access token to the app's API. When the API answers that an email or a privacy consent is
 * missing, a RegisterDialog asks for them and onConfirmed repeats the API call with the answers.
 * Other failures end the Facebook session and show an error. Loading state and the final User go
 * to the host activity, which must implement FacebookLoginListener and is held only between
 * onAttach and onDetach.
 */
package pl.meltadex.app.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;

import app.core.DeviceIdentifier;
import app.core.Logger;

import app.binding.FacebookLoginBinding;

import app.permission.NetworkUtils;

import java.util.Arrays;
import java.util.List;

import pl.meltadex.app.R;
import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.tracking.Analytics;

public class FacebookLoginFragment extends Fragment implements FacebookCallback<LoginResult>, Callback<User>, RegisterDialog.RegisterListener {

	public CallbackManager callbackManager;
	public FacebookLoginBinding binding;
	public FacebookLoginListener loginListener;
	/**
	 * privacyConsent and email hold what the latest API login call sent: onSuccess resets them and
	 * onConfirmed fills them. success and failure read them back for analytics and to build the
	 * dialog.
	 */
	public User.PrivacyConsent privacyConsent = User.PrivacyConsent.UNKNOWN;
	public String email;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callbackManager = CallbackManager.Factory.create();
		// clear facebook token
		if (AccessToken.getCurrentAccessToken() != null) {
			// Logging out any earlier token means the next button press starts a new Facebook
			// login, and onLoginButtonClick then sees no token and shows loading.
			LoginManager.getInstance().logOut();
		}
		// dismiss a privacy consent dialog restored from a previous instance
		RegisterDialog registerDialog = (RegisterDialog) getParentFragmentManager().findFragmentByTag("FacebookPrivacyConsentDialogFragment");
		if (registerDialog != null) {
			registerDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = FacebookLoginBinding.inflate(inflater, container, false);
		// request only the email permission
		binding.loginButton.setPermissions("email");
		binding.loginButton.registerCallback(callbackManager, this);
		// With the fragment set, the button starts the login from this fragment, so the result
		// comes back through onActivityResult here.
		binding.loginButton.setFragment(this);
		// This adds an extra click handler; the login itself is still started by the button.
		binding.loginButton.setOnClickListener(this::onLoginButtonClick);
		return binding.getRoot();
	}

	public final void onLoginButtonClick(View view) {
		// show loading only when we're not already logged in
		if (AccessToken.getCurrentAccessToken() == null) {
			FacebookLoginListener listener = loginListener;
			if (listener != null) {
				listener.showLoading();
			}
		}
		Analytics.getTracker(getContext()).track(AnalyticsEvent.CLICK_FACEBOOK_LOGIN_BUTTON);
	}

	@Override
	public void onSuccess(LoginResult loginResult) {
		// A new Facebook login starts with no email and unknown consent, so the first API call
		// sends null and UNKNOWN and the server answers with what it needs.
		privacyConsent = User.PrivacyConsent.UNKNOWN;
		email = null;
		String deviceToken = DeviceIdentifier.getDeviceId();
		String deviceName = DeviceIdentifier.getAndroidId();
		ApiService.Factory.createApiService().facebookLogin(AccessToken.getCurrentAccessToken().getToken(), email, privacyConsent, deviceToken, deviceName, this);
	}

	@Override
	public void onCancel() {
		LoginManager.getInstance().logOut();
		FacebookLoginListener listener = loginListener;
		if (listener != null) {
			listener.hideLoading();
		}
		if (!NetworkUtils.isOnline(requireContext())) {
			// show toast message only if we do not have an internet connection
			Toast.makeText(getContext(), R.string.toast_no_internet_connection, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onError(FacebookException error) {
		// When offline, the user sees the connection toast; any other Facebook error gets the
		// generic failure toast. Both cases are tracked with the exception message.
		Logger.logThrowableWithMessage(error, "cannot login with facebook");
		FacebookLoginListener listener = loginListener;
		if (listener != null) {
			listener.hideLoading();
		}
		if (!NetworkUtils.isOnline(requireContext())) {
			Toast.makeText(getContext(), R.string.toast_no_internet_connection, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getContext(), getString(R.string.error_login_failed), Toast.LENGTH_SHORT).show();
		}
		// analytics
		EventProperties properties = EventProperties.of("error_message", error.getMessage());
		Analytics.getTracker(getContext()).track(AnalyticsEvent.FACEBOOK_LOGIN_FAILURE, properties);
	}

	@Override
	public void success(User user, Response response) {
		// notify activity about the successful login
		FacebookLoginListener listener = loginListener;
		if (listener != null) {
			// The activity takes over account setup from here; the loading state is not hidden by
			// this fragment.
			listener.onLoginSuccess(user);
		}
		// analytics
		if (privacyConsent == User.PrivacyConsent.TRUE) {
			EventProperties properties = EventProperties.of("require_email", String.valueOf(email != null), "facebook", "true");
			Analytics.getTracker(getContext()).track(AnalyticsEvent.PRIVACY_CONSENT_AGREE, properties);
		}
	}

	@Override
	public void failure(RetrofitError error) {
		// The API callback can arrive after the fragment was removed, and getParentFragmentManager
		// would then throw, so the result is dropped.
		if (!isAdded()) {
			return;
		}
		ApiService.Error apiServiceError = ApiService.Factory.getApiServiceError(error);
		// The server message can hold several codes joined by commas. A message of two codes
		// splits into a list of two, and each is matched exactly, with no trimming.
		List<String> errorMessages = Arrays.asList(apiServiceError.getMessage().split(","));
		if (errorMessages.contains(ApiService.Error.INVALID_EMAIL) || errorMessages.contains(ApiService.Error.PRIVACY_CONSENT_REQUIRED)) {
			// we could log in, but we need email or privacy consent confirmation
			boolean hasPrivacyConsent = errorMessages.contains(ApiService.Error.INVALID_EMAIL) && privacyConsent != User.PrivacyConsent.UNKNOWN;
			// In this branch loading stays on while the dialog is open; a later result or
			// onCancelled hides it.
			RegisterDialog dialog = RegisterDialog.newInstance(privacyConsent, errorMessages.contains(ApiService.Error.INVALID_EMAIL), email, hasPrivacyConsent);
			dialog.setListener(this);
			dialog.show(getParentFragmentManager(), "FacebookPrivacyConsentDialogFragment");
		} else {
			Logger.logThrowableWithMessage(error, "cannot login");
			// Any other failure ends the Facebook session, so the next press starts over.
			LoginManager.getInstance().logOut();
			if (errorMessages.contains(ApiService.Error.USER_ALREADY_REGISTERED) || errorMessages.contains(ApiService.Error.USER_ALREADY_REGISTERED_AND_CONNECTED)) {
				// show special messages
				LoginErrorDialog.newInstance(apiServiceError.getMessage()).show(getParentFragmentManager(), "LoginErrorDialogFragment");
			} else {
				// show a generic login error
				Toast.makeText(getContext(), getString(R.string.error_login_failed), Toast.LENGTH_SHORT).show();
			}
			FacebookLoginListener listener = loginListener;
			if (listener != null) {
				listener.hideLoading();
			}
			// analytics
			EventProperties properties = EventProperties.of("error_message", apiServiceError.getMessage());
			Analytics.getTracker(getContext()).track(AnalyticsEvent.FACEBOOK_LOGIN_FAILURE, properties);
		}
	}

	/**
	 * Called by the RegisterDialog this fragment listens to when the user backs out; the Facebook
	 * session is dropped and the form comes back.
	 */
	@Override
	public void onCancelled() {
		// cancel facebook login and show the login form again
		LoginManager.getInstance().logOut();
		FacebookLoginListener listener = loginListener;
		if (listener != null) {
			listener.hideLoading();
		}
		// analytics
		EventProperties properties = EventProperties.of("facebook", "true");
		Analytics.getTracker(getContext()).track(AnalyticsEvent.PRIVACY_CONSENT_LOGOUT, properties);
	}

	@Override
	public void onConfirmed(String email) {
		// Retries the API login with the same Facebook token, now sending consent TRUE and the
		// dialog's email; the result lands again in success or failure.
		privacyConsent = User.PrivacyConsent.TRUE;
		this.email = email;
		String deviceToken = DeviceIdentifier.getDeviceId();
		String deviceName = DeviceIdentifier.getAndroidId();
		ApiService.Factory.createApiService().facebookLogin(AccessToken.getCurrentAccessToken().getToken(), email, privacyConsent, deviceToken, deviceName, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding to callbackManager is what delivers the Facebook result to onSuccess,
		// onCancel or onError; without it, the login never completes here.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Throws at attach if the host does not implement the listener, so a wrong host fails at
		// once.
		if (context instanceof FacebookLoginListener) {
			loginListener = (FacebookLoginListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement FacebookLoginListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach, so later callbacks skip it; every use copies it to a local and checks
		// it for null.
		loginListener = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The binding is dropped with the view, since the fragment can outlive its views.
		binding = null;
	}

	public interface FacebookLoginListener {
		void hideLoading();

		void showLoading();

		void onLoginSuccess(User user);
	}
}

/*
 * Shows a non-cancelable dialog that asks the signed-in user to accept privacy terms, optionally
 * together with an e-mail address. Agreeing without e-mail stores a pending consent locally and
 * schedules a background update. Agreeing with e-mail validates it, fetches an auth token through
 * AccountManager and sends the consent to the API, with this fragment as the Retrofit callback
 * whose success closes the dialog and whose failure shows errors. The view binding exists only
 * between onCreateView and onDestroyView, so the failure path checks isAdded and the binding
 * first.
 */
package app.privacy;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.binding.DialogPrivacyConsentBinding;
import app.core.Logger;
import app.permission.NetworkUtils;
import app.ui2.TextViewUtils;

import app.tracking.Analytics;

import java.io.IOException;

import pl.meltadex.app.R;
import pl.meltadex.app.api.ApiService;
import pl.meltadex.app.api.User;
import pl.meltadex.app.sync.AccountAuthenticator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PrivacyConsentDialog extends DialogFragment implements Callback<User> {
  /**
   * Argument key read in onCreateView and onAgreeClicked; requireArguments throws if the dialog
   * was created without arguments, so instances should come from newInstance.
   */
  private static final String KEY_REQUIRE_EMAIL = "key:require_email";

  /**
   * Non-null only during the view lifecycle: set in onCreateView, cleared in onDestroyView.
   */
  public DialogPrivacyConsentBinding binding;

  public static PrivacyConsentDialog newInstance(boolean requireEmail) {
    PrivacyConsentDialog fragment = new PrivacyConsentDialog();

    Bundle args = new Bundle();
    args.putBoolean(KEY_REQUIRE_EMAIL, requireEmail);
    fragment.setArguments(args);

    return fragment;
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The user must either agree or log out; back presses and outside taps do not close the
    // dialog.
    setCancelable(false);
    return dialog;
  }

  @Override public void failure(RetrofitError error) {
    Logger.logThrowableWithMessage(error, "cannot update privacy consent");
    // A response can arrive after the view is gone; returning here avoids touching a null binding,
    // while the error is still logged above.
    if (!isAdded() || binding == null) {
      return;
    }
    showProgress(false);

    View inputView = null;
    ApiService.Error errorObject = ApiService.Factory.getApiServiceError(error);
    // Known server messages map to an inline e-mail error with focus; any other message falls back
    // to a generic toast.
    if (errorObject.getMessage().contains(ApiService.Error.EMAIL_ALREADY_EXISTS)) {
      binding.emailInput.setError(getString(R.string.register_error_email_already_exists));
      inputView = binding.emailInput;
    } else if (errorObject.getMessage().contains(ApiService.Error.INVALID_EMAIL)) {
      binding.emailInput.setError(getString(R.string.register_error_email_invalid));
      inputView = binding.emailInput;
    }

    if (inputView != null) {
      inputView.requestFocus();
    } else {
      Toast.makeText(requireContext(), getString(R.string.privacy_consent_toast_error),
          Toast.LENGTH_SHORT).show();
    }

    EventProperties props = EventProperties.of(
        "error_message", errorObject.getMessage(),
        "exception", error.getMessage()
    );
    Analytics.getInstance(requireContext()).track(AnalyticsEvent.PRIVACY_CONSENT_ERROR, props);
  }

  @Override public void success(User user, Response response) {
    // Stores the consent value and e-mail returned by the server in the local account before the
    // dialog closes.
    AccountAuthenticator.updatePrivacyConsent(requireContext(),
        user.getPrivacyConsent(), user.getEmail());

    Toast.makeText(requireContext(), R.string.privacy_consent_toast_thanks,
        Toast.LENGTH_SHORT).show();
    dismiss();

    EventProperties eventProps = EventProperties.of(
        "require_email", "true",
        "facebook", "false"
    );
    Analytics.getInstance(requireContext())
        .track(AnalyticsEvent.PRIVACY_CONSENT_AGREE, eventProps);
  }

  public final void showProgress(final boolean show) {
    // Swaps the form and the progress bar, fading each one's alpha over the platform's short
    // animation duration; true shows progress, false shows the form.
    final int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

    binding.form.setVisibility(show ? View.GONE : View.VISIBLE);
    binding.form.animate()
        .setDuration(animTime)
        .alpha(show ? 0 : 1)
        .setListener(new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            binding.form.setVisibility(show ? View.GONE : View.VISIBLE);
          }
        });

    binding.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    binding.progressBar.animate()
        .setDuration(animTime)
        .alpha(show ? 1 : 0)
        .setListener(new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            binding.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
          }
        });
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    binding = DialogPrivacyConsentBinding.inflate(inflater, container, false);

    binding.agreeButton.setOnClickListener(this::onAgreeClicked);
    binding.logoutButton.setOnClickListener(this::onLogoutClicked);
    TextViewUtils.applyMeizuHintFix(binding.emailInput);

    // Only in e-mail mode is the field made visible and prefilled with the current account's
    // e-mail.
    if (requireArguments().getBoolean(KEY_REQUIRE_EMAIL)) {
      binding.emailLayout.setVisibility(View.VISIBLE);
      binding.emailInput.setText(AccountAuthenticator.findAccountEmail(requireContext()));
    }

    return binding.getRoot();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
  }

  public final void onAgreeClicked(View view) {
    boolean cancel = false;
    View focusView = null;

    binding.emailInput.setError(null);
    String email = TextViewUtils.getTrimmedText(binding.emailInput);

    // The e-mail is only validated when the dialog asks for one.
    if (requireArguments().getBoolean(KEY_REQUIRE_EMAIL)) {
      if (TextUtils.isEmpty(email)) {
        binding.emailInput.setError(getString(R.string.register_error_email_required));
        focusView = binding.emailInput;
        cancel = true;
      } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
        binding.emailInput.setError(getString(R.string.register_error_email_invalid));
        focusView = binding.emailInput;
        cancel = true;
      }
    }

    // focusView is set whenever cancel is set, so it is non-null on this branch.
    if (cancel) {
      focusView.requestFocus();
    } else if (requireArguments().getBoolean(KEY_REQUIRE_EMAIL)) {
      if (!NetworkUtils.isOnline(view.getContext())) {
        Toast.makeText(requireContext(), R.string.toast_no_internet_connection,
            Toast.LENGTH_LONG).show();
      } else {
        showProgress(true);
        Account account = AccountAuthenticator.getCurrentAccount(requireContext());
        // The token request is asynchronous; its completion calls updateConsentWithToken, the true
        // flag lets the account manager notify the user on authentication failure, and the null
        // handler runs the callback on the main thread.
        AccountManager.get(requireContext())
            .getAuthToken(account, "auth_token:read,write", null, true,
                future -> updateConsentWithToken(email, future), null);
      }
    } else {
      // Without e-mail the consent is saved locally as PENDING and the updater job sends it once a
      // network is available, so no connectivity check is needed here.
      AccountAuthenticator.setPrivacyConsent(requireContext(), User.PrivacyConsent.PENDING);
      PrivacyConsentScheduler.scheduleConsentUpdater(requireContext());

      Toast.makeText(requireContext(), R.string.privacy_consent_toast_thanks,
          Toast.LENGTH_SHORT).show();
      dismiss();

      EventProperties eventProps = EventProperties.of(
          "require_email", "false",
          "facebook", "false"
      );
      Analytics.getInstance(requireContext())
          .track(AnalyticsEvent.PRIVACY_CONSENT_AGREE, eventProps);
    }
  }

  public final void updateConsentWithToken(String email, AccountManagerFuture future) {
    try {
      // getResult blocks until the token request ends; it is called from the completion callback,
      // where the result is already available.
      Bundle tokenBundle = (Bundle) future.getResult();
      String authToken = tokenBundle.getString(AccountManager.KEY_AUTHTOKEN);

      ApiService service = ApiService.Factory.createApiService();
      // Passing this fragment routes the API response to success or failure.
      service.updatePrivacyConsent(
          authToken, User.PrivacyConsent.TRUE, email, this
      );
    } catch (OperationCanceledException | IOException | AuthenticatorException e) {
      Logger.logThrowableWithMessage(e, "cannot retrieve auth token");
      // The token error is always logged, but the progress view and toast are only touched while
      // the fragment is attached.
      if (isAdded()) {
        showProgress(false);
        Toast.makeText(requireContext(), R.string.privacy_consent_toast_error,
            Toast.LENGTH_SHORT).show();
      }
    }
  }

  public final void onLogoutClicked(View view) {
    // Logging out closes the dialog without recording any consent value.
    AccountAuthenticator.logout(requireContext());
    dismiss();

    EventProperties props = EventProperties.of(
        "facebook", "false"
    );
    Analytics.getInstance(requireContext()).track(AnalyticsEvent.PRIVACY_CONSENT_LOGOUT, props);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Dropping the binding releases the view hierarchy and lets failure detect that the view is
    // gone.
    this.binding = null;
  }
}

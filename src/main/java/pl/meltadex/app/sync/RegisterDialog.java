/*
 * Full-screen form that collects privacy consent and, when asked, an email before registering.
 * newInstance stores the starting consent, whether email is required, a prefilled email and
 * whether to flag that email as invalid, and onCreateView builds the view from these. onSubmit
 * validates the input and, when the network is available, passes the email to the listener and
 * dismisses. Cancelling reports onCancelled instead. The listener is not kept in the arguments, so
 * a recreated dialog has none until setListener is called again.
 */
package pl.meltadex.app.sync;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.binding.FacebookPrivacyConsentBinding;
import app.ui2.TextViewUtils;
import app.permission.FormatUtils;
import app.permission.NetworkUtils;

import pl.meltadex.app.R;
import pl.meltadex.app.api.User.PrivacyConsent;

public class RegisterDialog extends DialogFragment {
    public interface RegisterListener {
        void onCancelled();

        void onConfirmed(String email);
    }

    public FacebookPrivacyConsentBinding binding;
    public RegisterListener listener;

    public static RegisterDialog newInstance(PrivacyConsent consent, boolean requireEmail, String email, boolean showError) {
        RegisterDialog dialog = new RegisterDialog();

        Bundle args = new Bundle();

        args.putString("key:privacy_consent", consent.toString());
        args.putBoolean("key:require_email", requireEmail);
        args.putString("key:email", email);
        args.putBoolean("key:show_error", showError);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drawn without the dialog frame and with the app theme, so the form looks like a screen
        // rather than a framed box.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The title bar is removed because the layout brings its own toolbar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FacebookPrivacyConsentBinding.inflate(inflater, container, false);

        TextViewUtils.applyMeizuHintFix(binding.emailInput);

        binding.toolbar.setNavigationOnClickListener(this::dismissOnNavigate);

        binding.termsView.setText(FormatUtils.fromHtml(getString(R.string.register_terms)));
        binding.termsView.setMovementMethod(LinkMovementMethod.getInstance());

        PrivacyConsent consent = PrivacyConsent.fromString(requireArguments().getString("key:privacy_consent"));

        // Only TRUE checks the box; any other consent value starts it unchecked.
        binding.checkboxLayout.consentCheckbox.setChecked(consent == PrivacyConsent.TRUE);
        binding.checkboxLayout.consentCheckbox.setOnCheckedChangeListener(this::onConsentChanged);

        binding.loginButton.setOnClickListener(this::onSubmit);

        if (requireArguments().getBoolean("key:require_email")) {
            binding.emailLayout.setVisibility(View.VISIBLE);

            // With no email passed in, the field is prefilled from a matching device account
            // through findAccountEmail, which may leave it empty.
            if (TextUtils.isEmpty(requireArguments().getString("key:email"))) {
                binding.emailInput.setText(AccountAuthenticator.findAccountEmail(getContext()));
            } else {
                binding.emailInput.setText(requireArguments().getString("key:email"));
            }

            // Lets a caller reopen the dialog with the email already marked invalid and focused.
            if (requireArguments().getBoolean("key:show_error")) {
                binding.emailInput.setError(getString(R.string.register_error_email_invalid));
                binding.emailInput.requestFocus();
            }
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cleared so that the fragment does not keep views after they are destroyed; the handlers
        // that use binding run only while the view exists.
        binding = null;
    }

    public void setListener(RegisterListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on back press or the toolbar navigation but not on dismiss, so a successful submit does
     * not also report cancellation.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (listener != null) {
            listener.onCancelled();
        }
    }

    /**
     * Checking the box clears a shown consent error; unchecking it does not bring the error back
     * until the next submit.
     */
    private void onConsentChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (binding.checkboxLayout.errorLabel.getError() != null) {
                binding.checkboxLayout.errorLabel.setError(null);
            }
        }
    }

    private void dismissOnNavigate(View view) {
        requireDialog().cancel();
    }

    private void onSubmit(View view) {
        // Every check runs so that all errors show at once, and focusView ends up on the last
        // failing field. For example, with consent unchecked and the email empty, both errors are
        // set and focus goes to the email input because its check comes second.
        boolean valid = true;

        View focusView = null;

        binding.emailInput.setError(null);
        binding.checkboxLayout.errorLabel.setError(null);

        String email = TextViewUtils.getTrimmedText(binding.emailInput);

        boolean privacyConsent = binding.checkboxLayout.consentCheckbox.isChecked();

        if (!privacyConsent) {
            binding.checkboxLayout.errorLabel.setError(getString(R.string.register_error_privacy_consent));

            focusView = binding.checkboxLayout.errorLabel;
            valid = false;
        }

        if (requireArguments().getBoolean("key:require_email")) {
            if (TextUtils.isEmpty(email)) {
                binding.emailInput.setError(getString(R.string.register_error_email_required));

                focusView = binding.emailInput;
                valid = false;
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                binding.emailInput.setError(getString(R.string.register_error_email_invalid));

                focusView = binding.emailInput;
                valid = false;
            }
        }

        // valid becomes false only where focusView is also set, so requestFocus always has a
        // target.
        if (!valid) {
            focusView.requestFocus();
        } else if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            Toast.makeText(getContext(), R.string.toast_no_internet_connection, Toast.LENGTH_LONG).show();
        } else {
            if (listener != null) {
                // An empty email is reported as null, as when email is not required and nothing
                // was entered.
                listener.onConfirmed(TextUtils.isEmpty(email) ? null : email);
            }

            dismiss();
        }
    }
}

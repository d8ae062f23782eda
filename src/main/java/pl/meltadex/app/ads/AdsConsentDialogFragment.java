/*
 * Builds the ads consent dialog that AdsFragment shows, which the user cannot cancel. It chooses
 * HTML message text by whether a user is signed in and whether UMP consent is resolved. When it
 * can, it replaces that text with a list of the missing TCF purposes and vendors, then restyles
 * the link and bullet spans. Link and button clicks are not acted on here. They are forwarded as
 * events on an AdsConsentViewModel scoped to the activity, which AdsFragment observes, so the view
 * model must come from the activity and not from the fragment.
 */
package pl.meltadex.app.ads;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.permission.FormatUtils;

import services.ConsentManager;

import java.util.Map;

import pl.meltadex.app.R;
import pl.meltadex.app.sync.AccountAuthenticator;

import app.core.Logger;

public class AdsConsentDialogFragment extends DialogFragment {

    /**
     * Scoped to the activity so the events it emits reach AdsFragment's observers; it is assigned
     * in onCreateDialog and stays null until then.
     */
    public AdsConsentViewModel viewModel;

    public static AdsConsentDialogFragment newInstance() {
        return new AdsConsentDialogFragment();
    }

    @SuppressWarnings("deprecation")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(requireActivity()).get(AdsConsentViewModel.class);

        // True only when all three hold: consent is resolved, the consent form is enabled, and
        // some activity resolves the ads privacy settings intent. It picks both the message
        // variant in buildConsentMessage and which negative button is added.
        boolean formFallback = TcfConsent.isConsentResolved(requireContext()) &&
                ConsentManager.getInstance(requireContext()).isConsentFormEnabled() &&
                new Intent("com.google.android.gms.settings.ADS_PRIVACY").resolveActivity(requireContext().getPackageManager()) != null;

        Spanned content;

        // Default text for the unresolved case; a signed-out user gets the _with_login variant.
        if (AccountAuthenticator.getCurrentUser(getContext()) == null) {
            content = FormatUtils.fromHtml(getString(R.string.ads_consent_dialog_content_with_login));
        } else {
            content = FormatUtils.fromHtml(getString(R.string.ads_consent_dialog_content));
        }

        // buildConsentMessage looks up resources by computed names, so a missing resource throws a
        // RuntimeException; the default text chosen above then stays and the failure is logged.
        if (TcfConsent.isConsentResolved(requireContext())) {
            try {
                content = buildConsentMessage(formFallback);
            } catch (RuntimeException e) {
                Logger.logThrowableWithMessage(e, "cannot generate missing consents list");
            }
        }

        // A mutable copy lets spans be swapped; spans are read from content but positioned in
        // message, which match because the text is the same.
        SpannableStringBuilder message = new SpannableStringBuilder(content);

        for (URLSpan span : content.getSpans(0, content.length(), URLSpan.class)) {
            // Each URLSpan is replaced by one with the same range and flags that intercepts the
            // login and learn-more URLs and hands any other URL to the default handler, which
            // opens it with an ACTION_VIEW intent.
            message.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void onClick(View widget) {
                    if ("tracks-search://login".equals(getURL())) {
                        viewModel.requestLogin();
                        // Only the login link closes the dialog; dismiss works even though the
                        // dialog is not cancelable. Learn-more leaves it open.
                        AdsConsentDialogFragment.this.getDialog().dismiss();
                    } else if ("tracks-search://learn-more".equals(getURL())) {
                        viewModel.requestLearnMore();
                    } else {
                        super.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint textPaint) {
                    // Links take the theme's link color and lose the default underline.
                    textPaint.setColor(textPaint.linkColor);
                    textPaint.setUnderlineText(false);
                }
            }, message.getSpanStart(span), message.getSpanEnd(span), message.getSpanFlags(span));
            message.removeSpan(span);
        }

        int bulletColor = ResourcesCompat.getColor(getResources(), R.color.ts_grey600, null);
        // getDimension returns a float and the cast truncates it, e.g. 4.7 px becomes a radius of
        // 4 and a gap of 8.
        int bulletRadius = (int) getResources().getDimension(R.dimen.list_item_bullet_radius);

        // The radius-taking BulletSpan constructor needs API 28, so below that the original bullet
        // is only removed and the item shows without a bullet. At 28 and above a styled span is
        // added over the same range before the old one is removed.
        for (BulletSpan span : message.getSpans(0, message.length(), BulletSpan.class)) {
            if (Build.VERSION.SDK_INT >= 28) {
                PieApiCompat.apply();

                message.setSpan(BulletSpanFactory.createBulletSpan(2 * bulletRadius, bulletColor, bulletRadius), message.getSpanStart(span), message.getSpanEnd(span), message.getSpanFlags(span));
            }

            message.removeSpan(span);
        }


        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle);

        View view = View.inflate(getActivity(), R.layout.fragment_dialog_ads_consent, null);


        TextView textView = view.findViewById(R.id.ads_consent_message);
        textView.setText(message);
        // Without LinkMovementMethod the URLSpans would not receive clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(view).setPositiveButton(R.string.ads_consent_dialog_premium_button, this::onPremiumClick);

        if (formFallback) {
            builder.setNegativeButton(R.string.ads_consent_dialog_settings_button, this::onSettingsClick);
        } else {
            builder.setNegativeButton(R.string.ads_consent_dialog_consent_button, this::onConsentClick);
        }

        // Back presses and outside taps cannot close the dialog; AdsFragment makes it cancelable
        // again when consent stops being supported.
        setCancelable(false);

        return builder.create();
    }

    /**
     * In fallback mode it returns the settings text. Otherwise each missing entry becomes one item
     * string built from a consent-type label and a name, both found by resource name. For example,
     * a purpose entry 3→2 reads tcf_purpose_consent_type_2 and tcf_purpose_3. The joined items are
     * embedded in the list text, and the method throws if any such resource does not exist.
     */
    public final Spanned buildConsentMessage(boolean formFallback) {
        Spanned content;

        if (formFallback) {
            if (AccountAuthenticator.getCurrentUser(getContext()) == null) {
                content = FormatUtils.fromHtml(getString(R.string.ads_consent_dialog_content_settings_with_login));
            } else {
                content = FormatUtils.fromHtml(getString(R.string.ads_consent_dialog_content_settings));
            }

            return content;
        }

        StringBuilder list = new StringBuilder();
        Resources resources = requireContext().getResources();
        String packageName = requireContext().getPackageName();

        // TcfConsent returns TreeMaps, so items come out in ascending id order, purposes before
        // vendors.
        for (Map.Entry<Integer, Integer> item : TcfConsent.getMissingPurposes(requireContext()).entrySet()) {
            String type = resources.getString(resources.getIdentifier("tcf_purpose_consent_type_" + item.getValue(), "string", packageName));
            String purpose = resources.getString(resources.getIdentifier("tcf_purpose_" + item.getKey(), "string", packageName));

            list.append(getString(R.string.ads_consent_dialog_item, type, purpose));
        }

        for (Map.Entry<Integer, Integer> item : TcfConsent.getMissingVendors(requireContext()).entrySet()) {
            String type = resources.getString(resources.getIdentifier("tcf_vendor_consent_type_" + item.getValue(), "string", packageName));
            String vendor = resources.getString(resources.getIdentifier("tcf_vendor_" + item.getKey(), "string", packageName));

            list.append(getString(R.string.ads_consent_dialog_item, type, vendor));
        }

        if (AccountAuthenticator.getCurrentUser(getContext()) == null) {
            content = FormatUtils.fromHtml(getString(R.string.ads_consent_dialog_content_list_with_login, list.toString()));
        } else {
            content = FormatUtils.fromHtml(getString(R.string.ads_consent_dialog_content_list, list.toString()));
        }

        return content;
    }

    /**
     * AdsFragment maps the privacy-settings event to opening the ads privacy settings.
     */
    public final void onSettingsClick(DialogInterface dialog, int which) {
        viewModel.requestPrivacySettings();
    }

    /**
     * AdsFragment maps the manage-consent event to requesting the consent form.
     */
    public final void onConsentClick(DialogInterface dialog, int which) {
        viewModel.requestManageConsent();
    }

    /**
     * AdsFragment maps the premium event to opening PremiumActivity.
     */
    public final void onPremiumClick(DialogInterface dialog, int which) {
        viewModel.requestPremium();
    }
}

/*
 * Shows a dialog asking for Huq consent and stores the answer through HuqConsentHelper. Button
 * clicks go through a HuqConsentViewModel scoped to this fragment, whose accept and decline events
 * are observed here and turned into setHuqConsent(true) or setHuqConsent(false). Links in the
 * message are only restyled and open normally. Unlike the ads dialog, this one stays cancelable,
 * and cancelling only logs an analytics event, leaving any stored consent untouched.
 */
package pl.meltadex.app.ads;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.permission.FormatUtils;

import app.tracking.Analytics;

import pl.meltadex.app.R;

import app.analytics.AnalyticsEvent;

public class HuqConsentDialogFragment extends DialogFragment {


    public HuqConsentViewModel viewModel;


    public static HuqConsentDialogFragment newInstance() {
        return new HuqConsentDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Scoped to this fragment and observed with the fragment as owner, so the events reach
        // only this dialog.
        viewModel = new ViewModelProvider(this).get(HuqConsentViewModel.class);
        viewModel.getDeclineEvent().observe(this, this::applyHuqConsentDenied);
        viewModel.getAcceptEvent().observe(this, this::applyHuqConsentGranted);

        Spanned content = FormatUtils.fromHtml(getString(R.string.huq_dialog_content));
        SpannableStringBuilder message = new SpannableStringBuilder(content);

        for (URLSpan span : content.getSpans(0, content.length(), URLSpan.class)) {
            // Keeps the original range and flags and changes only drawing, to link color without
            // underline; clicks keep the default URL handling.
            message.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(@NonNull TextPaint textPaint) {
                    textPaint.setColor(textPaint.linkColor);
                    textPaint.setUnderlineText(false);
                }
            }, message.getSpanStart(span), message.getSpanEnd(span), message.getSpanFlags(span));
            message.removeSpan(span);
        }


        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle);

        View view = View.inflate(getActivity(), R.layout.fragment_dialog_huq_consent, null);


        TextView textView = view.findViewById(R.id.huq_consent_message);
        textView.setText(message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(view).setPositiveButton(R.string.huq_consent_dialog_positive_button, this::onPositiveClick).setNegativeButton(R.string.huq_consent_dialog_negative_button, this::onNegativeClick);

        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        Analytics.getInstance(requireContext()).logEvent(AnalyticsEvent.DISMISS_HUQ_CONSENT_DIALOG);
    }

    public final void applyHuqConsentDenied(Void event) {
        HuqConsentHelper.setHuqConsent(requireContext(), false);
    }

    public final void applyHuqConsentGranted(Void event) {
        HuqConsentHelper.setHuqConsent(requireContext(), true);
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        viewModel.requestAccept();
    }

    public final void onNegativeClick(DialogInterface dialog, int which) {
        viewModel.requestDecline();
    }

}

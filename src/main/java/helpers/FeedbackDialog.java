/*
 * Builds an AlertDialog whose send button composes a mail in the user's mail app, with the address
 * and subject taken from string resources; cancel just closes it.
 */
package helpers;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import pl.meltadex.app.R;

/**
 * Asks for feedback and hands it to the user's e-mail app, addressed and titled.
 */
public class FeedbackDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.feedback_title)
                .setMessage(R.string.feedback_message)
                .setPositiveButton(R.string.feedback_send, (dialog, which) -> sendFeedback())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void sendFeedback() {
        // ACTION_SENDTO with a mailto: URI is offered only to apps that handle mailto links.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
        // startActivity throws when no installed app handles mailto links.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app that handles mailto links, the address is shown as a long toast so the
            // user can still write to it.
            Toast.makeText(requireContext(), getString(R.string.feedback_email), Toast.LENGTH_LONG).show();
        }
    }
}

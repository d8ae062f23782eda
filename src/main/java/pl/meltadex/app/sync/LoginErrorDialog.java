/*
 * Shows a login error as an alert whose text depends on the message passed to newInstance. The
 * already-registered error offers a button that opens the site login page, plus cancel; any other
 * message shows a fixed text with an OK button. The message lives in the fragment arguments, so it
 * survives the fragment being recreated.
 */
package pl.meltadex.app.sync;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import pl.meltadex.app.R;
import pl.meltadex.app.api.ApiService;

public class LoginErrorDialog extends DialogFragment {
    public static LoginErrorDialog newInstance(String errorMessage) {
        LoginErrorDialog dialog = new LoginErrorDialog();

        Bundle args = new Bundle();

        args.putString("error_message_key", errorMessage);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);

        // Calling equals on the constant keeps a missing argument from throwing; a null message
        // simply takes the other branch.
        if (ApiService.Error.USER_ALREADY_REGISTERED.equals(getArguments().getString("error_message_key"))) {
            builder.setMessage(Html.fromHtml(getString(R.string.dialog_login_error_content_user_registered)))
                    .setPositiveButton(R.string.dialog_login_error_button_go_to_page, this::onGoToPage)
                    .setNegativeButton(R.string.cancel, null);
        } else {
            builder.setMessage(Html.fromHtml(getString(R.string.dialog_login_error_content_user_registered_and_connected)))
                    .setPositiveButton(R.string.ok, null);
        }

        return builder.create();
    }

    private void onGoToPage(DialogInterface dialog, int whichButton) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_login_url)));

        // The page opens only if some activity can handle the view intent; otherwise the tap does
        // nothing.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}

/*
 * Shows a confirmation alert whose title, message and button labels are string resource ids placed
 * in the fragment arguments by the nested Builder. onCreate fetches a MessageViewModel scoped to
 * the hosting activity. A positive click submits the fragment's tag to that model, so anything
 * observing it in the same activity can tell which confirm dialog was accepted. The negative
 * button gets no listener, so it only triggers the dialog's default dismissal.
 */
package app.ui2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

public class ConfirmDialogFragment extends DialogFragment {

    public static class Builder {
        /**
         * Each setter writes into this bundle and build() hands it to the new fragment; a key
         * never set reads back as 0 in onCreateDialog, which then leaves that part out.
         */
        public final Bundle args = new Bundle();

        public ConfirmDialogFragment build() {
            ConfirmDialogFragment df = new ConfirmDialogFragment();
            df.setArguments(args);
            return df;
        }

        public Builder setNegativeButtonRes(@StringRes int stringResId) {
            args.putInt(NEGATIVE_BUTTON_RES_KEY, stringResId);
            return this;
        }

        public Builder setPositiveButtonRes(@StringRes int stringResId) {
            args.putInt(POSITIVE_BUTTON_RES_KEY, stringResId);
            return this;
        }

        public Builder setTitleRes(@StringRes int stringResId) {
            args.putInt(TITLE_RES_KEY, stringResId);
            return this;
        }

        public Builder setMessageRes(@StringRes int stringResId) {
            args.putInt(MESSAGE_RES_KEY, stringResId);
            return this;
        }
    }

    private static final String TITLE_RES_KEY = "key:title_res_id";
    private static final String MESSAGE_RES_KEY = "key:message_res_id";
    private static final String POSITIVE_BUTTON_RES_KEY = "key:positive_button_res_id";
    private static final String NEGATIVE_BUTTON_RES_KEY = "key:negative_button_res_id";
    /**
     * Assigned in onCreate, which the fragment lifecycle runs before onCreateDialog, so the click
     * handler can use it.
     */
    public MessageViewModel viewModel;

    private void onPositiveClick(DialogInterface dialog, int which) {
        // The tag is the one given when the dialog was shown; it is null if none was given.
        viewModel.submit(getTag());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(requireContext(), pl.meltadex.app.R.style.AppCompatAlertDialogStyle);
        // Bundle.getInt returns 0 for a missing key, and 0 is never a valid resource id, so zero
        // means "not configured".
        if (requireArguments().getInt(TITLE_RES_KEY) != 0) {
            b.setTitle(requireArguments().getInt(TITLE_RES_KEY));
        }
        if (requireArguments().getInt(MESSAGE_RES_KEY) != 0) {
            b.setMessage(requireArguments().getInt(MESSAGE_RES_KEY));
        }
        if (requireArguments().getInt(POSITIVE_BUTTON_RES_KEY) != 0) {
            b.setPositiveButton(requireArguments().getInt(POSITIVE_BUTTON_RES_KEY), (dialog, which) -> onPositiveClick(dialog, which));
        }
        if (requireArguments().getInt(NEGATIVE_BUTTON_RES_KEY) != 0) {
            b.setNegativeButton(requireArguments().getInt(NEGATIVE_BUTTON_RES_KEY), null);
        }
        return b.create();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing the activity as owner returns the instance shared with every other user of this
        // activity's MessageViewModel; requireActivity needs the fragment to be attached, which
        // holds during onCreate.
        viewModel = new ViewModelProvider(requireActivity()).get(MessageViewModel.class);
    }
}

/*
 * Binds the fragment_dialog_try_premium layout: a ScrollView root holding a message TextView and
 * two Buttons. inflate creates the layout using the parent's layout params, optionally attaches
 * it, and then calls bind. bind uses nested null checks: each lookup runs only if the one before
 * it succeeded. id keeps the last ID tried, so the error names the first missing view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class TryPremiumDialogBinding implements ViewBinding {
    @NonNull
    public final ScrollView rootView;

    @NonNull
    public final Button negativeButton;

    @NonNull
    public final Button positiveButton;

    @NonNull
    public final TextView tryPremiumMessage;

    /**
     * The parameter order is message, negative, positive, while the field order is negative,
     * positive, message. The two Button parameters share a type, so swapping them compiles but
     * swaps the dialog's buttons.
     */
    public TryPremiumDialogBinding(@NonNull ScrollView rootView, @NonNull TextView tryPremiumMessage,
            @NonNull Button negativeButton, @NonNull Button positiveButton) {
        this.rootView = rootView;
        this.tryPremiumMessage = tryPremiumMessage;
        this.negativeButton = negativeButton;
        this.positiveButton = positiveButton;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static TryPremiumDialogBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
            boolean attachToParent) {
        // Inflation does not attach, so the parent here only supplies layout params. The explicit
        // addView below attaches the root before bind can fail.
        View root = inflater.inflate(R.layout.fragment_dialog_try_premium, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TryPremiumDialogBinding bind(@NonNull View rootView) {
        // Any missing required view leaves the block and reaches the error below.
        int id;
        missingId: {
            id = R.id.try_premium_message;
            TextView tryPremiumMessage = ViewBindings.findChildViewById(rootView, id);
            if (tryPremiumMessage != null) {
                id = R.id.try_premium_negative_button;
                Button negativeButton = ViewBindings.findChildViewById(rootView, id);
                if (negativeButton != null) {
                    id = R.id.try_premium_positive_button;
                    Button positiveButton = ViewBindings.findChildViewById(rootView, id);
                    if (positiveButton != null) {
                        return new TryPremiumDialogBinding((ScrollView) rootView, tryPremiumMessage, negativeButton, positiveButton);
                    }
                }
            }
            // Control reaches this break only when some lookup returned null, since the success
            // path returns inside the nesting. For example, a missing positive button leaves id at
            // try_premium_positive_button.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

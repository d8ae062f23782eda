/*
 * Holds direct references to an empty-state layout's LinearLayout root, its message TextView and
 * its retry Button, so callers avoid repeated ID lookups. There is no inflate method, so the
 * caller passes an already inflated view to bind. bind finds both children by ID and throws a
 * NullPointerException naming the first ID it cannot find.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.meltadex.app.R;

public final class EmptyStateBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView emptyTextView;

    @NonNull
    public final Button tryAgainButton;

    public EmptyStateBinding(@NonNull LinearLayout rootView, @NonNull TextView emptyTextView,
            @NonNull Button tryAgainButton) {
        this.rootView = rootView;
        this.emptyTextView = emptyTextView;
        this.tryAgainButton = tryAgainButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The root must be a LinearLayout. Otherwise the cast throws ClassCastException, and it does
     * so only after both lookups succeed.
     */
    @NonNull
    public static EmptyStateBinding bind(@NonNull View rootView) {
        // Any missing required view leaves the block and reaches the error below.
        int id;
        missingId: {
            id = R.id.empty_text_view;
            TextView emptyTextView = ViewBindings.findChildViewById(rootView, id);
            if (emptyTextView != null) {
                id = R.id.try_again_button;
                Button tryAgainButton = ViewBindings.findChildViewById(rootView, id);
                if (tryAgainButton != null) {
                    return new EmptyStateBinding((LinearLayout) rootView, emptyTextView, tryAgainButton);
                }
            }
            // Control reaches this break only when a lookup returned null, and id still holds the
            // ID of that lookup. If only the retry button is missing, for example, id stays at
            // try_again_button.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

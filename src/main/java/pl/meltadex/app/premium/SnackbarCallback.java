/*
 * Snackbar callback that, when the user swipes the error snackbar away, passes the error from its
 * captured state to the view model's consumeError.
 */
package pl.meltadex.app.premium;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import premium.PremiumState;

public class SnackbarCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {
    public final PremiumActivity activity;
    public final PremiumState uiState;

    public SnackbarCallback(PremiumActivity activity, PremiumState uiState) {
        this.activity = activity;
        this.uiState = uiState;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        // Other dismissals, such as render calling dismiss once the error is gone, leave the error
        // untouched.
        if (event == DISMISS_EVENT_SWIPE) {
            PremiumActivity.getViewModel(activity).consumeError(uiState.getError());
        }
    }
}

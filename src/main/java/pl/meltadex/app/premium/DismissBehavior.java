/*
 * Swipe behavior for the error snackbar that allows swipe-dismissal only when the error in the
 * captured UI state reports itself dismissible.
 */
package pl.meltadex.app.premium;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import premium.PremiumState;

public class DismissBehavior extends BaseTransientBottomBar.Behavior {

    public final PremiumActivity activity;
    public final PremiumState uiState;

    public DismissBehavior(PremiumActivity activity, PremiumState uiState) {
        this.activity = activity;
        this.uiState = uiState;
    }

    @Override
    public boolean canSwipeDismissView(View child) {
        // Reads the state captured when render built the snackbar, which it does only for a
        // non-null error.
        return uiState.getError().isDismissible();
    }
}
